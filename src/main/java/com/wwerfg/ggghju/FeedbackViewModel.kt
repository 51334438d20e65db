/*
 * Two view models each run a repository call or a use case in a coroutine on the main dispatcher
 * and publish the outcome as LiveData for the screen to observe.
 */
package com.wwerfg.ggghju

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.feedback.repository.FeedbackRepository
import app.feedback.repository.UpdateStatusUseCase
import com.data.bean.ApiResult
import com.data.bean.FeedbackBean
import com.data.bean.UpdateStatusBody
import com.data.bean.UpdateStatusData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FeedbackViewModel(private val repository: FeedbackRepository) : ViewModel() {
    /** The server's answer to a submit, or the error's message. */
    val feedbackResult = MutableLiveData<String>()

    fun submitFeedback(bean: FeedbackBean) {
        CoroutineScope(Dispatchers.Main).launch {
            // Setting value directly needs the main thread, which Dispatchers.Main gives; an error
            // with no message publishes null.
            feedbackResult.value = when (val result = repository.feedback(bean)) {
                is ApiResult.Success -> result.data
                is ApiResult.Error -> result.exception.message
            }
        }
    }
}

class UpdateStatusViewModel(private val useCase: UpdateStatusUseCase) : ViewModel() {
    val updateStatus = MutableLiveData<ApiResult<UpdateStatusData>>()

    fun checkUpdate(body: UpdateStatusBody) {
        // Publishes the whole ApiResult, so observers handle Success and Error themselves.
        CoroutineScope(Dispatchers.Main).launch { updateStatus.value = useCase(body) }
    }
}
