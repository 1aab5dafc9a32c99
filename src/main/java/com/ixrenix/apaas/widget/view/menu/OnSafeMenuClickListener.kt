/*
 * Wraps a view click so the handler runs and the view then stays unclickable for a debounce
 * period. The period is taken from the first entry of the given list, or is 1000 ms when the list
 * is empty.
 */
package com.ixrenix.apaas.widget.view.menu

import android.os.CountDownTimer
import android.view.View

import com.ixrenix.apaas.utils.SafeParser

/**
 * 菜单选项的点击事件的自定义拓展
 * 在原本的点击事件的基础上，约束一定的时间范围内只能对该按钮进行一次点击操作
 * 避免因为多次点击该按钮，导致逻辑代码（比如网络请求）的重复执行
 */
abstract class OnSafeMenuClickListener(menuItemValue: MutableList<MenuItemValue>) :
    View.OnClickListener {
    private var timer: CountDownTimer? = null

    private var time: Long = 1000
        set(value) {
            field = value
        }

    private var menuItemValue = menuItemValue

    init {
        if (menuItemValue.size != 0) {
            this.time = SafeParser.safeToLong(menuItemValue[0].debounceInterval, 1000);
        }
    }

    override fun onClick(v: View) {
        try {
            onSafeClick(v);
        } catch (e: Exception) {
            e.printStackTrace();
        }
        // Clickability is turned off after the handler, even when the handler threw.
        v.isClickable = false;
        if (this.timer != null) {
            this.timer!!.cancel();
        }
        // 防抖时间结束后恢复可点击
        this.timer = object : CountDownTimer(this.time, this.time) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                v.isClickable = true
            }
        };
        this.timer!!.start()
    }

    abstract fun onSafeClick(v: View)
}
