package com.norrovel.bnngh

import common.dialog.action.OptionHelper

/**
 * 空回调
 */
class NoopAction : OptionHelper.Callback {
    /**
     * Does nothing when invoked.
     */
    override fun onAction() {}
}
