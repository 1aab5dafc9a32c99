package com.ixrenix.apaas.engine.service

import android.content.Context
import android.content.Intent

/**
 * A task that the engine task service runs in the background. It is made by reflection, so it
 * needs a public no-argument constructor.
 */
interface IEngineServiceTask {
    fun onStartCommand(context: Context, intent: Intent?)
    fun onDestoryTask(context: Context)
}
