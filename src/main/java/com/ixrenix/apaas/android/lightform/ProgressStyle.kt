/*
 * Each state carries its background, title and close-button colors, which
 * `LightFormProgress.updateStyle` reads. The fields are `var`, so any change is shared app-wide.
 */
package com.ixrenix.apaas.android.lightform

import com.ixrenix.apaas.base.component.util.ColorUtil

enum class ProgressStyle(var bgcolor: Int, var titleColor: Int, var buttonColor: Int) {
    PROGRESS(
        ColorUtil.parseColor("#E5E5E5"),
        ColorUtil.parseColor("#2383FF"),
        ColorUtil.parseColor("#3A3A3A"),
    ),
    SUCCESS(
        ColorUtil.parseColor("#CCF1FF"),
        ColorUtil.parseColor("#2383FF"),
        ColorUtil.parseColor("#2383FF"),
    ),
    FAILURE(
        ColorUtil.parseColor("#FFEEA4"),
        ColorUtil.parseColor("#FE8D5B"),
        ColorUtil.parseColor("#FE8D5B")
    )
}
