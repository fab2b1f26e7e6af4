/*
 * Replacement for the PushDownAnim library, which no registry serves: the view shrinks a little
 * while it is pressed, and a click goes to the listener.
 */
package com.thekhaeng.pushdownanim

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

class PushDownAnim private constructor(private val view: View) {

    companion object {
        @SuppressLint("ClickableViewAccessibility")
        @JvmStatic
        fun setPushDownAnimTo(view: View): PushDownAnim {
            view.setOnTouchListener { v, event ->
                val scale = if (event.actionMasked == MotionEvent.ACTION_DOWN) 0.97f else 1f
                // Scale jumps at once here; the library animates it.
                v.scaleX = scale
                v.scaleY = scale
                false
            }
            return PushDownAnim(view)
        }
    }

    fun setOnClickListener(listener: View.OnClickListener?): PushDownAnim {
        view.setOnClickListener(listener)
        return this
    }
}
