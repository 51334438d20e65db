package app.di.module

import app.feedback.repository.ContextFactory
import app.feedback.repository.FeedbackRepository
import app.feedback.repository.UpdateStatusUseCase
import com.wwerfg.ggghju.FeedbackViewModel
import com.wwerfg.ggghju.UpdateStatusViewModel
import org.koin.androidx.viewmodel.dsl.viewModel

/**
 * These get() calls resolve from repositoryModule, so both modules must be loaded together.
 */
val viewModelModule = org.koin.dsl.module {
    // Koin's viewModel definitions tie each instance to the Android ViewModel lifecycle, so it
    // survives configuration changes but is not shared process-wide.
    viewModel { FeedbackViewModel(get()) }
    viewModel { UpdateStatusViewModel(get()) }
}

val repositoryModule = org.koin.dsl.module {
    // Each single is created lazily on first request and then reused; ContextFactory takes no
    // dependencies, so it roots the chain.
    single { ContextFactory() }
    single { FeedbackRepository(get()) }
    single { UpdateStatusUseCase(get()) }
}

/**
 * Definitions resolve lazily when requested, so the order of modules in this list does not matter.
 */
val modules = listOf(
    viewModelModule,
    repositoryModule
)
