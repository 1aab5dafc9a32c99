package com.ixrenix.apaas.widget.view.objpicker

import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

/**
 * The animations of a page switch: how the new page comes in and the old one goes out.
 */
interface AnimProvider {
    fun inAnimation(): Animation

    fun outAnimation(): Animation
}

private fun slide(fromX: Float, toX: Float): Animation =
    TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
        Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f).apply { duration = 250 }

/**
 * Going forward: the new page slides in leftwards from the right edge, the old one out to the
 * left.
 */
class LeftInRightOutAnimProvider : AnimProvider {
    override fun inAnimation() = slide(1f, 0f)

    override fun outAnimation() = slide(0f, -1f)
}

/**
 * Going back: the new page slides in rightwards from the left edge, the old one out to the right.
 */
class RightInLeftOutAnimProvider : AnimProvider {
    override fun inAnimation() = slide(-1f, 0f)

    override fun outAnimation() = slide(0f, 1f)
}

object AnimationHelper {
    /**
     * Hides from and shows to, animated when anim is true.
     */
    fun switchViewByAnim(anim: Boolean, provider: AnimProvider, from: View?, to: View?) {
        if (anim) {
            from?.startAnimation(provider.outAnimation())
            to?.startAnimation(provider.inAnimation())
        }
        from?.visibility = View.GONE
        to?.visibility = View.VISIBLE
    }
}
