package com.ixrenix.apaas.servicese.bizhttp.exception

/** Marks every failure of the business HTTP layer (the classes are Exceptions that implement it). */
interface BizHttpException
