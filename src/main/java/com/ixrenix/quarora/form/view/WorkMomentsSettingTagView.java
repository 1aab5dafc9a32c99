/*
 * A settings row showing a title and an icon that is either a delete or an add glyph according to
 * its TagType; taps on the icon alone are passed to a listener together with the row itself.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.widget.OnSafeClickListener;

public class WorkMomentsSettingTagView extends LinearLayout {

    public interface WorkMomentsSettingTagViewListener {
        void onClickIcon(WorkMomentsSettingTagView tagView);
    }

    public enum TagType {

        ADD,
        DELETE;

        /**
         * Counts up from -1 until the constant matches: ADD gives 0, DELETE 1; null never matches,
         * so the count runs out at the last position, 1.
         */
        public static int indexOf(TagType type) {
            int index = -1;
            for (TagType t : TagType.values()) {
                index += 1;
                if (type == t) {
                    break;
                }
            }
            return index;
        }

        /**
         * Inverse of indexOf for 0 and 1; any other index, negative included, yields null.
         */
        public static TagType get(int index) {
            int searchResult = 0;
            for (TagType tagType : TagType.values()) {
                if (searchResult == index) {
                    return tagType;
                }
                searchResult += 1;
            }
            return null;
        }
    }

    /**
     * The icon image is set only by setTagType, so a new view shows no icon until that is called.
     */
    private TagType tagType = TagType.DELETE;
    private Drawable deleteIcon, addIcon;
    private TextView txtTitle;
    private ImageView imgIcon;
    private WorkMomentsSettingTagViewListener listener;

    public WorkMomentsSettingTagView(Context context) {
        super(context);
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        mLayoutInflater.inflate(R.layout.widget_work_moments_setting_item, this, true);
        // Both icons are loaded once here, so switching type only swaps drawables.
        deleteIcon = context.getResources().getDrawable(R.drawable.work_moments_setting_delete);
        addIcon = context.getResources().getDrawable(R.drawable.work_moments_setting_add);
        txtTitle = findViewById(R.id.work_moments_setting_item_title);
        imgIcon = findViewById(R.id.work_moments_setting_item_icon);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setTagType(TagType type) {
        tagType = type;
        imgIcon.setImageDrawable(getCurrentIcon());
    }

    public void setText(String text) {
        txtTitle.setText(text);
    }

    public void setListener(WorkMomentsSettingTagViewListener listener) {
        this.listener = listener;
        // The handler reads the listener field at tap time, so a later call with null silences
        // taps.
        imgIcon.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                editingAction();
            }
        });
    }

    private void editingAction() {
        if (listener != null) {
            listener.onClickIcon(WorkMomentsSettingTagView.this);
        }
    }

    private Drawable getCurrentIcon() {
        return tagType == TagType.DELETE ? deleteIcon : addIcon;
    }

}
