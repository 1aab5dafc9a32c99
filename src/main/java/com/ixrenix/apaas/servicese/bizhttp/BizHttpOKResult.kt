/*
 * Wraps an OkHttp response and turns its body into bytes, a stream, a Gson tree, maps, lists,
 * strings or Gson-bound objects. Most converters take the resp_data member of the top-level JSON
 * object, while dataRespMap returns the whole object. The converters that decode run inside
 * tryCatch, so their failures reach callers as BizHttpException subtypes. An OkHttp body can be
 * read only once, so one instance serves a single read.
 */
package com.ixrenix.apaas.servicese.bizhttp

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpDataAsException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpTimeoutException
import com.ixrenix.apaas.utils.jsonparser.JSONParser
import java.io.InputStream
import java.net.SocketTimeoutException
import kotlin.reflect.KClass
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject

class BizHttpOKResult(val response: Response){

    /**
     * Evaluated on each access; a missing body throws BizHttpBusinessException instead of yielding
     * null.
     */
    private val responseBody:ResponseBody
        @Throws(Exception::class)
        get() = response.body?:let {
            throw BizHttpBusinessException(response)
        }

    companion object{
        private val baseException = "数据格式转换错误"
    }

    @Throws(Exception::class)
    private fun <T> tryCatch(tc:() -> T):T{

        return try {
            tc()
        }catch (e:Exception){
            e.printStackTrace()
            if (e is BizHttpException) {
                throw e
            }
            if (e is SocketTimeoutException){
                throw BizHttpTimeoutException(response, e)
            }
            throw BizHttpDataAsException(baseException, response, e)
        }
    }

    @Throws(ClassCastException::class, Exception::class)
    fun getData():ByteArray{

        return responseBody.bytes()
    }

    @Throws(ClassCastException::class, Exception::class)
    fun dataAsInputStrem():InputStream{

        return responseBody.byteStream()
    }

    @Throws(Exception::class)
    fun dataAsJson():JsonElement{

        return tryCatch {
            // Only a top-level object is accepted: {"resp_data":[1,2]} yields the array [1,2],
            // while a body of [1,2] throws.
            val jelement = JsonParser.parseString(responseBody.string())
            if (jelement.isJsonObject){
                jelement.asJsonObject["resp_data"]
            }else{
                throw BizHttpDataAsException("$baseException，数据不为JSON对象", response)
            }
        }
    }

    @Throws(Exception::class)
    fun getRespData():Any?{

        return tryCatch {
            (JSONParser.parse(responseBody.byteStream()) as? Map<*, *>)?.get("resp_data")
        }
    }

    /**
     * map格式转换
     */
    @Throws(Exception::class)
    fun dataAsMap():Map<String, *>{

        return tryCatch {
            // A null resp_data also fails the cast and throws.
            getRespData().let {
                 (it as? Map<String, *>)?:let {
                     throw BizHttpDataAsException("$baseException，数据无法转换为预定的字典类型", response)
                 }
            }
        }
    }

    /**
     * 列表格式转换
     */
    @Throws(Exception::class)
    fun dataAsList():List<*>{

        return tryCatch {
            getRespData().let {
                (it as? List<*>)?:let {
                    throw BizHttpDataAsException("$baseException，数据无法转换为预定的列表类型", response)
                }
            }
        }
    }

    @Throws(Exception::class)
    fun dataAsString():String{

        return tryCatch {
            getRespData().let {
                (it as? Map<*, *>)?.let {map ->
                    JSONObject(map).toString()
                }?:run {
                    (it as? List<*>)?.let { list ->
                        JSONArray(list).toString()
                    }?:(it as? String)?:let {
                        throw BizHttpDataAsException("$baseException，数据无法转换为预定的字符串类型", response)
                    }
                }
            }
        }
    }

    @Throws(Exception::class)
    fun <T> dataAsClassT(classOfT: Class<T>):T{

        return tryCatch {
            // Binds only the resp_data element to classOfT, not the whole body.
            GsonBuilder().create().fromJson(this.dataAsJson(), classOfT)
        }
    }

    @Throws(Exception::class)
    fun <T : Any> dataAsClass(classOfT: KClass<T>):T{

        return tryCatch {
            GsonBuilder().create().fromJson(this.dataAsJson(), classOfT.java)
        }
    }

    @Throws(Exception::class)
    fun dataRespMap():Map<String, *>{

        return tryCatch {
            (JSONParser.parse(responseBody.byteStream()) as? Map<String, *>)?:let {
                throw BizHttpDataAsException("$baseException，数据无法转换为预定的字典类型", response)
            }
        }
    }
}
