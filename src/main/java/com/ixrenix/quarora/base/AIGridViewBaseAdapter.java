/*
 * Feeds a grid view in which each cell stands for a group of AIPhotoValue photos, with optional
 * add and reduce cells placed after the groups. init copies the caller's groups into gridData and
 * appends one placeholder group for each enabled action cell, and notifyDataSetChanged runs init
 * before every refresh. getView picks the cell type by counting back from the end of gridData and
 * then binds a thumbnail, title, count badge and click handlers. The reduce cell toggles
 * isReducing, which changes what a tap on a photo cell reports to the listener, and the add cell
 * turns that mode off.
 */
package com.ixrenix.quarora.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.aiphotolib.R;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.view.SafeClickListener;
import com.ixrenix.quarora.bean.AIPhotoValue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class AIGridViewBaseAdapter<T extends List<AIPhotoValue>> extends BaseAdapter {
    /**
     * The caller's list of groups. The adapter never changes it and only copies it into gridData,
     * so edits made through getData show up after the next notifyDataSetChanged.
     */
    List<T> data;
    Context context;
    int viewResource = R.layout.item_ai_splice_photo_view;
    int addResource = R.drawable.img_grid_add;
    int reduceResource = R.drawable.img_grid_min;
    boolean operatorReduce;
    boolean operatorAdd;
    /**
     * Holds the groups that are actually displayed: every entry of data, then the add placeholder,
     * then the reduce placeholder. getCount, getItem and the position checks in getView all read
     * this list.
     */
    private List<T> gridData = new ArrayList<>();
    /**
     * True while the grid is in reduce mode. In that mode a tap on a photo cell reports
     * onReduceClick and shows the reduce marker instead of opening the item.
     */
    boolean isReducing = false;
    private OnGridItemClickListener onGridItemClickListener;
    private volatile Map<String, Boolean> aliyunQueue = new HashMap<>();
    private Map<ImageView, String> imgMap = new HashMap<>();
    private String token;
    private String tenantCode;

    public AIGridViewBaseAdapter(Context context, List<T> data, boolean operatorAdd, boolean operatorReduce) {
        this.data = data;
        this.context = context;
        this.operatorReduce = operatorReduce;
        this.operatorAdd = operatorAdd;
        init();
        // viewResource still holds its default layout here, so this call keeps that layout until a
        // caller sets another.
        setViewResource(viewResource);
    }

    public AIGridViewBaseAdapter(Context context, List<T> data) {
        this(context, data, false, false);
    }

    GridItem itemAdd = new GridItem() {
        @Override
        public ImageUri getIcon() {
            return new ImageUri();
        }

        @Override
        public String getTitle() {
            return "";
        }
    };

    GridItem itemReduce = new GridItem() {
        @Override
        public ImageUri getIcon() {
            return new ImageUri();
        }

        @Override
        public String getTitle() {
            return "";
        }
    };

    public void setAddEnable(boolean isEnable) {
        this.operatorAdd = isEnable;
        notifyDataSetChanged();
    }

    public void setReduceEnable(boolean isEnable) {
        this.operatorReduce = isEnable;
        // Rebuilds gridData but, unlike setAddEnable, does not call notifyDataSetChanged.
        init();
    }

    /**
     * Rebuilds gridData from data. Each placeholder is a one-element group holding a blank
     * AIPhotoValue, so getItem never returns an empty list for an action cell. With both flags on,
     * three groups give five entries: indexes 0–2 are photos, 3 is add and 4 is reduce.
     */
    public void init() {
        gridData.clear();
        gridData.addAll(data);
        if (operatorAdd) {
            List<AIPhotoValue> list = new ArrayList<>();
            list.add(new AIPhotoValue());
            gridData.add((T) list);
        }
        if (operatorReduce) {
            List<AIPhotoValue> list = new ArrayList<>();
            list.add(new AIPhotoValue());
            gridData.add((T) list);
        }
    }

    public void setViewResource(int viewResource) {
        this.viewResource = viewResource;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding first keeps getCount in step with any change to data or to the flags before
        // the grid asks for views.
        init();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gridData.size();
    }

    @Override
    public T getItem(int position) {
        return gridData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(viewResource, null);
            viewHolder = new ViewHolder();
            initItemView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final T item = getItem(position);

        // Every call binds the view, so a recycled view never keeps a previous item's content.

        if (operatorAdd && operatorReduce) {
            if (position == getCount() - 1) {
                setReduceItem(convertView, viewHolder);
            } else if (position == getCount() - 2) {
                setAddItem(convertView, viewHolder);
            } else {
                setData(position, convertView, viewHolder, item);
            }
        } else if (operatorAdd) {
            if (position == getCount() - 1) {
                setAddItem(convertView, viewHolder);
            } else {
                setData(position, convertView, viewHolder, item);
            }
        } else if (operatorReduce) {
            if (position == getCount() - 1) {
                setReduceItem(convertView, viewHolder);
            } else {
                setData(position, convertView, viewHolder, item);
            }
        } else {
            setData(position, convertView, viewHolder, item);
        }


        return convertView;
    }

    /**
     * Looks up the child views once per inflated layout so that later binds reuse them through the
     * tag.
     */
    public void initItemView(ViewHolder viewHolder, View convertView) {
        viewHolder.icon = convertView.findViewById(R.id.item_grid_icon);
        viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewHolder.icon.setBackgroundResource(R.drawable.selector_rect_stroke_white);
        viewHolder.name = convertView.findViewById(R.id.item_grid_name);
        viewHolder.reduce = convertView.findViewById(R.id.item_grid_reduce);
        viewHolder.tvTip = convertView.findViewById(R.id.tv_tip);
        viewHolder.tvCount = convertView.findViewById(R.id.item_grid_count);
    }

    public void setData(final int position, View convertView, final ViewHolder viewHolder,final T data) {
        // An empty group has no first photo, so nothing is bound for it.
        if (data.isEmpty()) return;
        // The icon and title always come from the group's first photo.
        ImageUri icon = data.get(0).getIcon();
        viewHolder.name.setText(data.get(0).getTitle());
        // T is bounded by List, so this branch runs for every non-empty group.
        if (data instanceof List) {
            viewHolder.tvCount.setVisibility(View.VISIBLE);
            // For cameraType 0 the badge shows the group size, so a group of 4 photos shows "4";
            // any other cameraType shows a fixed label.
            viewHolder.tvCount.setText(data.get(0).cameraType == 0 ? String.valueOf(data.size()) : "拼");
            // Show the finished tip once every photo has a detection result
            Iterator<AIPhotoValue> iterator = data.iterator();
            // The loop moves forward only while each photo has a non-empty detectResult, and it
            // sets the tip only after it has consumed the last photo. With results "a" and "b",
            // the second next leaves hasNext false and the tip is shown. With "a" and an empty
            // result, the loop stops early and the tip is not set.
            while (iterator.hasNext() && !TextUtils.isEmpty(iterator.next().detectResult)) {
                if (!iterator.hasNext()) {
                    // Passing equal position and count makes refreshProgress show the tip without
                    // a fraction.
                    refreshProgress(convertView, 1, 1, "识别完成");
                }
            }
        }
        loadImage(icon, viewHolder.icon);
        if (isReducing) {
            viewHolder.reduce.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    if (onGridItemClickListener != null) onGridItemClickListener.onReduceClick(position, data);
                }
            });
        } else {
            viewHolder.reduce.setVisibility(View.GONE);
            convertView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // token and tenantCode are read when the tap happens, so a later setUserInfo
                    // call affects handlers that are already attached.
                    if (onGridItemClickListener != null) onGridItemClickListener.onItemClickAliYun(position, data, token, tenantCode, PathConstant.IMAGEPATH);
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (onGridItemClickListener != null) onGridItemClickListener.onItemLongClick(position, data);
                    // Returning true consumes the long press, so a plain click does not also fire.
                    return true;
                }
            });
        }
    }

    /**
     * Reloads one cell's thumbnail with both Glide caches skipped, so a repeat load of the same
     * URI reads the source again. If the view is null, it inflates and loads into a fresh item
     * view that it does not return.
     */
    public void refreshImage(final View convetrView, ImageUri uri) {
        ViewHolder viewHolder;
        View theView = convetrView;
        if (theView == null) {
            theView = LayoutInflater.from(context).inflate(viewResource, null);
            viewHolder = new ViewHolder();
            initItemView(viewHolder, theView);
            theView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) theView.getTag();
        }

        ImageView imageView = viewHolder.icon;
        RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_error)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        ImageLoader.INSTANCE.setImageIntoView(uri,
                imageView,
                options,
                context.getDrawable(R.drawable.form_image_pictures_failed));
    }

    /**
     * Shows a progress tip on a cell. The tip becomes visible only when count is above zero. The
     * text is tip followed by position/count, so "T", 2 and 5 give "T2/5"; when position equals
     * count, only the tip is shown. Errors are printed and not rethrown.
     */
    public void refreshProgress(final View convetrView, long position, long count,String tip) {
        ViewHolder viewHolder;
        View theView = convetrView;
        if (theView == null) {
            theView = LayoutInflater.from(context).inflate(viewResource, null);
            viewHolder = new ViewHolder();
            initItemView(viewHolder, theView);
            theView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) theView.getTag();
        }

        try {
            TextView textView = viewHolder.tvTip;
            if (count > 0) {
                textView.setVisibility(View.VISIBLE);
            }
            textView.setText(position != count ? tip + position + "/" + count : tip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImage(ImageUri item, ImageView view) {
        // For cameraType 1 with a remote URL, Glide loads that URL directly. The tag is cleared so
        // that a pending ImageLoader callback from an earlier bind of this recycled view will not
        // match and overwrite the image.
        if (item instanceof AIPhotoValue
                && ((AIPhotoValue) item).cameraType == 1
                && !TextUtils.isEmpty(item.httpUrl)){
          view.setTag(null);
          Glide.with(context).load(item.httpUrl).into(view);
          return;
        }
        view.setImageDrawable(context.getDrawable(com.ixrenix.apaas.widget.R.drawable.form_image_pictures_failed));
        // The tag records which file this view is waiting for, and the success callback compares
        // it before it sets the bitmap.
        view.setTag(item.fileName);
        // A weak reference lets the view be collected while a decode is still running; both
        // callbacks return early if it has been.
        final WeakReference<ImageView> weakImageView = new WeakReference<>(view);
        // The bitmap is decoded at a 100-pixel size, which is enough for a grid thumbnail.
        RequestOptions options = new RequestOptions().override(100).fitCenter();
        ImageLoader.INSTANCE.getImageBitmap(item, options, new CompletionCallback<Bitmap>() {
            @Override
            public void failHandler(Exception e) {
                ImageView imageView = weakImageView.get();
                if (imageView == null) return;
                imageView.setTag(null);
                e.printStackTrace();
            }

            @Override
            public void successHandler(Bitmap result) {
                if (result == null) return;
                ImageView imageView = weakImageView.get();
                if (imageView == null) return;
                // The view may have been rebound to another group while the decode ran, so the
                // bitmap is applied only if the tag still names this file.
                if (imageView.getTag() != null && imageView.getTag().equals(item.fileName)) {
                    imageView.setImageBitmap(result);
                }
            }
        });
    }

    protected class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView tvTip;
        public TextView tvCount;
        public View reduce;
    }

    /**
     * Stored for onItemClickAliYun, which receives both values on each photo-cell tap.
     */
    public void setUserInfo(String token, String tenantCode) {
        this.token = token;
        this.tenantCode = tenantCode;
    }

    /**
     * Returns false for a null context, a finishing activity or, on API 17 and later where
     * isDestroyed exists, a destroyed activity. It returns true for any context that is not an
     * activity.
     */
    private boolean assertContext(Context context) {
        if (null == context) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= 17) {
                return !activity.isDestroyed();
            }
        }
        return true;
    }


    /**
     * Binds the add cell by hiding the badges and the reduce marker and loading addResource
     * through the application context.
     */
    private void setAddItem(View convertView, ViewHolder viewHolder) {
        viewHolder.reduce.setVisibility(View.GONE);
        viewHolder.tvTip.setVisibility(View.INVISIBLE);
        viewHolder.tvCount.setVisibility(View.INVISIBLE);
        viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_error);

        Glide.with(context.getApplicationContext())
                .load(addResource)
                .apply(options)
                .into(viewHolder.icon);

        convertView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // While reduce mode is on, tapping add only leaves that mode and rebinds the grid;
                // onAddClick does not fire.
                if (isReducing) {
                    isReducing = !isReducing;
                    AIGridViewBaseAdapter.this.notifyDataSetChanged();
                    return;
                }
                if (null != onGridItemClickListener)
                    onGridItemClickListener.onAddClick();
            }
        });
        // Clears any long-click handler that this recycled view kept from an earlier photo-cell
        // bind.
        convertView.setOnLongClickListener(null);
    }

    private void setReduceItem(View convertView, ViewHolder viewHolder) {
        RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_error);
        viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context.getApplicationContext())
                .load(reduceResource)
                .apply(options)
                .into(viewHolder.icon);

        viewHolder.reduce.setVisibility(View.GONE);
        viewHolder.tvTip.setVisibility(View.INVISIBLE);
        viewHolder.tvCount.setVisibility(View.INVISIBLE);
        // Clears the title so that a recycled view does not keep a photo group's name.
        viewHolder.name.setText("");
        convertView.setOnLongClickListener(null);
        convertView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Each tap toggles reduce mode, and the rebind shows or hides the reduce marker
                // and swaps the tap handler on every photo cell.
                isReducing = !isReducing;
                AIGridViewBaseAdapter.this.notifyDataSetChanged();
            }
        });
    }


    /**
     * The listener is stored as a raw type, so the callbacks receive groups without a generic
     * check.
     */
    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }

    public interface OnGridItemClickListener<T> {
        void onReduceClick(int position, T data);

        void onAddClick();

        void onItemClick(int position, T data);

        void onItemClickAliYun(int position, T data, String token, String tenantCode, String path);

        void onItemLongClick(int position, T data);
    }

    public interface GridItem {
        ImageUri getIcon();

        String getTitle();
    }

    public boolean isOperatorAdd() {
        return operatorAdd;
    }

    /**
     * Returns the caller's list of groups, not gridData, so the add and reduce placeholders are
     * never included.
     */
    public List<T> getData() {
        return data;
    }
}
