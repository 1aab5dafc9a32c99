package com.ixrenix.apaas.engine.uiflycode.model

/** Options of a value getter handed in by a script (`CtrlImp.getValue(id, options)`). */
open class FCGetter(val jsGetter: Map<String, *>?)
