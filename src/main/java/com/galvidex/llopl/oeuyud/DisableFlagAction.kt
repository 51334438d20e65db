/*
 * Function object that turns ring playback off on its fragment.
 */
package com.galvidex.llopl.oeuyud

class DisableFlagAction(private val pppat: RingHomeFragment) : () -> Unit {
    override fun invoke() {
        pppat.playRing(false)
    }
}
