package com.ixrenix.apaas.app.enceladus.service.location.record

/**
 * 系统记录（定位点、位置记录）的公共类型，供 SystemRecordFactory 统一取记录器。
 */
interface ISystemRecord
