/*
 * Backs a form rich-text control. It receives either inline content JSON or a file reference that
 * resolves to such JSON, keeps it in a RichTextEditorVMData, builds a full HTML page from it and
 * hands that page to a FormRichTextEditorLayout. getRealHtml wraps the body and, when a varsource
 * JSON is present, runs placeholder, dynamic-table, image and checkbox passes in a fixed order. A
 * varsource set directly is held in varSourceMap so that later content values cannot overwrite it.
 * fetchValue returns the data as JSON or as screenshot info, and reuses a screenshot only while it
 * is newer than the last data update.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.photolib.core.ImageLoader
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.GsonUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.vm.model.widget.FormRichTextEditorBean
import com.ixrenix.apaas.vm.protocol.ShareContentProviderProtocol
import com.ixrenix.apaas.widget.bean.RichTextEditorVMData
import com.ixrenix.apaas.widget.bean.WebviewImageUri
import com.ixrenix.apaas.widget.view.FormRichTextEditorLayout
import com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager
import com.ixrenix.apaas.widget.view.richtexteditor.RichTextFile
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.json.JSONArray
import java.io.File
import java.util.UUID
import java.util.regex.Matcher
import java.util.regex.Pattern

class FormRichTextEditorViewModel : FormControlViewModel(), SimpleValueProtocol, FileTakerProtocol,
    ShareContentProviderProtocol {

    /**
     * Copied from the bean in setModel. Only the value "viewer" makes handleCheckBoxByStatus
     * disable checkboxes.
     */
    private var useage: String? = null
    /**
     * Looked up as "onloaded" in setModel and run from the layout's image-load listener registered
     * in viewDidLoad. When it is null, nothing runs.
     */
    private var onLoadedEvent: EventTriggerBean? = null

    //记录控件自身的S面板的data值,此时可能不存在
    private var varSourceMap: String? = null
    /**
     * Raw width from the bean. setModel turns it into the viewport width, using
     * SafeParser.safeToFloat when it is not empty.
     */
    private var viewwidth: String? = null
    /**
     * Holds the current content and bookkeeping. It is replaced as a whole by each JSON value,
     * while varsource, imageUris and the screenshot fields are also written in place by the
     * methods below.
     */
    private var richTextVMData: RichTextEditorVMData = RichTextEditorVMData()
    /**
     * Set in updateValue. It records whether the latest value was a file reference rather than
     * inline content JSON.
     */
    private var isFetchValueByFile = false
    private var gson = Gson()
    /**
     * Viewport meta passed with every loadData call. setModel replaces this initial value with one
     * built from viewwidth.
     */
    private var meta = "<meta charset=\"UTF-8\">\n" +
            "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />"
    /**
     * Shared downloader that formatDataFromFile uses to check for the referenced file and to fetch
     * it when it is absent.
     */
    private val downloader = QuaroraWidgetModelManager.richTextFileDownloader
    /**
     * Assumes the model is a FormRichTextEditorBean, and the cast throws otherwise. An empty
     * viewwidth gives the viewport width 600; any other value is parsed through
     * SafeParser.safeToFloat first.
     */
    override fun setModel(model: ControlBean) {
        super.setModel(model)
        onLoadedEvent = getEvent("onloaded")
        val formRichTextEditorBean = model as FormRichTextEditorBean
        useage = formRichTextEditorBean.useage
        viewwidth = formRichTextEditorBean.viewwidth
        val width = if (TextUtils.isEmpty(viewwidth)) {
            "600"
        } else {
            SafeParser.safeToFloat(viewwidth).toString()
        }
        meta = "<meta name=\"viewport\" content=\"width=$width, initial-scale=1\"></meta>"
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormRichTextEditorLayout(context)
    }

    /**
     * Renders whatever data is already held once the view exists. Values that arrive before this
     * only update richTextVMData, because those paths skip rendering while behavior is null.
     */
    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        super.viewDidLoad(formViewBehavior)
        if (behavior == null) {
            return
        }
        val richTextEditorLayout = behavior as FormRichTextEditorLayout
        // getRealHtml must run before setImageBeanList, because with a varsource present
        // handleImgElement refills richTextVMData.imageUris while it builds the HTML.
        val realHtml = getRealHtml(richTextVMData)
        richTextEditorLayout.setImageBeanList(richTextVMData.imageUris)
        richTextEditorLayout.loadData(realHtml, meta)
        richTextEditorLayout.setImageLoadListener {
            if (null != onLoadedEvent) {
                execEvent2(onLoadedEvent as EventTriggerBean)
            }
        }
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Routes by the mixture's component. "varsource" stores the mapping and re-renders. An empty
     * component or "value" treats the string as content JSON or as a file reference. Any other
     * component is ignored. A null mixture counts as an empty component, and a non-String value
     * makes the cast throw.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        if (value == null) {
            return
        }
        // <span id="sele1elementid">{varsource}<span>
        val component = propertyMixture?.component?:""
        val json = value as String
        //若设置值为文本格式的富编器内容，则component为""
        if ("varsource" == component) {
            try {
                // Kept apart from richTextVMData so that formatDataFromJson can put it back after
                // a later value replaces the whole data object.
                varSourceMap = json
                richTextVMData.varsource = varSourceMap
                // Stamping the update time makes needGenNewScreenShot treat any screenshot taken
                // earlier as stale.
                richTextVMData.lastDataUpdateTime = ImageLoader.trueTime
                if (behavior != null) {
                    val realHtml = getRealHtml(richTextVMData)
                    val richTextEditorLayout = behavior as FormRichTextEditorLayout
                    richTextEditorLayout.setImageBeanList(richTextVMData.imageUris)
                    richTextEditorLayout.loadData(realHtml, meta)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (TextUtils.isEmpty(component) || "value" == component) {
            // A JSON object that has both "source" and "datetime" keys is treated as a file
            // reference and goes to formatDataFromFile. Anything else is parsed as
            // RichTextEditorVMData.
            isFetchValueByFile = isFetchValueByFile(json)
            if (isFetchValueByFile) {
                formatDataFromFile(json)
            } else {
                formatDataFromJson(json)
            }
        }
    }

    /**
     * "varsource" returns the stored mapping string. "screenshot" and "fileInfo" return a JSON
     * array describing the snapshot, or "" when nothing was produced. Every other component
     * returns the whole RichTextEditorVMData serialized by Gson.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        val component = propertyMixture?.component?:""
        var jsonValue = ""
        jsonValue = if ("varsource" == component) {
            richTextVMData.varsource
        } else if ("screenshot" == component || "fileInfo" == component) {
            genScreenShotJson(component)
        } else {
            if (richTextVMData != null) {
                gson.toJson(richTextVMData)
            } else {
                ""
            }
        }
        return jsonValue
    }

    /**
     * When the downloader reports the file exists, reads it from PathConstant.ATTACHMENT/<source>.
     * Otherwise it starts a download whose callback performs the same read later, so the content
     * appears asynchronously. Requires context to be an Activity, and the cast throws otherwise.
     */
    private fun formatDataFromFile(value: String) {
        val richTextFile = gson.fromJson<RichTextFile>(value,object : TypeToken<RichTextFile>(){}.type)
        if (downloader.checkExist(richTextFile)) {
            val path = PathConstant.ATTACHMENT + "/" + richTextFile.source
            val file = File(path)
            val result = FileUtil.getFileContent(file)
            formatDataFromJson(result)
        } else {
            val activity = context as Activity
            downloader.download(activity, richTextFile, FormatDataFromFileCallback(richTextFile, this))
        }

    }

    /**
     * Public because FormatDataFromFileCallback calls it after a download. A null or empty input
     * yields a fresh empty RichTextEditorVMData. A parse error is caught and printed before any
     * assignment, so the previous data stays in place.
     */
    fun formatDataFromJson(jsonData: String?) {
        // 标记上一次设置值的时间
        try {
            richTextVMData = gson.fromJson<RichTextEditorVMData>(jsonData,object : TypeToken<RichTextEditorVMData>(){}.type) ?: RichTextEditorVMData()
            //重新设置richTexVMData类中的varsource字段
            //S面板赋值不能被json值赋值覆盖，因此在此处重新赋值
            if (!TextUtils.isEmpty(varSourceMap)) {
                richTextVMData.varsource = varSourceMap
            }
            richTextVMData.lastDataUpdateTime = ImageLoader.trueTime
            // Without a view the data is only stored, and viewDidLoad renders it later.
            if (behavior != null) {
                val realHtml = getRealHtml(richTextVMData)
                val richTextEditorLayout = behavior as FormRichTextEditorLayout
                richTextEditorLayout.setImageBeanList(richTextVMData.imageUris)
                richTextEditorLayout.loadData(realHtml, meta)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Either captures a new screenshot from the layout, recording its uri and capture time, or
     * rebuilds a one-element array from the cached screenShotUri. For the cached entry, "fileInfo"
     * also adds the local filePath. An empty array is returned as "".
     */
    private fun genScreenShotJson(component: String): String {

        var jsonArray: JsonArray = JsonArray()
        // 获取富文本控件的截图
        if (needGenNewScreenShot()) {
            // When a new screenshot is needed but no view exists, the array stays empty and the
            // method returns "".
            if (behavior != null) {
                val richTextEditorLayout = behavior as FormRichTextEditorLayout
                jsonArray = richTextEditorLayout.getBitmapFromWebview(component)
                richTextVMData.screenShotUri = richTextEditorLayout.screenShotUri
                richTextVMData.lastGenScreenShotTime = ImageLoader.trueTime
            }
        } else {//返回富文本截图的json数据
            val screenShotUri = richTextVMData.screenShotUri

            val screenShotJsonObj = JsonObject()
            if (screenShotUri != null) {
                screenShotJsonObj.addProperty("source", screenShotUri.fileName)
                screenShotJsonObj.addProperty("datetime", screenShotUri.createtime)
                screenShotJsonObj.addProperty("watermark", "")
                screenShotJsonObj.addProperty("storage", "")
                if ("fileInfo" == component) {
                    screenShotJsonObj.addProperty("filePath", screenShotUri.localPath)
                }
            }

            jsonArray.add(screenShotJsonObj)
        }

        return if (jsonArray.size() > 0) {
            jsonArray.toString()
        } else ""

    }

    //是否需要生成富文本的截图
    private fun needGenNewScreenShot(): Boolean {
        // A cached screenshot is reused only if it was taken strictly after the last data update.
        // For example, data at 1000 and a screenshot at 1200 reuse the screenshot, but equal times
        // regenerate it. With no cached uri, a new screenshot is always taken.
        var flag = true
        if (richTextVMData != null && richTextVMData.screenShotUri != null) {

            val dataUpDateTime = richTextVMData.lastDataUpdateTime
            val screenShotTime = richTextVMData.lastGenScreenShotTime

            if (screenShotTime.toLong() > dataUpDateTime.toLong()) {
                flag = false
            }
        }

        return flag
    }

    /**
     * Lets the WebView handle back first and returns its result as it is. Only when there is no
     * view, or the layout has no WebView, does it fall back to the superclass.
     */
    override fun onVMBackPressed(): Boolean {
        var back = false
        if (behavior != null) {
            back = (behavior as FormRichTextEditorLayout).webView?.onVMBackPressed() ?: super.onVMBackPressed()
        } else {
            back = super.onVMBackPressed()
        }

        return back
    }

    /**
     * Returns "" when there is no data or the body is empty. Without a varsource, the body is
     * wrapped in a head linking the bundled richeditor CSS assets plus the image script, and only
     * the checkbox-status pass runs. With a varsource, the same wrapper goes through object
     * placeholders, dynamic tables, image comments, option-set checkboxes and checkbox status, in
     * that order.
     */
    private fun getRealHtml(vmData: RichTextEditorVMData?): String {

        if (vmData == null) {
            return ""
        }

        val html = vmData.body
        if (TextUtils.isEmpty(html)) {
            return ""
        }

        val varsource = vmData.varsource

        if (TextUtils.isEmpty(varsource)) {
            val intact = " <head> \n" +
                    "          <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/richeditor/boostrap.css\"> \n" +
                    "          <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/richeditor/contents.css\"> \n" +
                    "          <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/richeditor/index.css\"> \n" +
                    "         </head><body class=\"richeditor-viewer-template document-editor\">" + createImgFunctionToHtml() + html +
                    "</body>"

            return handleCheckBoxByStatus(intact)
        }

        var newhtml = " <head> \n" +
                "          <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/richeditor/boostrap.css\"> \n" +
                "          <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/richeditor/contents.css\"> \n" +
                "          <link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/richeditor/index.css\"> \n" +
                "         </head><body class=\"richeditor-viewer-template document-editor\">" + createImgFunctionToHtml() + html +
                "</body>"
        // If varsource is not a JSON object or any pass throws, the exception is caught and the
        // HTML built so far is returned. A failure in a later pass therefore keeps the
        // substitutions made by earlier passes.
        try {
            val root = gson.fromJson(varsource, JsonObject::class.java)
            // Plain placeholders are replaced first. Dotted table placeholders survive this pass
            // because replaceObjPlaceholders skips labels that contain ".".
            newhtml = handleNotTableElement(newhtml, vmData, root)
            newhtml = handleTableElement(newhtml, vmData, root)
            // Besides rewriting the HTML, this pass replaces vmData.imageUris, which callers pass
            // to setImageBeanList afterwards.
            newhtml = handleImgElement(newhtml, vmData, root)
            newhtml = handleInputCheckBoxElement(newhtml, vmData, root)
            newhtml = handleCheckBoxByStatus(newhtml)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return newhtml


    }

    /**
     * Defines javacalljswith(arg, imgid), which sets the src of the element whose id is imgid. The
     * ids come from createImageHtmlAtrr.
     */
    private fun createImgFunctionToHtml(): String {
        val sb = StringBuilder()
        return sb.append("<script type=\"text/javascript\">")
            .append("function javacalljswith(arg,imgid){document.getElementById(imgid).src = arg;}")
            .append("</script>").toString()
    }

    private fun handleNotTableElement(xml: String, vmData: RichTextEditorVMData, root: JsonElement): String {
        return replaceObjPlaceholders(xml, vmData, root, true)
    }

    /**
     * Scans {label} tokens and strips every space from each label. Labels that resolve through
     * vmData.getCustom("obj", label) are replaced with the row-0 value of
     * root[objname][fieldname]. Labels containing "." and labels that do not resolve stay as
     * written. For example, with a mapping to object A and field B and root {"A":{"B":"x<y"}}, the
     * token becomes "x&lt;y" when encodeHtml is true.
     */
    private fun replaceObjPlaceholders(xml: String, vmData: RichTextEditorVMData, root: JsonElement, encodeHtml: Boolean): String {

        val pattern = Pattern.compile("\\{(.*?)\\}")

        /*
         * 替换文本中形如{查询__员工1__姓名}的占位符
         */
        val matcher = pattern.matcher(xml)
        val sb = StringBuffer()
        while (matcher.find()) {

            val label = matcher.group(1).replace(" ".toRegex(), "")
            if (label.contains(".")) {
                continue
            }

            val custom = vmData.getCustom("obj", label)
            if (custom != null) {
                val objname = custom.objname

                val fieldname = custom.fieldname

                // objname and fieldname are asserted non-null, so a mapping that lacks either
                // throws, and getRealHtml's catch absorbs it.
                val fieldvalue = getValueFromJsonTree(root, objname!!, fieldname!!, 0)
                val replacement = if (encodeHtml) TextUtils.htmlEncode(fieldvalue) else fieldvalue

                // quoteReplacement keeps any $ or \ in field values literal, instead of letting
                // them be read as group references.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement))
            }
        }
        matcher.appendTail(sb)

        return sb.toString()
    }

    /**
     * For each table with a sourceobj attribute, takes the template row out of the table and
     * appends one filled clone per element of the source array, so the template itself never
     * appears in the output. Other tables are left as parsed. Returns Jsoup's re-serialized
     * document, or the input unchanged when there is no table or parsing throws.
     */
    private fun handleTableElement(xml: String, vmData: RichTextEditorVMData, root: JsonElement): String {

        var newxml = xml
        try {

            val doc = Jsoup.parse(xml)

            // 获取所有的table标签
            val tables = doc.getElementsByTag("table")
            if (tables.size == 0) {//不存在table标签
                return xml
            }

            val tableCount = tables.size
            for (i in 0 until tableCount) {

                //获取每一个table标签
                val tableElement = tables.get(i)
                // 在table标签中是否包含动态表格关键字
                if (tableElement.hasAttr("sourceobj")) {
                    val oldTrElement = getTableTrNode(tableElement)
                    // The row count is the size of the JSON array that root holds under the object
                    // mapped from the template's first dotted placeholder. For example, root
                    // {"O":[{},{},{}]} gives three rows.
                    val trCount = getDynamicTableTrCount(oldTrElement, vmData, root)
                    for (j in 0 until trCount) {

                        // oldTrElement is non-null whenever trCount > 0, since
                        // getDynamicTableTrCount returns 0 for a null row.
                        val newTrElement = oldTrElement!!.clone()
                        replaceTableTrContent(newTrElement, vmData, root, j)
                        // Each clone is appended after the existing rows, so generated rows appear
                        // in index order.
                        insertTableTrContent(tableElement, newTrElement)
                    }

                }
            }

            newxml = doc.html()
        } catch (e: Exception) {
            e.printStackTrace()
        }


        return newxml
    }

    /**
     * Replaces comments of the form <!--IMG#...--> with img tags. A comment matches the first
     * entry in vmData.images whose ref, with spaces removed, equals it. If that entry's src, after
     * unencoded placeholder replacement, is a non-empty JSON array, the first element's source and
     * datetime become a WebviewImageUri with a random id. Otherwise the img gets a random id
     * ending in _undefine. Comments with no matching entry, or whose array is empty or unparsable,
     * stay as they are.
     */
    private fun handleImgElement(xml: String, vmData: RichTextEditorVMData, root: JsonElement): String {
        // 这是正则表达式
        val pattern = Pattern.compile("\\<!--(\\s*)IMG#.*?-->")
        val matcher = pattern.matcher(xml)
        val sb = StringBuffer()
        val imgIdList = ArrayList<WebviewImageUri>()
        while (matcher.find()) {

            val tempStr = matcher.group(0)
            val images = vmData.images
            if (images != null && images.size > 0) {

                for (image in images) {
                    if (!TextUtils.isEmpty(image.ref)) {
                        if (tempStr == image.ref.replace(" ".toRegex(), "")) {

                            //生成图片id
                            image.src = if (TextUtils.isEmpty(image.src)) "" else image.src
                            // The substituted src is written back into the image entry itself, not
                            // only used here.
                            image.src = replaceObjPlaceholders(image.src, vmData, root, false)
                            val strJson = image.src
                            if (GsonUtil.isJsonArray(strJson)) {
                                // 在这里获取到图片数组的JSONArray
                                try {
                                    val array = JSONArray(strJson)
                                    if (array.length() > 0) {
                                        val webviewImageUri = WebviewImageUri()
                                        val jsonObj = array.getJSONObject(0)
                                        val fileName = jsonObj.optString("source")
                                        val createTime = jsonObj.optString("datetime")
                                        webviewImageUri.fileName = fileName
                                        webviewImageUri.createtime = createTime
                                        // A fresh random id is made on every render, so ids differ
                                        // between renders of the same content.
                                        webviewImageUri.imgid = UUID.randomUUID().toString()
                                        imgIdList.add(webviewImageUri)
                                        val imgid = webviewImageUri.imgid
                                        val pixel = image.pixel
                                        val alt = image.alt
                                        // The img uses the same id as the stored WebviewImageUri,
                                        // which ties the element to its imageUris entry.
                                        matcher.appendReplacement(sb, createImageHtmlAtrr(imgid, pixel, alt))
                                    }
                                    break
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    break
                                }

                            }

                            val imgid = UUID.randomUUID().toString() + "_undefine"
                            val pixel = image.pixel
                            val alt = image.alt
                            matcher.appendReplacement(sb, createImageHtmlAtrr(imgid, pixel, alt))

                            break
                        }
                    }
                }
            }

        }
        // imageUris is replaced on every pass, so it lists only the images resolved in this
        // render. The _undefine images are not included.
        vmData.imageUris = imgIdList
        matcher.appendTail(sb)
        return sb.toString()
    }

    /**
     * Finds option-set blocks: brace-delimited spans that hold both marker texts of the pattern.
     * Each block is replaced by its inner input HTML, with checked set on inputs whose mapped
     * field value equals their value attribute. The inner HTML found by getInputCheckBoxHtml is
     * filled once and reused for every block with the same content. Blocks without inner HTML are
     * left as they are, and the input is returned unchanged when no block has any.
     */
    private fun handleInputCheckBoxElement(xml: String, vmData: RichTextEditorVMData, root: JsonElement): String {

        val inputBoxXml = getInputCheckBoxHtml(xml)
        if (TextUtils.isEmpty(inputBoxXml)) {
            return xml
        }
        val content = replaceInputContent(inputBoxXml, vmData, root)

        val sPattern = Pattern.compile("\\{.*?选项集开始.*?选项集结束.*?\\}")

        val sMatcher = sPattern.matcher(xml)
        val sb_input = StringBuffer()
        while (sMatcher.find()) {
            val itemXml = getInputCheckBoxHtml(sMatcher.group(0))
            if (TextUtils.isEmpty(itemXml)) {
                continue
            }
            sMatcher.appendReplacement(sb_input, if (itemXml == inputBoxXml) content else replaceInputContent(itemXml, vmData, root))
        }
        sMatcher.appendTail(sb_input)
        return sb_input.toString()
    }

    /**
     * Extracts the HTML between a block's start and end marker tokens. For example, "{<start
     * marker>}<input .../>{<end marker>}" yields "<input .../>". With several blocks the last one
     * wins, and "" is returned when none is found.
     */
    private fun getInputCheckBoxHtml(xml: String): String {
        val sPattern = Pattern.compile("\\{.*?选项集开始.*?选项集结束.*?\\}")

        val sMatcher = sPattern.matcher(xml)
        var inputxml = ""
        while (sMatcher.find()) {
            val value = sMatcher.group(0)
            if (value == null || "" == value) {
                continue
            }
            val gPattern = Pattern.compile("\\}(.*?)\\{.*选项集结束.*\\}")
            val gmMatcher = gPattern.matcher(value)

            while (gmMatcher.find()) {
                inputxml = gmMatcher.group(1)
            }
        }
        return inputxml
    }

    /**
     * Applies only when useage is "viewer", and then marks every checkbox input disabled so the
     * rendered boxes cannot be toggled. Other usages, documents without input tags and parse
     * failures return the input unchanged. Otherwise the result is Jsoup's re-serialized document.
     */
    private fun handleCheckBoxByStatus(xml: String): String {
        var newxml = ""
        try {
            if (useage != "viewer") {
                return xml
            }

            val doc = Jsoup.parse(xml)
            // 获取所有的input标签
            val inputBoxs = doc.getElementsByTag("input")
            if (inputBoxs == null || inputBoxs.size == 0) {//不存在input标签
                return xml
            }

            for (element in inputBoxs) {
                val typeValue = element.attr("type")
                if ("checkbox" == typeValue) {
                    element.attr("disabled", "disabled")
                }
            }
            newxml = doc.html()

        } catch (e: Exception) {
            e.printStackTrace()
            return xml
        }


        return newxml
    }

    /**
     * Wraps the fragment in <p> and parses it. For each direct input child whose name resolves
     * through getCustom("obj", name), it sets checked when the row-0 field value equals the
     * input's value attribute. For example, an input with value "1" and a field value "1" gets
     * checked="checked". A p without children returns the wrapped fragment unchanged.
     */
    private fun replaceInputContent(inputxml: String, vmData: RichTextEditorVMData, root: JsonElement): String {
        //获取input标签的xml

        val newInputXml = "<p>$inputxml</p>"
        var newxml = ""
        try {
            val doc = Jsoup.parse(newInputXml)
            // 获取所有的p标签
            val pElements = doc.getElementsByTag("p")
            if (pElements == null || pElements.size == 0) {//不存在p标签
                return ""
            }

            val pCount = pElements.size
            for (k in 0 until pCount) {
                val pList = pElements[k].children()
                if (pList == null || pList.size == 0) {
                    return newInputXml
                }
                for (pindex in pList.indices) {
                    val pLable = pList[pindex]
                    val tagLabel = pLable!!.tagName()
                    if ("input" != tagLabel) {
                        continue
                    }

                    val name_Label = pLable.attr("name")
                    val value_Label = pLable.attr("value")
                    val custom = vmData.getCustom("obj", name_Label)
                    if(custom != null){
                        val objname = custom.objname
                        val fieldname = custom.fieldname
                        val fieldvalue = getValueFromJsonTree(root, objname!!, fieldname!!, 0)
                        if (fieldvalue == value_Label) {
                            pLable.attr("checked", "checked")
                        }
                    }
                }
            }
            newxml = doc.html()
        } catch (e: Exception) {
            e.printStackTrace()
            return newInputXml
        }


        // 取出<p>标签中的选项集内容，未取到时返回整个html
        var resultxml = newxml
        try {
            // "." does not match line breaks, so content that Jsoup spreads over several lines is
            // not matched, and the whole serialized document is returned. With several matches,
            // the last non-empty one wins.
            val hPattern = Pattern.compile("<p>\n*?(.*?)</p>")
            val hmMatcher = hPattern.matcher(newxml)
            while (hmMatcher.find()) {

                if (!TextUtils.isEmpty(hmMatcher.group(1))) {
                    resultxml = hmMatcher.group(1)
                }

            } //end while
            return resultxml
        } catch (e: Exception) {
            e.printStackTrace()
            return resultxml
        }

    }

    /**
     * Builds a self-closing img with the given id and no src. A pixel value in W*H form, for
     * example "120*80", gives the style width:120px;height:80px. A pixel value without "*" still
     * emits a style, using the 50 by 50 defaults. An empty pixel value emits no style.
     */
    private fun createImageHtmlAtrr(uuid: String, pixel: String?, alt: String): String {
        val dotIndx = if (TextUtils.isEmpty(pixel)) {
            -1
        } else {
            pixel!!.indexOf("*")
        }

        var width = "50"
        var height = "50"
        if (dotIndx != -1) {
            width = pixel!!.substring(0, dotIndx)
            height = pixel.substring(dotIndx + 1)
        }

        val builder = StringBuilder()
        builder.append("<img ")
        builder.append("id=")
        builder.append("\"")
        builder.append(uuid)
        builder.append("\" ")

        if (!TextUtils.isEmpty(pixel)) {
            builder.append("style=\"width:")
            builder.append(width)
            builder.append("px;")
            builder.append("height:")
            builder.append(height)
            builder.append("px;\" ")
        }

        if (!TextUtils.isEmpty(alt)) {
            builder.append("alt=")
            builder.append("\"")
            builder.append(alt)
            builder.append("\" ")
        }

        builder.append("/>")
        return builder.toString()
    }

    //获取动态表格需要生成的行数
    private fun getDynamicTableTrCount(trNode: Element?, vmData: RichTextEditorVMData, root: JsonElement): Int {

        // A null row or a row without text gives 0 generated rows.
        if (trNode == null) {
            return 0
        }
        val txtLabel = trNode.text()
        if (txtLabel == null || "" == txtLabel) {
            return 0
        }
        val pattern = Pattern.compile("\\{(.*?)\\}")
        val match = pattern.matcher(txtLabel)

        var fieldlabel = ""
        var objname: String? = ""
        // Only the first dotted placeholder in the row text picks the object. The part before its
        // dot goes through getSourcMapByObjLabel, and the loop stops there even when no mapping is
        // found. Placeholders without a dot are skipped.
        while (match.find()) {
            fieldlabel = match.group(1).replace(" ".toRegex(), "")
            if (!fieldlabel.contains(".")) {
                continue
            }
            val objLabel = fieldlabel.split(".").toTypedArray()[0]
            val sourceMap = vmData.getSourcMapByObjLabel(objLabel)
            if (sourceMap != null) {
                objname = sourceMap.objname
            }

            break
        }

        var rowCount = 0

        // The count is the size of root[objname] when that value is an array. A missing object, an
        // object value or a non-object root gives 0.
        if (root.isJsonObject) {
            val entrySet = root.asJsonObject.entrySet()
            for ((key, value) in entrySet) {
                if (key == objname) {
                    if (value.isJsonArray) {
                        rowCount = value.asJsonArray.size()
                    }
                }
            }
        }
        return rowCount
    }

    /**
     * Fills only direct td children, so th cells and deeper elements are left alone.
     */
    private fun replaceTableTrContent(trNode: Element, vmData: RichTextEditorVMData, root: JsonElement, rowIndex: Int) {

        //children() 返回直接子元素的列表
        val list = trNode.children()

        if (list != null && list.size > 0) {
            for (index in list.indices) {
                val tdLable = list[index]
                val tagLabel = tdLable!!.tagName()
                if ("td" == tagLabel) {
                    replaceTableTdContent(tdLable, vmData, root, rowIndex)
                }
            }
        }

    }

    /**
     * Replaces {obj.field} tokens in the cell text with values from row rowIndex of the mapped
     * array. For example, with a mapping to object O and field f, rowIndex 1 and root
     * {"O":[{"f":"a"},{"f":"b"}]}, the token becomes "b". Only the first two dot-separated parts
     * are used.
     */
    private fun replaceTableTdContent(tdNode: Element, vmData: RichTextEditorVMData, root: JsonElement, rowIndex: Int) {

        var fieldlabel: String
        var objname: String? = ""
        var fieldname: String? = ""
        var fieldvalue: String
        val str_editor = tdNode.text()

        val pattern = Pattern.compile("\\{(.*?)\\}")
        /*
		 * 替换单元格文本中形如{对象.字段}的占位符
		 */
        val mat = pattern.matcher(str_editor)
        val sb = StringBuffer()
        while (mat.find()) {

            fieldlabel = mat.group(1).replace(" ".toRegex(), "")
            if (!fieldlabel.contains(".")) {
                continue
            }
            val customArrays = fieldlabel.split(".").toTypedArray()
            val objLabel = customArrays[0]
            val fieldLablel = customArrays[1]
            val custom = vmData.getCustomArray(objLabel, fieldLablel)
            if (custom != null) {
                objname = custom.objname
                fieldname = custom.fieldname
                fieldvalue = getValueFromJsonTree(root, objname!!, fieldname!!, rowIndex)
                mat.appendReplacement(sb, Matcher.quoteReplacement(fieldvalue))
            }

        }
        mat.appendTail(sb)
        // Setting the cell through text() replaces all child markup of the cell with the plain
        // substituted text.
        tdNode.text(sb.toString())

    }

    //取出tbody中的第二个tr节点作为模板行，并将其从表格中移除
    private fun getTableTrNode(tableNode: Element?): Element? {

        if (tableNode == null) {
            return null
        }

        val tbodyList = tableNode.children()

        if (tbodyList == null) {
            return null
        }
        // Checks each tbody directly under the table. It detaches and returns the second tr of the
        // first tbody that has at least two, leaving the first row in place. When every tbody has
        // fewer than two rows the result is null, so no rows are generated.
        for (tbodyIndex in tbodyList.indices) {
            val tbodyLable = tbodyList[tbodyIndex]
            if ("tbody" == tbodyLable!!.nodeName()) {
                var trNodes = tbodyLable.children()
                val size = trNodes.size

                if (trNodes == null) {
                    return null
                }
                var count = 0
                for (trIndex in 0 until size) {
                    trNodes = tbodyLable.children()
                    val trNode = trNodes[trIndex]
                    if (trNode != null && "tr" == trNode.nodeName()) {
                        if (count == 1) {
                            trNode.remove()
                            return trNode
                        }
                        count++
                    }

                }
            }
        }

        return null
    }

    /**
     * Appends to each tbody child. Jsoup's appendChild moves a node that already has a parent, so
     * with several tbody elements the row ends up in the last one.
     */
    private fun insertTableTrContent(tableNode: Element, newChild: Node?) {

        if (newChild == null) {
            return
        }
        val list = tableNode.children()

        if (list != null && list.size != 0) {
            for (index in list.indices) {
                val tbodyLable = list[index]
                val tagLabel = tbodyLable!!.tagName()
                if ("tbody" == tagLabel) {
                    tbodyLable.appendChild(newChild)
                }
            }
        }

    }

    /**
     * @param e     jsonObject
     * @param objname eg:员工一
     * @param fieldname       eg:姓名
     * @param rowIndex   若为数组类型，取对应行的字段值，否则统一为0
     */
    private fun getValueFromJsonTree(e: JsonElement, objname: String, fieldname: String, rowIndex: Int): String {
        // Looks up root[objname][fieldname]. An object value ignores rowIndex, and an array value
        // reads element rowIndex. Missing keys, a non-object root and JSON null all give "".
        // Nested object or array field values make asString throw, and non-object rows make
        // asJsonObject throw; either exception propagates to the caller.
        if (e.isJsonObject) {
            val obj = e.asJsonObject
            val set = obj.entrySet()
            for (entry in set) {
                if (entry.key == objname) {

                    if (entry.value.isJsonObject) {
                        val json = entry.value.asJsonObject
                        val entrySet = json.entrySet()
                        for ((key, value) in entrySet) {
                            if (key == fieldname) {
                                return if (value.isJsonNull) {
                                    ""
                                } else {
                                    value.asString
                                }
                            }
                        }
                    }

                    if (entry.value.isJsonArray) {
                        val array = entry.value.asJsonArray
                        // For example, a two-element array read with rowIndex 2 yields null here,
                        // so the method returns "".
                        val json = if (rowIndex < array.size()) array.get(rowIndex) else null
                        if(json!=null){
                            val row_json = json.asJsonObject
                            val row_entrySet = row_json.entrySet()
                            for ((key, value) in row_entrySet) {
                                if (key == fieldname) {
                                    return if (value.isJsonNull) {
                                        ""
                                    } else {
                                        value.asString
                                    }
                                }
                            }

                        }

                    }

                }
            }

        }

        return ""
    }

    /**
     * Returns the WebView's bitmap for sharing, or null when there is no view or no WebView.
     */
    override fun fetchShareContent(): Bitmap? {
        if (null == behavior) return null
        val webView = (behavior as FormRichTextEditorLayout).webView ?:return null
        return webView.systemWebviewBitmap
    }

    /**
     * Lists at most one file: the screenshot uri held in the data, whether genScreenShotJson set
     * it or an incoming value carried it. The list is empty when no uri is held.
     */
    override fun fetchUploadFileInfo(): MutableList<UploadFileInfo> {
        val list = mutableListOf<UploadFileInfo>()
        if (null == richTextVMData) return list
        val screenShotUri = richTextVMData.screenShotUri?:return list
        val createTime = screenShotUri.createtime
        val localPath = screenShotUri.localPath
        val fileInfo = UploadFileInfo(createTime, localPath)
        list.add(fileInfo)
        return list
    }

    /**
     * Empty text, a parse failure, non-object JSON or an object missing either "source" or
     * "datetime" all count as inline content.
     */
    private fun isFetchValueByFile(value: String): Boolean {
        if (TextUtils.isEmpty(value)) {
            return false
        }
        return try {
            val element = gson.fromJson(value, JsonElement::class.java)
            element != null && element.isJsonObject &&
                    element.asJsonObject.has("source") && element.asJsonObject.has("datetime")
        } catch (e: Exception) {
            false
        }
    }
}
