/*
 * Binds CostBean rows into a list-item layout. For each row it splits the icon setting into a name
 * and either a palette index or a parsed color. It then takes the icon from a bundled drawable,
 * the icon manager, a title-based match or a default, and picks a background drawable or tints a
 * fallback one. The data list is held by reference and read on every bind, so its owner must
 * change it and then notify. Clicks go to one ItemClickListener with the bean kept in the row's
 * tag.
 */
package com.ixrenix.quarora.form.costmanager.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.quarora.form.costmanager.bean.CostBean;

import java.util.ArrayList;
import java.util.List;

public class ExpenseManageAdapter extends RecyclerView.Adapter<ExpenseManageAdapter.ViewHolder> {
    /**
     * Shared with the caller's list; the adapter never copies or edits it.
     */
    public List<CostBean> mDatas;
    private Context mContext;
    private ItemClickListener itemClickListener;

    public ExpenseManageAdapter(Context mContext, List<CostBean> mDatas) {
        this.mDatas = mDatas;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_liststyle_application_expense, parent, false);
        return new ExpenseManageAdapter.ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconColor;
        ImageView titleView;
        TextView mainTitle;
        TextView subTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            iconColor = itemView.findViewById(R.id.list_icon_color);
            titleView = itemView.findViewById(R.id.app_title_img);
            mainTitle = itemView.findViewById(R.id.tv_app_title);
            subTitle = itemView.findViewById(R.id.tv_app_sub_title);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void itemClick(CostBean node);
    }

    /**
     * 解析图标配置，优先使用配置中的颜色，否则按位置取默认颜色
     * @param icon 图标配置，格式为 图标名,颜色
     * @param position 列表位置
     * @return 图标名与背景色
     */
    private List<String> parseIconStr(String icon, int position) {
        // Examples: "clothes" at position 9 gives ["clothes", "2"] (9 % 7), and "" gives ["",
        // position % 7]. ",," splits to no parts and also takes the index branch. "clothes,X"
        // gives "clothes" and ColorUtil.parseColor("X"), and any parts after the second are
        // ignored. The index stays 0 when mDatas is null or empty.
        List<String> iconInfo = new ArrayList<>();
        String iconName = "";
        int bgColor = 0;
        String[] split = icon.split(",");
        if (split.length == 1 || split.length == 0) {
            iconName = icon.replaceAll(",","");
            if (mDatas != null && mDatas.size() != 0) {
                bgColor = position%7;
            }
        } else {
            iconName = split[0];
            bgColor = ColorUtil.parseColor(split[1]);
        }
        iconInfo.add(iconName);
        // The color goes back as a decimal string, which onBindViewHolder turns into an int again.
        iconInfo.add(String.valueOf(bgColor));
        return iconInfo;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        if (mDatas != null && mDatas.size() > 0) {
            CostBean costBean = mDatas.get(position);
            // The tag is reset on each bind, so a recycled row's click reports the bean it now
            // shows.
            holder.itemView.setTag(costBean);
            String resIcon = costBean.getResIcon()==null?"":costBean.getResIcon();
            List<String> iconInfos = parseIconStr(resIcon,position); //clothes,0
            String resId = iconInfos.get(0);
            int checkColor = SafeParser.safeToInt(iconInfos.get(1));
            if (resId != null && resId.contains(",")) {
                resId = resId.substring(0, resId.indexOf(","));
            }
            String title = MultiLanguageKt.translate(costBean.getTitle());
            String subTitle = costBean.getDescription()==null?"":MultiLanguageKt.translate(costBean.getDescription());
            //使用自带的图片
            int id = mContext.getResources().getIdentifier("list_" + resId, "drawable", mContext.getPackageName()); //clothes 自带图片
            if (id != 0) {
                holder.titleView.setImageResource(id);
            } else {
                Bitmap bitmap = IconDataManager.INSTANCE.getIcon(mContext, resId, Color.WHITE, 18);
                // Title-based matching runs only when no icon name was given; a named icon that
                // the manager cannot supply goes straight to the default.
                if (bitmap == null && TextUtils.isEmpty(resId)) {
                    bitmap = IconDataManager.INSTANCE.autoMatchIcon(mContext, title, Color.WHITE, 18);
                }
                if (bitmap == null) {
                    holder.titleView.setImageResource(R.drawable.list_ic_default);
                } else {
                    holder.titleView.setImageBitmap(bitmap);
                }
            }
            //设置颜色
            String iconColorName = "list_icon_color" + checkColor;
            // An index such as 2 looks for "list_icon_color2". When no drawable has that name, as
            // can happen with a parsed color value, list_icon_color7 is used instead, tinted with
            // checkColor.
            int iconColorId = mContext.getResources().getIdentifier(holder.iconColor != null ? iconColorName : "", "drawable", mContext.getPackageName());
            if (iconColorId == 0) {
                holder.iconColor.setImageResource(R.drawable.list_icon_color7);
                holder.iconColor.setColorFilter(checkColor);
            } else {
                holder.iconColor.setImageResource(iconColorId);
            }
            //处理大文字小文字
            holder.mainTitle.setText(title);
            holder.subTitle.setText(subTitle);
            // The subtitle text is filled in, but the view is hidden for every row.
            holder.subTitle.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The bean comes from the tag, not from the bound position.
                    itemClickListener.itemClick((CostBean) v.getTag());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mDatas != null ? mDatas.size() : 0;
    }
}
