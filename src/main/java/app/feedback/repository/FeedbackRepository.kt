/*
 * Sends feedback and update-status requests through the network service and turns each response
 * into an ApiResult. Each public method passes a private helper to apiCall, and each helper maps
 * response code 200 to Success with the payload and any other code to Error.
 */
package app.feedback.repository

import com.data.bean.ApiResult
import com.data.bean.FeedbackBean
import com.data.bean.UpdateStatusBody
import com.data.bean.UpdateStatusData

import java.io.IOException

import app.common.util.apiCall
import app.network.api.ApiClient

class FeedbackRepository(private val contextFactory: ContextFactory) {

    suspend fun feedback(
        requestBody: FeedbackBean
    ): ApiResult<String> {
        return apiCall {
            return@apiCall requestFeedback(requestBody)
        }
    }

    suspend fun getUpdateStatus(
        requestBody: UpdateStatusBody
    ): ApiResult<UpdateStatusData> {
        return apiCall {
            return@apiCall updateStatus(requestBody)
        }
    }

    private suspend fun updateStatus(requestBody: UpdateStatusBody): ApiResult<UpdateStatusData> {
        val response = ApiClient(1).createService().updateStatus(requestBody)
        // Only code 200 counts as success; for example, code 500 with message "timeout" yields an
        // Error whose text is "Failed to timeout".
        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            ApiResult.Error(IOException("Failed to ${response.message}"))
        }
    }

    private suspend fun requestFeedback(requestBody: FeedbackBean): ApiResult<String> {
        val response = ApiClient(1).createService().requestFeedback(requestBody)
        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            // The message is appended with no separator, so message "denied" gives "Failed to get
            // feedbackdenied".
            ApiResult.Error(IOException("Failed to get feedback${response.message}"))
        }
    }
}
