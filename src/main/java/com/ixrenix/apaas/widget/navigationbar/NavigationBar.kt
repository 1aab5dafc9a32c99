/*
 * A LinearLayout that inflates a navigation bar and exposes its title, its left and right buttons,
 * their extension slots and a center slot. Both constructors do the same setup. They inflate the
 * layout into this view, look up the children, and add click listeners that forward to whatever
 * `listener` holds at click time, so it can be set after construction. The button setters swap
 * what a container shows: they clear the container and add the new child only if it has no parent,
 * so repeated calls just update it in place. Passing a listener directly to a button replaces the
 * forwarding listener, which stops NavigationBarListener callbacks for that button.
 */
package com.ixrenix.apaas.widget.navigationbar

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.quarora_lib.R

class NavigationBar : LinearLayout {
    private var backgroundView: View
    private var leftImageView: ImageView? = null
    private var rightImageView: ImageView? = null
    private var navLeftInst: LinearLayout
    private var navLeftBtn: LinearLayout
    private var navRightBtn: LinearLayout
    private var navTitle: TextView
    private var navLeftExt: LinearLayout
    private var navRightExt: LinearLayout
    private var navCenterContainer: LinearLayout
    var listener: NavigationBarListener? = null
        /**
         * The JvmName keeps the property setter from clashing with the explicit setListener on the
         * JVM. The title and isHiddenRightButton setters are renamed for the same reason.
         */
        @JvmName("setListenerValue") set

    fun setListener(listener: NavigationBarListener?) {
        this.listener = listener
    }
    private var leftTextView: TextView
    private var rightTextView: TextView
    private var navBackArrowImageView: ImageView?
    val leftItem: LeftItem
    val rightItem: RightItem

    var title: String
        get() {
            return navTitle.text.toString()
        }
        /**
         * The text passes through translate before it is stored, so the getter returns the
         * translated text rather than the raw value. If setNavCenterView removed the title, this
         * puts it back in place of the custom view.
         */
        @JvmName("setTitleValue") set(value) {
            navTitle.text = translate(value)
            if (navTitle.parent == null) {
                setNavCenterView(navTitle)
            }
        }

    var isHiddenRightButton: Boolean
        get() {
            return navRightBtn.visibility == GONE
        }
        @JvmName("setHiddenRightButtonValue") set(value) {
            navRightBtn.visibility = if (value) GONE else VISIBLE
        }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setHiddenRightButton(hidden: Boolean) {
        isHiddenRightButton = hidden
    }

    constructor(
        context: Context
    ) : super(context) {
        // The inflate call attaches the layout's children to this bar and must run before any
        // findViewById below.
        LayoutInflater.from(getContext()).inflate(R.layout.navigation_bar, this, true)
        backgroundView = findViewById(R.id.nav_bg)
        navLeftInst = findViewById(R.id.nav_left_instruction)
        navLeftBtn = findViewById(R.id.nav_left_btn)
        // The listener field is read only when a click happens, so a null listener just ignores
        // the click.
        navLeftBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                listener?.onClickLeftButton()

            }
        })
        navRightBtn = findViewById(R.id.nav_right_btn)
        navRightBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                listener?.onClickRightButton()

            }
        })
        navTitle = findViewById(R.id.nav_title)
        navLeftExt = findViewById(R.id.nav_left_ext)
        navRightExt =findViewById(R.id.nav_right_ext)
        navCenterContainer = findViewById(R.id.nav_center)
        leftTextView = findViewById(R.id.nav_left_tv)
        rightTextView = findViewById(R.id.nav_right_tv)
        navBackArrowImageView = findViewById(R.id.nav_back_arrow)
        leftItem = LeftItem(findViewById(R.id.nav_left_item))
        rightItem = RightItem(findViewById(R.id.nav_right_item))
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.navigation_bar, this, true)
        backgroundView = findViewById(R.id.nav_bg)
        navLeftInst = findViewById(R.id.nav_left_instruction)
        navLeftBtn = findViewById(R.id.nav_left_btn)
        navLeftBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                listener?.onClickLeftButton()

            }
        })
        navRightBtn = findViewById(R.id.nav_right_btn)
        navRightBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                listener?.onClickRightButton()
            }
        })

        navTitle = findViewById(R.id.nav_title)
        navLeftExt = findViewById(R.id.nav_left_ext)
        navRightExt = findViewById(R.id.nav_right_ext)
        navCenterContainer = findViewById(R.id.nav_center)

        leftTextView = findViewById(R.id.nav_left_tv)
        rightTextView = findViewById(R.id.nav_right_tv)
        navBackArrowImageView = findViewById(R.id.nav_back_arrow)
        leftItem = LeftItem(findViewById(R.id.nav_left_item))
        rightItem = RightItem(findViewById(R.id.nav_right_item))
    }

    /**
     * Colors both this layout and the separate nav_bg child.
     */
    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
        backgroundView.setBackgroundColor(color)
    }

    /**
     * This replaces everything in the center, including the title view.
     */
    fun setNavCenterView(view: View) {
        navCenterContainer.removeAllViews()
        navCenterContainer.addView(view)
    }


    /**
     * JvmOverloads also creates a Java overload that takes only the view.
     */
    @JvmOverloads
    fun addLeftExtView(view: View, lp: ViewGroup.LayoutParams? = null) {
        if (lp == null) {
            navLeftExt.addView(view)
        } else {
            navLeftExt.addView(view, lp)
        }
    }

    /**
     * This replaces the forwarding listener set in the constructor, so onClickLeftButton no longer
     * fires.
     */
    fun setLeftButton(listener: OnSafeClickListener) {
        navLeftBtn.setOnClickListener(listener)
    }

    /**
     * The ImageView is created once and reused. If it is already attached, only its drawable
     * changes. Otherwise the container is cleared first, which removes the text label and the back
     * arrow.
     */
    fun setLeftButton(drawable: Drawable) {
        if (leftImageView == null) {
            leftImageView = ImageView(getContext())
        }
        leftImageView!!.setImageDrawable(drawable)
        if (leftImageView!!.parent == null) {
            navLeftBtn.removeAllViews()
            navLeftBtn.addView(
                leftImageView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }
    fun setLeftButton(text: String) {
        // An empty string hides the whole left button and leaves the label as it is. Non-empty
        // text hides the back arrow and shows the label, but does not change the visibility of
        // navLeftBtn itself.
        if (text.isEmpty()) {
            navLeftBtn.visibility = GONE
            return
        } else {
            navBackArrowImageView!!.visibility = GONE
            leftTextView.visibility = VISIBLE
        }
        leftTextView.text = text
        if (leftTextView.parent == null) {
            navLeftBtn.removeAllViews()
            navLeftBtn.addView(
                leftTextView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    /**
     * Enabling sets the label to white whatever its color was before. On Android, a later
     * setOnClickListener on navLeftBtn makes it clickable again.
     */
    fun setLeftBtnClickEnable(isEnable: Boolean) {
        if (isEnable) {
            leftTextView.setTextColor(Color.WHITE)
            navLeftBtn.isClickable = true
        } else {
            leftTextView.setTextColor(Color.GRAY)
            navLeftBtn.isClickable = false
        }
    }

    /**
     * Unhides the right button before showing the text.
     */
    fun setRightButton(text: String) {
        isHiddenRightButton = false
        rightTextView.text = text
        if (rightTextView.parent == null) {
            navRightBtn.removeAllViews()
            navRightBtn.addView(rightTextView,ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
        }
    }

    /**
     * Works like the left image setter, but does not change visibility.
     */
    fun setRightButton(drawable: Drawable) {
        if (rightImageView == null) {
            rightImageView = ImageView(getContext())
        }
        rightImageView!!.setImageDrawable(drawable)
        if (rightImageView!!.parent == null) {
            navRightBtn.removeAllViews()
            navRightBtn.addView(
                rightImageView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
    }

    /**
     * Adds the view without changing the button's visibility.
     */
    fun setRightButton(view: View) {
        navRightBtn.removeAllViews()
        navRightBtn.addView(view)
    }

    /**
     * Null clears the container and hides the button. Any other view is shown as the only child.
     */
    fun setRightMenuView(view: View?) {
        navRightBtn.removeAllViews()
        if (view == null) {
            isHiddenRightButton = true
            return
        } else {
            isHiddenRightButton = false
        }
        navRightBtn.addView(view)
    }

    fun setRightButton(listener: OnSafeClickListener) {
        navRightBtn.setOnClickListener(listener)
    }

    /**
     * This also removes the forwarding listener, so onClickRightButton stops firing.
     */
    fun clearRightButtonEvent() {
        navRightBtn.setOnClickListener(null)
    }

    /**
     * Changes only the text label's color, not images or custom views.
     */
    fun setRightButtonColor(color: Int) {
        rightTextView.setTextColor(color)
    }
}
