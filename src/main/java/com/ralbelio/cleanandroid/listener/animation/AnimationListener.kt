package com.ralbelio.cleanandroid.listener.animation

/**
 * Interface callback dùng để xem animation được load xong chưa
 */
interface AnimationListener {
    /**
     * Called once the animation has finished loading.
     */
    fun onStop()
}
