/*
 * Shows a placeholder image centred in a LinearLayout. Each constructor adds the image as the
 * first child and gives it the wait drawable. Setting placeholderType swaps the drawable. addItem
 * inserts each view at index 0, so it goes before earlier items and before the image.
 */
package com.ixrenix.apaas.base.component.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixrenix.apaas.base.component.R

class ArrayPlaceholderView : LinearLayout {

    /**
     * The default Loading matches the wait drawable the constructors set, so the setter need not
     * run at construction.
     */
    var placeholderType: PlaceholderType = PlaceholderType.Loading
        set(value) {
            field = value
            imageView.setImageResource(
                if (value == PlaceholderType.Loading) {
                    R.drawable.placeholder_wait
                } else {
                    R.drawable.placeholder_empty
                }
            )
        }

    /**
     * Property initialisers run after the superclass constructor, so context is already set when
     * this image is built.
     */
    private var imageView = ImageView(context)

    constructor(context: Context?) : super(context) {
        gravity = Gravity.CENTER
        imageView.setImageResource(R.drawable.placeholder_wait)
        addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        gravity = Gravity.CENTER
        imageView.setImageResource(R.drawable.placeholder_wait)
        addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        gravity = Gravity.CENTER
        imageView.setImageResource(R.drawable.placeholder_wait)
        addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun addItem(item: View, params: ViewGroup.LayoutParams) {
        addView(item, 0, params)
    }

}
