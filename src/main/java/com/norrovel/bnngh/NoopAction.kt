/*
 * Implements ClickHelper.Callback with an onAction() that has an empty body.
 */
package com.norrovel.bnngh

import common.base.util.ClickHelper

/**
 * 空回调
 */
class NoopAction : ClickHelper.Callback {
    override fun onAction() {}
}
