/*
 * Init response holding an enable flag and the SLSConfig to use.
 */
package com.ixrenix.apaas.flylog.service

import com.ixrenix.apaas.flylog.alislsservice.SLSConfig

internal class InitModel(val enable: Boolean, val config: SLSConfig)
