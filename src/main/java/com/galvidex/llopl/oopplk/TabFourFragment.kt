/*
 * setupViews gives tv_open_diary its only action: a tap starts PPOTS from the fragment's context.
 */
package com.galvidex.llopl.oopplk

import android.content.Intent
import android.view.View
import com.galvidex.llopl.bbbvbn.BaseFragment
import com.xy.callshow.make.R

/** The fourth tab: the way into the diary calendar. */
class TabFourFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_tab_four

    override fun setupViews() {
        requireView().findViewById<View>(R.id.tv_open_diary).setOnClickListener {
            startActivity(Intent(context, PPOTS::class.java))
        }
    }
}
