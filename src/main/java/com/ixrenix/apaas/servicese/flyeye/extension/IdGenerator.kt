package com.ixrenix.apaas.servicese.flyeye.extension

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.utils.IdGenerator

/** A new random id for a trace or span. */
fun FlyEye.radomId(): String = IdGenerator.getRadomId()
