/*
 * Reads and writes values in private SharedPreferences files chosen by name. Every write uses
 * commit, so each call returns only after the write finishes and reports whether it succeeded.
 */
package com.ixrenix.apaas.flylog.utils

import android.content.Context
import android.content.SharedPreferences

internal object SPHelper {

    fun putString(name: String, key: String, value: String) : Boolean{
        return edit(name)
            .putString(key, value)
            .commit()
    }

    /**
     * Applies several edits from the caller's lambda to one editor and saves them in a single
     * commit. Inside apply, edit(this) runs the lambda parameter, not the private edit(name).
     */
    fun put(name: String, edit : (SharedPreferences.Editor) -> Unit) : Boolean{
        return edit(name).apply {
            edit(this)
        }.commit()
    }

    /**
     * The elvis operator covers a stored null, so this always returns a String.
     */
    fun getString(name: String, key: String, defValue: String): String{
        return sp(name)
            .getString(key, defValue) ?: defValue
    }

    fun putBoolean(name: String, key: String, value: Boolean) : Boolean{
        return edit(name)
            .putBoolean(key, value)
            .commit()
    }

    fun getBoolean(name: String, key: String, defValue: Boolean): Boolean{
        return sp(name)
            .getBoolean(key, defValue)
    }

    fun clear(name: String): Boolean{
        return edit(name).clear().commit()
    }

    private fun edit(name: String) : SharedPreferences.Editor{
        return sp(name).edit()
    }

    private fun sp(name: String): SharedPreferences{
        return ApplicationContext.context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

}
