package app.common.util

import com.data.bean.ApiResult

/** Runs one API call; a failure on the way (network, parsing) becomes an [ApiResult.Error]. */
suspend fun <T> apiCall(call: suspend () -> ApiResult<T>): ApiResult<T> =
    try {
        call()
    } catch (e: Exception) {
        ApiResult.Error(e)
    }
