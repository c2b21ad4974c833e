/*
 * Function object that, when invoked, runs the optional wrapped callback if one is set.
 */
package com.evrelin.data.clean.control

class ExitFullAdsCallback(
    private val callbackDone: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        callbackDone?.invoke()
    }
}
