/*
 * Builds one row of an application list: an icon drawn over a colored tile, a main title, a hidden
 * subtitle and an unread badge. The constructor inflates the layout, caches the child views and
 * fixes the row's position. setData then fills those views from a string array and a color, and
 * wires a click that reports the fixed position to the caller's listener.
 */
package com.ixrenix.quarora.apaas.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.engine.message.ui.UnreadView;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.manager.IconDataManager;

public class ApplicationItemView extends LinearLayout {
    private ImageView iconColor;
    private ImageView titleView ;
    private TextView mainTitle;
    private TextView subTitle;
    private UnreadView unreadView;
    /**
     * Set once in the constructor and never changed by setData, so every click reports this value.
     */
    private int position;

    private Context mContext;

    public ApplicationItemView(Context context, int position) {
        super(context);
        mContext = context;
        this.position = position;
        LayoutInflater.from(context).inflate(R.layout.item_liststyle_application, this, true);
        iconColor = findViewById(R.id.list_icon_color);
        titleView = findViewById(R.id.app_title_img);
        mainTitle = findViewById(R.id.tv_app_title);
        subTitle = findViewById(R.id.tv_app_sub_title);
        unreadView = findViewById(R.id.item_message_notice);
        // The badge starts hidden and is exposed through getUnreadView.
        unreadView.setVisibility(GONE);
    }

    /**
     * data needs at least three entries: icon key at 0, title at 1, subtitle at 2. A shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    public void setData(String[] data, int color, final OnAppItemClickListener itemClickListener) {
        // Looks for a bundled drawable named list_ plus the icon key, so key mail checks
        // list_mail. getIdentifier returns 0 when there is no such drawable.
        int id = getResources().getIdentifier("list_"+data[0],"drawable",getContext().getPackageName());
        if(id!=0){
            titleView.setImageResource(id);
        }else {
            Bitmap bitmap = IconDataManager.INSTANCE.getIcon(getContext(), data[0], Color.WHITE, 18);
            // The icon is matched from the title text only when the manager returned null and the
            // icon key itself is empty.
            if (bitmap == null && TextUtils.isEmpty(data[0])) {
                bitmap = IconDataManager.INSTANCE.autoMatchIcon(getContext(), data[1], Color.WHITE, 18);
            }
            if(bitmap!=null){
                titleView.setImageBitmap(bitmap);
            }else{
                titleView.setImageResource(R.drawable.list_ic_default);
            }
        }

        // The color int is turned into a name suffix. Value 3 finds list_icon_color3, while an
        // ARGB value such as -16776961 usually matches nothing and falls back to the
        // list_icon_color7 tile tinted with that color.
        String colorResource = "list_icon_color" + color;
        int colorId = getResources().getIdentifier(colorResource,"drawable",getContext().getPackageName());
        if(colorId==0){
            iconColor.setImageResource(R.drawable.list_icon_color7);
            iconColor.setColorFilter(color);
        }else {
            iconColor.setImageResource(colorId);
        }


        mainTitle.setText(data[1]);
        subTitle.setText(data[2]);
        // The subtitle text is set but always hidden.
        subTitle.setVisibility(GONE);
        setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                itemClickListener.onItemClick(ApplicationItemView.this.position);
            }
        });

    }

    public UnreadView getUnreadView() {
        return unreadView;
    }

    public interface OnAppItemClickListener {
        void onItemClick(int id);
    }
}
