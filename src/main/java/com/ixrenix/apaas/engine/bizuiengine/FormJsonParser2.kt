/*
 * Turns a page code into a PageBean: the page's JSON file is read from the form store, its
 * pageinfo type chooses the bean class, and that class is built reflectively.
 */
package com.ixrenix.apaas.engine.bizuiengine

import com.google.gson.JsonParser
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.engine.bizuiengine.exception.PageNotFoundException
import com.ixrenix.apaas.engine.persistence.uiform.uiFormStorePath
import com.ixrenix.apaas.utils.appendFileExt
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.FileUtil
import java.io.File

/**
 * 解析表单页面json文件
 */
internal object FormJsonParser2 {
    fun parse(pageCode: String): PageBean {
        val jsonString = readFormJsonFile(pageCode)
        val jsonObject = JsonParser.parseString(jsonString).asJsonObject
        val pageinfo = jsonObject.get("pageinfo").asJsonObject
        val pageType = pageinfo.get("type").asString
        val pageBeanClass = PageTypeFactory.formPageBean(pageType)
        // Uses the first public constructor, passing the parsed object and the raw text; with
        // several constructors the pick is not fixed, so bean classes rely on having one.
        val constructor = pageBeanClass.constructors.first()
        return constructor.newInstance(jsonObject, jsonString) as PageBean
    }

    /**
     * 读取页面json文件
     */
    private fun readFormJsonFile(pageCode: String): String {
        val jsonFilePath = uiFormStorePath().appendPathComponet(pageCode).appendFileExt("json")
        // A missing file throws PageNotFoundException before any read.
        if (!File(jsonFilePath).exists()) {
            throw PageNotFoundException(pageCode)
        }
        return FileUtil.readFile(jsonFilePath)
    }
}
