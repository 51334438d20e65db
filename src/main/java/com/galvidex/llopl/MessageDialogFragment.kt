/*
 * Shows a dialog with one line of text from a string resource. It inflates dialog_message_layout
 * and fills tvMessage once the view exists.
 */
package com.galvidex.llopl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.xy.callshow.make.R

    class MessageDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_message_layout, container, false)
    }



    /**
     * Read once in onViewCreated, so it must be set before the dialog is shown. A null falls back
     * to R.string.loading_gp1. As a plain field it is lost when the system recreates the fragment,
     * and the fallback text then appears.
     */
    var messageResId: Int? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvMessage = requireView().findViewById<TextView>(R.id.tvMessage)
        tvMessage.text = getString(messageResId ?: R.string.loading_gp1)

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
