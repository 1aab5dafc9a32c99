/*
 * Shows a single-choice list dialog built from the callback's items, with the callback's index
 * preselected, and reports the picked index back through the same callback. The dialog is skipped
 * when there is at most one item.
 */
package com.ixrenix.apaas.engine.persistence.multilanguage.Internal;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ixrenix.apaas.engine.R;

import java.util.List;

public class MLPopupHelper {

    /**
     * Supplies the items and the preselected index, and receives the chosen index.
     */
    public interface MLCallback {
        List<String> getInitData();
        int getSelectedIndex();
        void onItemSelected(int index);
    }

    public static void constructPopupMenu(final Context activity, String title, final MLCallback callback) {

        final List<String> values = callback.getInitData();
        // With no items nothing is shown and onItemSelected is never called.
        if (values.size() == 0) {
            return;
        }
        // The dialog only appears when there is a real choice to make.
        if (values.size() > 1) {
            int index = callback.getSelectedIndex();
            new MaterialDialog.Builder(activity)
                    .title(title)
                    .titleGravity(GravityEnum.CENTER)
                    .contentColor(Color.BLACK)
                    .backgroundColorRes(R.color.gray)
                    .theme(Theme.LIGHT)
                    .items(values)
                    .itemsColor(Color.BLACK)
                    .itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // The position in values is passed on, so it matches the list that
                            // getInitData returned.
                            callback.onItemSelected(which);
                            return true;
                        }
                    })
                    .positiveText("确定")
                    .negativeText("取消")
                    .show();
        } else {
            // A single item is chosen at once as index 0, without any user interaction.
            callback.onItemSelected(0);
        }
    }
}
