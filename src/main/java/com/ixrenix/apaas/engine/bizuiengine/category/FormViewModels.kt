package com.ixrenix.apaas.engine.bizuiengine.category

import com.ixrenix.apaas.base.component.FormViewModel

/** The first view model whose control code is [code]. */
fun Array<FormViewModel>.firstFormViewModel(code: String): FormViewModel? = firstOrNull { it.code == code }
