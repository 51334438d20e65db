package com.app.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModel

/** A screen with a view model: [createViewModel] before the views, [observeData] after them. */
abstract class BaseActivity<VM : ViewModel> : com.galvidex.llopl.bbbvbn.BaseActivity() {
    lateinit var viewModel: VM

    abstract fun createViewModel(): VM

    abstract fun observeData()

    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = createViewModel()
        super.onCreate(savedInstanceState)
        observeData()
    }
}
