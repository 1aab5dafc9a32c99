/*
 * Debounces popup item clicks. The clicked item is matched to an entry of the given list by title,
 * the handler runs, and the item is disabled until that entry's debounce interval (SafeParser
 * fallback argument 1000) has passed.
 */
package com.ixrenix.apaas.widget.view.menu

import android.os.CountDownTimer
import android.view.MenuItem

import androidx.appcompat.widget.PopupMenu

import com.ixrenix.apaas.utils.SafeParser

/**
 * 菜单选项的点击事件的自定义拓展
 * 在原本的点击事件的基础上，约束一定的时间范围内只能对该按钮进行一次点击操作
 * 避免因为多次点击该按钮，导致逻辑代码（比如网络请求）的重复执行
 */
abstract class OnSafeMenuItemClickListener(menuItemValue: MutableList<MenuItemValue>) :
    PopupMenu.OnMenuItemClickListener {
    private var timer: CountDownTimer? = null

    private var time: Long = 1000
        set(value) {
            field = value
        }

    private var menuItemValue = menuItemValue

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // When there are no entries, or no entry's title equals the item title, the handler never
        // runs.
        if (this@OnSafeMenuItemClickListener.menuItemValue.isEmpty()) {
            return false
        }

        val size = this.menuItemValue.size

        for (i in 0 until size) {
            // The first entry with a matching title wins, so with duplicate titles the earliest
            // entry's interval is used, while the handler still gets the clicked item itself.
            if (menuItemValue[i].title == item.title) {
                this.time = SafeParser.safeToLong(menuItemValue[i].debounceInterval, 1000)
                try {
                    onSafeClick(item);
                } catch (e: Exception) {
                    e.printStackTrace();
                }
                // The item is disabled after the handler, even when the handler threw.
                item.setEnabled(false);
                if (this.timer != null) {
                    this.timer!!.cancel();
                }
                // 防抖时间结束后恢复可用
                this.timer = object : CountDownTimer(this.time, this.time) {
                    override fun onTick(millisUntilFinished: Long) {
                    }

                    override fun onFinish() {
                        item.isEnabled = true
                    }
                };
                this.timer!!.start()
                break
            }
        }

        // Every path returns false, reporting the click as not consumed.
        return false
    }

    abstract fun onSafeClick(v: MenuItem)
}
