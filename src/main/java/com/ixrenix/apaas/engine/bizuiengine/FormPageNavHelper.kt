/*
 * Carries form-page navigation data to a new activity: BuildParam collects the page code, title,
 * type and parameters, then startActivity wraps them in a Parcelable NavParam stored in the intent
 * under the navParam key. The receiving side rebuilds NavParam from the parcel through CREATOR.
 */
package com.ixrenix.apaas.engine.bizuiengine

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

object FormPageNavHelper {
    val navParam = "navParam"

    class NavParam : Parcelable{
        constructor(pageCode: String, title: String, pageType: String, param: Map<String, Any?>) {
            this.pageCode = pageCode
            this.title = title
            this.pageType = pageType
            this.param = param
        }

        /**
         * Reads fields in the same order writeToParcel writes them; null strings become empty, and
         * the map is refilled into a new mutable map.
         */
        constructor(source: Parcel) {
            pageCode = source.readString() ?: ""
            title = source.readString() ?: ""
            pageType = source.readString() ?: ""
            param = mutableMapOf()
            source.readMap(param, HashMap::class.java.classLoader)
        }

        val pageCode: String
        val title: String
        val pageType: String
        val param: Map<String, Any?>

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(pageCode)
            dest.writeString(title)
            dest.writeString(pageType)
            // Map values must be types Parcel can write, or writing throws at runtime.
            dest.writeMap(param)
        }

        companion object CREATOR : Parcelable.Creator<NavParam> {
            override fun createFromParcel(source: Parcel): NavParam {
                return NavParam(source)
            }

            override fun newArray(size: Int): Array<NavParam?> {
                // Negative sizes are clamped to zero.
                return arrayOfNulls(size.coerceAtLeast(0))
            }
        }
    }

    class BuildParam(private val pageCode: String) {

        private var title = ""
        private var pageType = ""
        private var param = mutableMapOf<String, Any?>()

        fun setTitle(title: String): BuildParam {
            this.title = title
            return this
        }

        fun setPageType(pageType: String): BuildParam {
            this.pageType = pageType
            return this
        }

        /**
         * Merges into the existing map, so repeated calls add keys and later values win.
         */
        fun setParam(param: Map<String, Any?>): BuildParam {
            this.param.putAll(param)
            return this
        }

        fun  startActivity(activity: Activity, clazz:Class<*>) {
            // The builder's own map is handed over without copying.
            val navParam = NavParam(pageCode, title, pageType, this@BuildParam.param)
            val intent = Intent(activity, clazz)
            intent.putExtra(FormPageNavHelper.navParam, navParam)
            activity.startActivity(intent)
        }
    }

}
