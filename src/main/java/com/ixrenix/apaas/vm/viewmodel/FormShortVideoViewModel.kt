/*
 * Keeps a short-video form control's list of videos in step with its view, with engine property
 * reads and writes, and with file upload. viewDidLoad configures a FormShortVideoView from the
 * FormShortVideoBean model and registers a callback that replaces the list when the user changes
 * it. updateValue parses a JSON array string into the same list and redraws. fetchValue serialises
 * the list either as per-file records for the "fileInfo" component or as Gson-encoded maps.
 * fetchUploadFileInfo turns each entry into a video upload plus a matching .png image upload. The
 * list object is shared by all these paths, and its contents are only replaced through
 * resetVideoVMData.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.vm.model.widget.FormShortVideoBean
import com.ixrenix.apaas.widget.bean.FileStorage
import com.ixrenix.apaas.widget.view.shortvideo.ShortVideoViewCallBack
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoVMData
import com.ixrenix.apaas.widget.view.shortvideo.view.FormShortVideoView

class FormShortVideoViewModel : FormControlViewModel() , SimpleValueProtocol, FileTakerProtocol,
    ConstraintCheckProtocol {

    /**
     * Current videos; refreshView hands this same list object to the view each time.
     */
    private val videoVMData = mutableListOf<ShortVideoVMData>()


    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    private fun getTheModel(): FormShortVideoBean {
        // Unchecked cast; it throws if the model is not a FormShortVideoBean, which setModel
        // already enforces when the model is assigned.
        return model as FormShortVideoBean
    }

    override fun setModel(model: ControlBean?) {
        // The parent stores the model first, then the cast below makes a wrong type, or null, fail
        // at assignment rather than later in getTheModel.
        super.setModel(model)
        // the model must be a short video bean
        model as FormShortVideoBean
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        // The display mode is read from the model only here, when the view is constructed.
        val formShortVideoView = FormShortVideoView(context, getTheModel().mode)
        return formShortVideoView
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {

        val view = formViewBehavior as FormShortVideoView
        view.setRequired(isRequired())
        view.setReadonly(isReadonly())
        val title = getTheModel().title
        view.setTitle(title)
        view.setMaxNumber(SafeParser.safeToInt(getTheModel().maxNumber))
        view.setMaxDuration(SafeParser.safeToInt(getTheModel().maxDuration))
        view.setViewObservable(this)
        view.setCallBack(object : ShortVideoViewCallBack {

            override fun callBack(videoVMData: List<ShortVideoVMData>) {
                // The list is replaced between valueWillChange and valueDidChange so those hooks
                // see the old state before and the new one after; refreshView is not called
                // because the data came from the view itself.
                valueWillChange()
                resetVideoVMData(videoVMData)
                valueDidChange()
            }

        })
        refreshView()
    }

    override fun viewWillDisplay() {
        // execOnLoad2 runs only while isViewDisplay is still false.
        if (isViewDisplay) {
            return
        }

        execOnLoad2()
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        val component = propertyMixture?.component ?: ""
        // A null value becomes "", which Gson parses to null, so the list ends up empty and the
        // videos are cleared.
        val valueStr = value?.toString() ?: ""
        updateView(component, valueStr)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        val component = propertyMixture?.component ?: ""
        return fetchValue(component)
    }

    /**
     * Each video yields two entries, the video then its thumbnail; the thumbnail name drops ".mp4"
     * and adds ".png", so "clip.mp4" gives "clip.png" under IMAGEPATH.
     */
    override fun fetchUploadFileInfo(): MutableList<UploadFileInfo> {
        val fileInfos = mutableListOf<UploadFileInfo>()
        if(videoVMData.isEmpty()) return fileInfos
        videoVMData.forEach {
            // 视频地址信息
            val fileInfo = UploadFileInfo(
                FileStorage.match(getTheModel().storage).value,
                it.datetime,
                PathConstant.VIDEOPATH.appendPathComponet(it.source.toString())
            )
            //图片地址
            val imageFileInfo=UploadFileInfo(
                FileStorage.match(getTheModel().storage).value,
                it.datetime,
                PathConstant.IMAGEPATH.appendPathComponet(it.source.replace(".mp4", "") + ".png")
            )
            fileInfos.add(fileInfo)
            fileInfos.add(imageFileInfo)
        }
        return fileInfos
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        // If no view is attached yet, the validation result is dropped.
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    override fun setProperty(key: String?, value: String?) {
        super.setProperty(key, value)
        // The parent handles the key first; "titlecolor" is additionally forwarded to the view.
        if(key == "titlecolor"){
            setTitlecolor(value)
        }
    }
    private fun setTitlecolor(titlecolor:String?){
        // A safe cast, so this does nothing when there is no view or it is another type.
        val formShortVideoView = behavior as? FormShortVideoView
        formShortVideoView?.setTitlecolor(titlecolor)
    }


    private fun updateView(component:String?, value: String?) {
        // Every component, "value" or otherwise, replaces the list with the parsed array and then
        // redraws.
        if(component == "value"){
            resetVideoVMData(parseJsonStrToVideoData(value))
        }else{
            resetVideoVMData(parseJsonStrToVideoData(value))
        }
        refreshView()
    }

    private fun fetchValue(component:String?):String{
        var value:String = ""
        // An empty list gives "" in both formats, not "[]".
        if (videoVMData.size == 0) return value
        when(component){
            "fileInfo"->{
                val array = JsonArray()
                videoVMData.forEach {
                    val element = JsonObject()
                    //与后端约定传给后端的值
                    element.addProperty("filePath", PathConstant.VIDEOPATH + "/" + it.source)
                    element.addProperty("datetime", it.datetime)
                    element.addProperty("source", it.source)
                    element.addProperty(
                        "storage",
                        FileStorage.match(getTheModel().storage).value
                    )
                    array.add(element)
                }
                if(array.size() != 0) value = array.toString()
            }
            else->{
                val values = arrayListOf<Any>()
                videoVMData.forEach {
                    // Reading has a side effect: each entry's storage is overwritten with the
                    // model's current storage value before it is mapped.
                    it.storage = FileStorage.match(getTheModel().storage).value
                    values.add(it.toMap())
                }
                if(values.size != 0) value = Gson().toJson(values)
            }
        }
        return value
    }

    private fun refreshView(){
        behavior?.refresh(FormViewData(videoVMData))
    }

    private fun parseJsonStrToVideoData(jsonStr: String?):List<ShortVideoVMData>{
        val array = arrayListOf<ShortVideoVMData>()
        try{
            // Empty input makes Gson return null, giving an empty list; malformed JSON or a
            // non-array top level throws and is caught below. Non-object elements are skipped, so
            // [{"source":"a.mp4"}, 3] yields one entry.
            val jsonArray = Gson().fromJson(jsonStr, JsonArray::class.java)?:return array
            jsonArray.forEach {
                if (it is JsonObject) {
                    array.add(ShortVideoVMData(it))
                }
            }
            return array
        }catch (e:Exception){
            e.printStackTraceAndLog()
            return array
        }
    }

    private fun resetVideoVMData(videoVMData: List<ShortVideoVMData>){
        // Replaces the contents in place, so the field keeps referring to the same list object.
        this.videoVMData.clear()
        this.videoVMData.addAll(videoVMData)
    }
}
