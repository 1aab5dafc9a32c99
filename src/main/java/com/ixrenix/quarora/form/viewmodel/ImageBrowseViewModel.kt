/*
 * Shows a read-only set of images for a form control. A JSON string set through updateValue is
 * turned into ImageUri entries, which are handed to the view when it loads and again on each
 * update. The control supplies no value back, since fetchValue returns null.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.quarora.form.model.ImageBrowseBean
import com.ixrenix.quarora.form.view.ImageBrowseView

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ImageBrowseViewModel : FormControlViewModel(),SimpleValueProtocol{
    private val theModel: ImageBrowseBean
        get() = model as ImageBrowseBean

    /**
     * Null until the first update, then rebuilt from scratch by buildImageUris on every update, so
     * earlier images never carry over.
     */
    private var imageUris: MutableList<ImageUri>? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        // An empty link title falls back to a fixed default label.
        val linkTitle = if (TextUtils.isEmpty(theModel.linkTitle)) "示例图片" else theModel.linkTitle
        return ImageBrowseView.Builder(context)
            .setTitle("")
            .setContent(linkTitle)
            .setImageUris(imageUris)
            .create()
    }


    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        val view = formViewBehavior as ImageBrowseView
        view.setViewObservable(this)
        view.setImageUris(imageUris)
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        val buildImageList = value?.toString() ?: ""
        buildImageUris(buildImageList)
        (behavior as? ImageBrowseView)?.setImageUris(imageUris)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // 浏览-不需要取值
        return null
    }

    /**
     * Expects a JSON array of objects: each object's source becomes the file name and its datetime
     * the creation time, and optString reads missing keys as empty strings. Example:
     * [{"source":"a.jpg"}] gives one ImageUri with an empty createtime. Input that is not an
     * array, including an empty string, leaves an empty list. An element that is not an object
     * stops parsing, keeping the entries added so far.
     */
    private fun buildImageUris(value: String) {
        imageUris = ArrayList()
        try {
            if (JSONArray(value).length() > 0) {
                for (i in 0 until JSONArray(value).length()) {
                    val imageUri = ImageUri()
                    val jsonObject: JSONObject = JSONArray(value).getJSONObject(i)
                    imageUri.fileName = jsonObject.optString("source")
                    imageUri.createtime = jsonObject.optString("datetime")
                    if(imageUris != null){
                        imageUris!!.add(imageUri)
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
