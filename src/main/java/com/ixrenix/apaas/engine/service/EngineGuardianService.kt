/*
 * Keeps a binding to EngineTaskService from a separate service. onCreate opens an MMKV store and
 * then binds with BIND_AUTO_CREATE. On connect it reads userMbcode over AIDL, and on disconnect it
 * records a crash in EngineTaskDB. On unbind it writes the code and the true time under
 * "shutdown", and onDestroy releases the binding.
 */
package com.ixrenix.apaas.engine.service

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.DeadObjectException
import android.os.IBinder
import android.util.Log

import com.tencent.mmkv.MMKV
import com.ixrenix.apaas.engine.IEngineTaskServiceAIDL
import com.ixrenix.apaas.engine.service.sdb.EngineTaskDB
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.StringUtil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 外部引擎守护Service
 */
class EngineGuardianService : Service() {
    private lateinit var userMbcode: String
    /**
     * An empty Binder, so clients that bind here get the binding itself but no callable interface.
     */
    private val binder = object : Binder() {}
    var kv: MMKV? = null
    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            Log.d("test_binder", "${name?.className} onServiceDisconnected")
            try {
                EngineTaskDB.addServiceCrashRecord()
            } catch (e: Exception) {
                Log.d("test_binder", "${name?.className} onServiceDisconnected record failed: ${e.message}")
            }

        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.d("test_binder", "${name?.className} onServiceConnected")
            val aidl = IEngineTaskServiceAIDL.Stub.asInterface(service)
            // A dead remote process yields an empty code, which the blank check below treats as
            // having no user.
            userMbcode = try {
                aidl.userMbcode
            } catch (e: DeadObjectException) {
                e.printStackTrace()
                ""
            }
            try {
                if (StringUtil.isNotBlank(userMbcode)) {
                    GlobalScope.launch {
                    }
                }
            } catch (e: Exception) {
                Log.d("test_binder", "${name?.className} on connected record crash:${e.message}")
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        //实例化kv
        try {
            MMKV.initialize(this)
            // MULTI_PROCESS_MODE with a fixed id and a root under filesDir/app_stat lets other
            // processes that open the same id and path read the shutdown record.
            kv = MMKV.mmkvWithID("quarora_guardian_service", MMKV.MULTI_PROCESS_MODE, null, "${this.filesDir.path}/app_stat")
        } catch (e: Exception) {
            Log.d("test_binder", "guardian service oncreate crach:${e.message}")
        }
        // Binding runs even if MMKV setup failed; kv then stays null, and the later encode is
        // skipped through the safe call.
        startBind()
        Log.d("test_binder", "guardian service oncreate")
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onDestroy() {
        Log.d("test_binder", "guardian service has down")
        super.onDestroy()
        unbindService(connection)
    }

    private fun startBind() {
        val serviceAction = Intent()
        serviceAction.action = "com.ixrenix.apaas.engine.service.EngineTaskService"
        bindService(Intent(this, EngineTaskService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Log.d("test_binder", "guardian service is unbind")
        // If no connection ever delivered a code, nothing is recorded, and returning false tells
        // the system not to call onRebind.
        if (!this::userMbcode.isInitialized) {
            return false
        }
        try {
            // Stored as "code,millis" under one fixed key, so each unbind overwrites the previous
            // value.
            kv?.encode("shutdown", "$userMbcode,${TrueTimeService.getTrueTime()}")
        } catch (e: Exception) {
            Log.d("test_binder", "guardian service on unbind record failed")
        }
        return super.onUnbind(intent)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Log.d("test_binder", "guardian service is removed")
        super.onTaskRemoved(rootIntent)
    }
}
