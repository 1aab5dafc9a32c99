package com.ixrenix.apaas.base.component.vm

/**
 * Anything a page keeps in its data set: controls (ViewVM) and named memory values (MemoryVM).
 */
interface DataVM
