/*
 * Pages declare only a layout id and hooks. The layout is inflated without being attached to the
 * container, setupViews runs once the view exists, and onResumeData runs on every resume,
 * including the first one after creation.
 */
package com.galvidex.llopl.bbbvbn

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** The pages' base: inflates [getLayoutId], runs [setupViews] once it exists and [onResumeData] on each resume. */
abstract class BaseFragment : Fragment() {
    abstract fun getLayoutId(): Int

    abstract fun setupViews()

    open fun onResumeData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        onResumeData()
    }
}
