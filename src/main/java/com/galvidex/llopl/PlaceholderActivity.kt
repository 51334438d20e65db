/*
 * An activity with only a layout, activity_placeholder, whose BaseActivity view and data hooks are
 * left empty.
 */
package com.galvidex.llopl

import android.os.Bundle

import com.galvidex.llopl.bbbvbn.BaseActivity
import com.xy.callshow.make.R

class PlaceholderActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_placeholder
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {

    }

}
