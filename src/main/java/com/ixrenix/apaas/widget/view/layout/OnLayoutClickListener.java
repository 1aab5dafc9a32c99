/*
 * Hears a click on a layout and receives the clicked view.
 */
package com.ixrenix.apaas.widget.view.layout;

import android.view.View;

public interface OnLayoutClickListener {
    void onClick(View view);
}
