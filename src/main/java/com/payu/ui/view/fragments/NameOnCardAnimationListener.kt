package com.payu.ui.view.fragments

import android.view.View
import android.view.animation.Animation

/**
 * Hides the name-on-card row once its fade-out ends, and lets the next fade start.
 */
class NameOnCardAnimationListener(private val host: AddCardFragment) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        // With the row's view gone, only the flag is cleared.
        host.nameOnCardLayout?.visibility = View.GONE
        host.isAnimating = false
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
