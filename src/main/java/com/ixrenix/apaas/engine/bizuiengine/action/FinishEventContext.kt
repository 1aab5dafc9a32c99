package com.ixrenix.apaas.engine.bizuiengine.action

import com.ixrenix.apaas.base.component.context.EventContext

/** A page finish queued behind the running event; the event handler exits the page when it comes to it (its handler id only has to be non-empty). */
class FinishEventContext(val finish: FinishAction) : EventContext("finish")
