package app.feedback.repository

import com.data.bean.UpdateStatusBody

/** Asks the server whether a newer version of the app is out. */
class UpdateStatusUseCase(private val repository: FeedbackRepository) {
    suspend operator fun invoke(body: UpdateStatusBody) = repository.getUpdateStatus(body)
}

/** What the repository is made from; it holds nothing of its own yet. */
class ContextFactory
