package com.ixrenix.apaas.engine.persistence.uiform

/** A page of the user's protocols, as table pageindex lists it. */
data class PageIndex(val title: String, val pageCode: String, val pageType: String)
