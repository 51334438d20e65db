/*
 * Function object that turns ring playback on for its fragment.
 */
package com.galvidex.llopl.oeuyud

class EnableFlagAction(private val pppat: RingHomeFragment) : () -> Unit {
    override fun invoke() {
        pppat.playRing(true)
    }
}
