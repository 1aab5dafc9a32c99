/*
 * Builds OkHttp calls for the business endpoint. The POST and GET helpers prefix the path with
 * BizHttpAddress.bizEndpoint, take headers from BizHttpHeader.makeHeader() and delegate to
 * sendBizHttpRequest. That method serializes the body, sets the headers and wraps the prepared
 * call in a BizHttpTask. Build failures surface as BizHttpBuilderException carrying the URL.
 */
package com.ixrenix.apaas.servicese.bizhttp

import com.google.gson.JsonElement
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBuilderException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BizHttpRequest {

    companion object{

        @Throws(BizHttpBuilderException::class, JSONException::class)
        fun postBizURIRequest(URI:String, body: Any): BizHttpTask {
            // The path is appended with no separator, so the slash between endpoint and URI must
            // come from one of them.
            return sendBizHttpRequest(
                URL = BizHttpAddress.bizEndpoint+URI,
                header = BizHttpHeader.makeHeader(),
                method = BizHttpMethod.POST,
                body = body
            )
        }

        @Throws(BizHttpBuilderException::class, JSONException::class)
        fun getBizURIRequest(URI:String): BizHttpTask {
            return sendBizHttpRequest(
                URL = BizHttpAddress.bizEndpoint+URI,
                header = BizHttpHeader.makeHeader(),
                method = BizHttpMethod.GET
            )
        }

        @Throws(BizHttpBuilderException::class, JSONException::class)
        fun sendBizHttpRequest(URL:String, header: Map<String, String>, method: BizHttpMethod, body: Any? = null): BizHttpTask {
            try{
                val req = if (method == BizHttpMethod.POST) {

                    // Only POST gets a body, always sent as UTF-8 JSON: a Map becomes an object,
                    // an Array or List an array, a String or Gson element its text, and any other
                    // value, null included, an empty body.
                    val bodyStr = when (body) {
                        is Map<*, *> -> {
                            JSONObject(body).toString()
                        }
                        is Array<*> -> {
                            JSONArray(body).toString()
                        }
                        is List<*> -> {
                            JSONArray(body).toString()
                        }
                        is String -> {
                            body
                        }
                        is JsonElement -> {//gson 取到的元素
                            body.toString()
                        }
                        else -> ""
                    }
                    Request.Builder().url(URL).method(method.method, bodyStr.toRequestBody("application/json; charset=utf-8".toMediaType()))

                }else{

                    Request.Builder().url(URL).method(method.method, null)
                }

                // header() replaces any earlier value under the same name.
                header.entries.forEach {
                    req.header(it.key, it.value)
                }

                // newCall only prepares the Call; nothing is sent in this method.
                BizHttpClient.client.newCall(req.build()).let {
                    return BizHttpTask(it)
                }
            }catch (e:Exception){
                e.printStackTrace()
                if (e is BizHttpException) {
                    throw e
                }
                throw BizHttpBuilderException(URL, e)
            }
        }
    }
}
