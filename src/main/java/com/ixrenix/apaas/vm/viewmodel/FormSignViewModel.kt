/*
 * Backs a handwritten-signature control that holds at most one PhotoViewModelData. setModel and
 * updateValue parse a JSON array string and keep its first object; the view callback sets or
 * clears it between valueWillChange and valueDidChange(true). packUpValue serialises the signature
 * either as a fileInfo record or as a map, and fetchUploadFileInfo yields one image upload for it.
 * printContent emits the title and, when a signature exists and the view has been measured, a
 * bitmap snapshot of the view's content for Bluetooth printing. Constraint checks run on value
 * change, and their result is shown in the view and the layout is marked for recomputation.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckOccasion
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.vm.protocol.BluePrintContent
import com.ixrenix.apaas.vm.protocol.BluePrintContentProtocol
import com.ixrenix.apaas.vm.protocol.BluePrintImageContent
import com.ixrenix.apaas.vm.protocol.BluePrintNextLine
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent
import com.ixrenix.apaas.widget.bean.PhotoViewModelData
import com.ixrenix.apaas.widget.view.sign.FormSignView
import com.ixrenix.apaas.widget.view.sign.SignViewCallBack

/**
 * 手写签名
 */
class FormSignViewModel : FormControlViewModel(),
    SimpleValueProtocol, FileTakerProtocol, ConstraintCheckProtocol, BluePrintContentProtocol {

    // 签名文件信息
    private var photo:PhotoViewModelData? = null

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        val value = model?.value?:return
        // The elvis return fires before assignment, so a missing or unparsable model value leaves
        // any earlier photo untouched instead of clearing it.
        photo = parseJsonPhotos(value)?:return
    }

    override fun initView(context: Context?): FormViewBehavior<*> {
        val builder = FormSignView.Builder(context)
        // Required and readonly count as true only when the string is exactly "1".
        builder.setTitle(this.getTitle())
            .setRequire("1" == required)
            .setReadonly("1" == readonly)
        return builder.create()
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        val formSignView = formViewBehavior as FormSignView
        // A second builder with the same flags is bound to the already-created view through
        // viewReuse and attaches the change callback.
        val builder = FormSignView.Builder(this.getContext())
        builder.setTitle(this.getTitle())
            .setRequire("1" == required)
            .setReadonly("1" == readonly)
            .viewReuse(formSignView)
            .setCallBack(object : SignViewCallBack {
                override fun onPhotoValueChange(photo: PhotoViewModelData) {
                    valueWillChange()
                    // A null or empty source clears the signature, so packUpValue returns "" and
                    // fetchUploadFileInfo returns an empty list.
                    if(photo.source == null || photo.source.isEmpty()){
                        this@FormSignViewModel.photo = null
                    }else{
                        this@FormSignViewModel.photo = photo
                    }
                    valueDidChange(true)
                }
            })
        refreshView()
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A non-String value becomes null through the safe cast, and parseJsonPhotos then returns
        // null, clearing the signature.
        updateView(propertyMixture?.component, value as? String)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return packUpValue(propertyMixture?.component)
    }

    /**
     * 更新签名内容改动
     *
     * @param component 更新组件
     * @param value 值
     */
    private fun updateView(component: String?, value: String?) {
        val signComponent = component?:""
        // Both branches parse and redraw identically, whatever the component.
        if(signComponent == "value"){
            photo = parseJsonPhotos(value)
            refreshView()
        }else{
            photo = parseJsonPhotos(value)
            refreshView()
        }
    }

    /**
     * 刷新签名显示
     */
    private fun refreshView() {
        // photo may be null, meaning nothing is signed.
        behavior?.refresh(FormViewData(photo))
    }

    /**
     * 解析值
     */
    private fun parseJsonPhotos(json: String?): PhotoViewModelData? {
        // Returns the first JsonObject in the array and ignores the rest, e.g. [1, {a}, {b}] gives
        // {a}. Empty input, a non-array, malformed JSON or an array with no objects gives null.
        json?:return null
        try {
            val jsonArray = Gson().fromJson(json, JsonArray::class.java)?:return null
            jsonArray.forEach {
                if(it is JsonObject){
                    return PhotoViewModelData(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return null
    }

    /**
     * 封装签名数据给后端
     */
    private fun packUpValue(component:String?):String{
        if(photo == null ) return ""
        var value: String = ""
        val signComponent = component?:""
        if(signComponent == "fileInfo"){
            val array = JsonArray()
            val element = JsonObject()
            //与后端约定传给后端的值
            element.addProperty("filePath", photo!!.sourcePath)
            element.addProperty("datetime", photo!!.createTime)
            element.addProperty("source", photo!!.source)
            array.add(element)
            if (array.size() > 0) {
                value = array.toString()
            }
        }else{
            val values = arrayListOf<Any>()
            values.add(photo!!.toMap(true))
            if (values.size > 0) {
                value = Gson().toJson(values)
            }
        }
        return value
    }

    override fun fetchUploadFileInfo(): MutableList<UploadFileInfo> {
        val fileInfos = mutableListOf<UploadFileInfo>()
        if(photo == null ) return fileInfos
        //图片地址
        val imageFileInfo=UploadFileInfo(
            photo!!.createTime,
            PathConstant.IMAGEPATH.appendPathComponet(photo!!.source)
        )
        fileInfos.add(imageFileInfo)
        return fileInfos
    }

    /**
     * 约束校验
     */
    override fun constraintCheckOccasion(): ConstraintCheckOccasion {
        // Constraints are checked whenever the value changes.
        return ConstraintCheckOccasion.VALUE_CHANGE
    }

    /**
     * 校验结果处理
     */
    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.run {
            refreshViewAfterValidate(isLegal, msg)
            // After showing the validation message, the Yoga layout node is marked dirty so its
            // size is measured again.
            markYogaDirty()
        }
    }

    /**
     * 获取蓝牙打印内容
     * @param limitCharNumber 表单打印每行字符数
     */
    override fun printContent(limitCharNumber:Int): MutableList<BluePrintContent> {

        // The title is always included, even when there is no signature.
        val content = mutableListOf<BluePrintContent>(
            BluePrintTextContent(model.title) // 增加标题
        )

        //增强签名图片显示
        val formView = behavior?.view
        if(formView is FormSignView &&photo!=null){
            content.add(BluePrintNextLine()) // 换行
            val contentView = formView.contentView
            // Bitmap.createBitmap throws for zero or negative sizes, so an unmeasured view
            // contributes only the title and line break.
            if (contentView != null && contentView.measuredWidth > 0 && contentView.measuredHeight > 0) {
                val bitmap = Bitmap.createBitmap(contentView.measuredWidth,contentView.measuredHeight,Bitmap.Config.ARGB_8888) // 空的遮罩位图
                // Renders the view tree at its measured size into the bitmap that gets printed.
                contentView.draw(Canvas(bitmap))  // 用画布遍历组件树生成位图
                content.add(BluePrintImageContent(bitmap))
            }
        }

        return content
    }
}
