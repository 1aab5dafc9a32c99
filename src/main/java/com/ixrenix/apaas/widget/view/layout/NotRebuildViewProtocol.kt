package com.ixrenix.apaas.widget.view.layout

/**
 * Marks a view that keeps its children when its container is laid out again.
 */
interface NotRebuildViewProtocol
