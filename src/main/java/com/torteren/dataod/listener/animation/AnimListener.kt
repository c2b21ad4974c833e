/*
 * Declares a single no-argument onStop callback for implementers.
 */
package com.torteren.dataod.listener.animation

interface AnimListener{
    fun onStop()
}
