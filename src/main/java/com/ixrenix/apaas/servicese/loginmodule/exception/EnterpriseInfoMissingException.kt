package com.ixrenix.apaas.servicese.loginmodule.exception

/**
 * 没有企业（租户）信息
 */
class EnterpriseInfoMissingException : Exception("企业信息为空")
