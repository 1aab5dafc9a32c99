/*
 * Maps icon ids to glyph characters and typefaces, and draws them into bitmaps. init loads the
 * platform and internal glyph tables from asset JSON, registerFont adds custom tables tied to a
 * font file, and close drops only the custom data. A lookup first rewrites the id through
 * IconBabelMap, then searches the platform, internal and custom tables in that order. The typeface
 * is chosen by the same order, so the character is drawn with the font that defines it.
 * autoMatchIcon picks an id from free text by substring match and renders it the same way.
 */
package com.ixrenix.apaas.widget.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.utils.DisplayUtil
import java.io.File
import java.io.InputStream
import java.nio.charset.StandardCharsets
import kotlin.math.ceil

object IconDataManager {
    private val TAG = this::class.java.simpleName

    // apaas 平台Icon
    private var aPaaSIcons: MutableMap<String, IconModel> = mutableMapOf()

    // 通过 registerFont 注册的自定义Icon
    private var customIcons: MutableMap<String, IconModel> = mutableMapOf()

    // Other
    private var internalIcons: MutableMap<String, IconModel> = mutableMapOf()


    // 自定义字体文件路径 -> Typeface
    private var iconTypeFaceMap: MutableMap<String, Typeface> = mutableMapOf()


    /**
     * Each table is filled only while it is empty, so repeat calls do nothing. A failed load
     * leaves the table empty, and the next init tries again.
     */
    fun init(context: Context){
        if (aPaaSIcons.isEmpty()){
            val defaultJson = getDefaultIconData(context, "platform.json");
            val defaultMap = jsonToModel(defaultJson)
            defaultMap?.let {
                aPaaSIcons.putAll(it)
            }
        }

        if (internalIcons.isEmpty()){
            val internalJson = getDefaultIconData(context, "internal.json");
            val internalMap = jsonToModel(internalJson)
            internalMap?.let {
                internalIcons.putAll(it)
            }
        }
    }


    /**
     * The JSON must be an object with a "glyphs" array. Each object element becomes an IconModel
     * stamped with fontName and keyed by its name. A null name becomes the key "", and a later
     * duplicate overwrites an earlier one. The result is null for empty input, a missing array or
     * a parse error.
     */
    private fun jsonToModel(jsonData: String, fontName: String? = null): MutableMap<String, IconModel>? {
        if (jsonData.isEmpty()){
            return null
        }
        try {
            val jsonTree = Gson().fromJson(jsonData, JsonObject::class.java)
            if (jsonTree != null && jsonTree.has("glyphs")) {
                val glyphsArr = jsonTree.get("glyphs").asJsonArray
                val glyphsMap = mutableMapOf<String, IconModel>()
                for (obj in glyphsArr) {
                    val jsonElement = obj as? JsonObject ?: continue
                    val model = IconModel(jsonElement)
                    model.fontName = fontName
                    glyphsMap[model.name ?: ""] = model
                }
                return glyphsMap
            }
        } catch (e: Exception) {
            Log.d(TAG, "未能从Json数据中找到glyphs数据")
        }
        return null
    }


    /**
     * Reads the asset into a buffer sized by available() with one read. Any exception yields "",
     * which jsonToModel turns into null.
     */
    private fun getDefaultIconData(context: Context, jsonPath: String): String {
        return try {
            val `is`: InputStream = context.getAssets().open(jsonPath)
            val size = `is`.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            String(buffer, StandardCharsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * The tables store the code as text. It is prefixed with a backslash-u escape, and
     * UnicodeStrUtil decodes it into the glyph's character.
     */
    fun getIconUnicode(id: String): String? {
        var unicode: String? = null
        var iconId = id
        // 通过 IconBabelMap 转换 id
        val babuId = babelMapMatchIcon(iconId)
        babuId?.let {
            iconId = it
        }
        unicode = aPaaSIcons.get(iconId)?.unicode
        unicode = unicode ?: internalIcons.get(iconId)?.unicode
        unicode = unicode ?: customIcons.get(iconId)?.unicode

        return if (unicode != null) {
            unicode = "\\u${unicode}"
            UnicodeStrUtil.unicode2String(unicode)
        } else null
    }

    fun getIconTypeFace(id: String,context: Context): Typeface? {
        var iconId = id
        // 通过 IconBabelMap 转换 id
        val babuId = babelMapMatchIcon(iconId)
        babuId?.let {
            iconId = it
        }
        // The platform and internal fonts are created from assets on every call. Custom fonts come
        // from iconTypeFaceMap, keyed by the font file path stored in the model.
        return if (null != aPaaSIcons.get(iconId)?.unicode) {
            getIcons(context, "platform.ttf")
        } else if (null != internalIcons.get(iconId)?.unicode) {
            getIcons(context, "internal.ttf")
        } else {
            val keyName = customIcons.get(iconId)?.fontName ?: return null
            iconTypeFaceMap.get(keyName)
        }
    }

    private fun getIcons(context: Context, strPath: String): Typeface {
        return Typeface.createFromAsset(context.assets, strPath)
    }

    // 注册自定义字体：fontInfo 为字形 json，tffPath 为字体文件路径
    fun registerFont(fontInfo: String, tffPath: String) {
        // The font path is passed as fontName, so each custom model points at its key in
        // iconTypeFaceMap.
        val registerList = jsonToModel(fontInfo, tffPath)
        if (null != registerList && registerList!!.isNotEmpty()) {
            customIcons.putAll(registerList)
            val tff = Typeface.createFromFile(File(tffPath))
            iconTypeFaceMap[tffPath] = tff
            return
        }
    }


    /**
     * The platform and internal tables survive close, so a later init does not reload them.
     */
    fun close() {
        customIcons.clear()
        iconTypeFaceMap.clear()
    }

     /**
      * Returns null for a null context or empty text, and also when the id has no glyph or no
      * typeface.
      */
     fun getIcon(
        context: Context?,
        text: String?,
        textColor: Int = Color.BLACK,
        fontSize: Int = 25
    ): Bitmap? {
        if (context == null) {
            return null
        }

        if (TextUtils.isEmpty(text)) {
            return null
        }


        val unicode = getIconUnicode(text!!) ?: return null
        val typeFace = getIconTypeFace(text,context) ?: return null
        return getBitmap(context, textColor, fontSize, typeFace, unicode)
    }


    // 通过 IconBabelMap 匹配对应的 Icon id
    private fun babelMapMatchIcon(text:String): String? {
        if (TextUtils.isEmpty(text)) {
            return null
        }
        // firstOrNull only tests whether the text is in iconBabelMapList. A null result makes
        // callers keep the original id.
        return IconBabelMap.iconBabelMapList.firstOrNull { it == text }?.let { IconBabelMap.iconBabelMapBuild[it] }
    }

    /**
     * Skips the IconBabelMap rewrite and the platform table, and searches only the internal and
     * custom tables.
     */
    fun getInternalIcon(
        context: Context?,
        text: String?,
        textColor: Int = Color.BLACK,
        fontSize: Int = 25
    ): Bitmap? {
        if (context == null) {
            return null
        }

        if (TextUtils.isEmpty(text)) {
            return null
        }

        val unicode = getInternalIconUnicode(text!!) ?: return null
        val typeFace = getInternalIconTypeFace(text,context) ?: return null
        return getBitmap(context, textColor, fontSize, typeFace, unicode)
    }

    private fun getBitmap(
        context: Context,
        textColor: Int,
        fontSize: Int,
        typeFace: Typeface,
        unicode: String
    ): Bitmap {
        // fontSize is scaled by density: 25 at density 2 gives a text size of 50 px.
        val scale = context.resources.displayMetrics.density
        val textPaint =
            Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = textColor
        textPaint.textSize = fontSize * scale
        textPaint.typeface = typeFace
        // The margin is added to the height, and the baseline sits that far above the bottom edge.
        // For example, with top -40, bottom 10 and a 6 px margin, textH is 56 and the baseline is
        // at 50.
        val safetyH = DisplayUtil.dp2px(3f)
        val textW = ceil(textPaint.measureText(unicode)).toInt()
        val textH =
            ceil(textPaint.fontMetrics.bottom - textPaint.fontMetrics.top).toInt() + safetyH
        val b = Bitmap.createBitmap(textW, textH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(b)
        canvas.drawText(
            unicode,
            0.toFloat(),
            textH - safetyH.toFloat(),
            textPaint
        )
        return b
    }


     private fun getInternalIconUnicode(id: String): String? {
        var unicode: String? = null
        unicode = internalIcons.get(id)?.unicode
        unicode = unicode ?: customIcons.get(id)?.unicode

        return if (unicode != null) {
            unicode = "\\u${unicode}"
            UnicodeStrUtil.unicode2String(unicode)
        } else null
    }

    private fun getInternalIconTypeFace(id: String, context: Context): Typeface? {
        return if (null != internalIcons.get(id)?.unicode) {
            getIcons(context, "internal.ttf");
        } else {
            val keyName = customIcons.get(id)?.fontName ?: return null
            iconTypeFaceMap.get(keyName)
        }
    }


    // 自适应文本生成Icon
    fun autoMatchIcon(
        context: Context?,
        text: String?,
        textColor: Int = Color.BLACK,
        fontSize: Int = 25
    ): Bitmap? {
        if (context == null) {
            return null
        }

        if (TextUtils.isEmpty(text)) {
            return null
        }

        // The first entry of inBuildIconSorter found in the text, ignoring case, wins, so earlier
        // entries take precedence. Its id from inBuildIconMap then goes through getIcon.
        val matchStr = inBuildIconSorter.firstOrNull { text!!.contains(it, true) } ?: return null
        val un = matchStr + " ----" + text
        println(un)
        val id = inBuildIconMap.get(matchStr) ?: return null
        return getIcon(context, id, textColor, fontSize)
    }
}
