package com.ixrenix.apaas.servicese

/**
 * Outcome of a business call: code noError with its data, or an error code with the exception.
 */
class BizResult<T>(val code: Int, val data: T? = null, val additionalInfo: Any? = null) {
    var exception: Exception? = null
        private set

    /** True when the call succeeded (code noError). */
    val noError: Boolean
        get() = code == BizResult.noError

    constructor(code: Int = anyError, ex: Exception?) : this(code, null, null) {
        exception = ex
    }

    companion object {
        val noError = 0
        val anyError = -1

        fun <T> success(data: T): BizResult<T> = BizResult(noError, data)
        fun <T> failure(ex: Exception?): BizResult<T> = BizResult(anyError, ex)
        fun <T> NoError(data: T): BizResult<T> = success(data)
        fun <T> Error(ex: Exception?): BizResult<T> = failure(ex)
    }
}

/**
 * Calls success with the data when the result has no error, else fail with the exception's
 * message and the exception.
 */
fun <T> transfer(bizResult: BizResult<T>, success: (T) -> Int, fail: (String, Exception) -> Int) {
    if (bizResult.code == BizResult.noError) {
        @Suppress("UNCHECKED_CAST")
        success(bizResult.data as T)
    } else {
        val e = bizResult.exception ?: Exception("")
        fail(e.message ?: "", e)
    }
}
