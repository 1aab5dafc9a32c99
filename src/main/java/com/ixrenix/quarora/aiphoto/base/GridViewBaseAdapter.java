/*
 * Backs a grid of titled images with an adapter whose visible list is the caller's data followed
 * by an optional add cell and an optional remove cell. init rebuilds that list, and
 * notifyDataSetChanged always runs it first, so changes to the flags or the data show up on the
 * next notify. getView chooses for each position between binding a data item through setData and
 * drawing one of the two control cells, and clicks go to the registered OnGridItemClickListener
 * when one is set. The remove cell toggles isReducing, which switches data cells between normal
 * click handling and delete handling. Data images load asynchronously, and a tag on each ImageView
 * decides whether a finished load still belongs to it.
 */
package com.ixrenix.quarora.aiphoto.base;

import android.content.Context;
import android.graphics.Bitmap;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * T must be a GridItem because setData reads an icon and a title from each data element; the two
 * control cells are plain GridItems placed in the same list through a raw cast.
 */
public class GridViewBaseAdapter<T extends GridViewBaseAdapter.GridItem> extends BaseAdapter {
    int viewResource = R.layout.ai_item_formview_gridview;
    int addResource = R.drawable.img_grid_add;
    int reduceResource = R.drawable.img_grid_min;
    /** 用于适配器展示的数据列表 */
    List<T> data;
    /** 用于展示数据列表 */
    private List<T> gridData = new ArrayList<>();
    /** 空间上下文 */
    Context context;
    /** 监听事件 */
    private OnGridItemClickListener onGridItemClickListener;
    /** 是否有编辑功能，是否展示删除图标 */
    boolean operatorReduce;
    boolean operatorAdd;
    /**
     * While true, data cells show their reduce view and send clicks to onReduceClick; the remove
     * cell flips it and the add cell clears it.
     */
    boolean isReducing = false;
    private volatile Map<String,Boolean> aliyunQueue = new HashMap<>();

    public GridViewBaseAdapter(Context context, List<T> data) {
        this(context, data, false,false);
    }

    public GridViewBaseAdapter(Context context, List<T> data, boolean operatorAdd, boolean operatorReduce) {
        this.data = data;
        this.context = context;
        this.operatorReduce = operatorReduce;
        this.operatorAdd = operatorAdd;
        init();
        setViewResource(viewResource);
    }

    /**
     * 是否可以添加图片
     */
    public void setAddEnable(boolean enable) {
        this.operatorAdd = enable;
        notifyDataSetChanged();
    }

    /**
     * 是否可以移除图片
     */
    public void setReduceEnable(boolean enable) {
        this.operatorReduce = enable;
        init();
    }

    /**
     * Rebuilds gridData from data on every call and appends the add cell before the remove cell;
     * getView depends on that order when it treats the last position as remove and the one before
     * it as add.
     */
    public void init() {
        gridData.clear();
        gridData.addAll(data);
        if (operatorAdd) ((List) gridData).add(itemAdd);
        if (operatorReduce) ((List) gridData).add(itemReduce);
    }

    public void setViewResource(int viewResource) {
        this.viewResource = viewResource;
    }

    @Override
    public void notifyDataSetChanged() {
        init();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gridData.size();
    }

    @Override
    public T getItem(int i) {
        return gridData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(viewResource, null);
            holder = new ViewHolder();
            initItemView(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final T data = getItem(position);
        // A view is bound only when position equals the number of children the parent already
        // holds; any other call gets the view back as it was inflated or last bound.
        if (parent.getChildCount() != position) {
            return view;
        }
        // With three data items and both flags on, getCount is 5: position 4 is the remove cell, 3
        // is the add cell and 0 to 2 are data.
        if (operatorAdd && operatorReduce) {
            //当前为可添加，可移除状态的时候，添加一个添加按钮和一个移除按钮
            if (position == getCount() - 1) {
                //成为移除按钮
                setReduceItem(view,holder);
            } else if (position == getCount() - 2) {
                setAddItem(view,holder);
            } else {
                setData(position, view, holder, data);
            }
        } else if (operatorAdd) {
            if (position == getCount() - 1) {
                setAddItem(view,holder);
            } else {
                setData(position, view, holder, data);
            }
        } else if (operatorReduce) {
            if (position == getCount() - 1) {
                setReduceItem(view,holder);
            } else {
                setData(position, view, holder, data);
            }
        } else {
            setData(position, view, holder, data);
        }
        return view;
    }

    public void initItemView(ViewHolder holder, View view) {
        holder.icon = view.findViewById(R.id.item_grid_icon);
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.icon.setBackgroundResource(R.drawable.selector_rect_stroke_white);
        holder.name = view.findViewById(R.id.item_grid_name);
        holder.reduce = view.findViewById(R.id.item_grid_reduce);
    }

    /**
     * 加载数据
     */
    public void setData(final int position, final View v, final ViewHolder holder, final T data) {
        ImageUri imageUri = data.getIcon();
        holder.name.setText(data.getTitle());
        loadImage(imageUri, holder.icon);
        if (isReducing) {
            holder.reduce.setVisibility(View.VISIBLE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onReduceClick(position, data);
                    }
                }
            });
        } else {
            holder.reduce.setVisibility(View.GONE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onItemClickAliYun(position, data);
                    }
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onItemLongClick(position, data);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Loads with both Glide memory and disk caches off, so the file behind the same ImageUri is
     * read again instead of served from cache. A null view gets a newly inflated row that this
     * method does not attach anywhere.
     */
    public void refreshImage(View view, ImageUri imageUri) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(viewResource, null);
            holder = new ViewHolder();
            initItemView(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ImageView imageView = holder.icon;
        RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_error)
                //禁用内存缓存功能
                .skipMemoryCache(true)
                //禁用磁盘缓存功能
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        ImageLoader.INSTANCE.setImageIntoView(imageUri, imageView, options, context.getDrawable(com.ixrenix.apaas.widget.R.drawable.form_image_pictures_failed));
    }

    /**
     * 加载图片
     *
     * @param imageUri  图片
     * @param imageView 控件
     */
    private void loadImage(final ImageUri imageUri, ImageView imageView) {
        // The icon's tag holds the fileName last requested for it, so rebinding the same file
        // skips a second fetch.
        if (imageView.getTag() != null && imageView.getTag().equals(imageUri.fileName)) {
            return;
        }
        // Placeholder and tag are set before the asynchronous request so that a late result for an
        // earlier file can be told apart.
        imageView.setImageDrawable(context.getDrawable(com.ixrenix.apaas.widget.R.drawable.form_image_pictures_failed));
        imageView.setTag(imageUri.fileName);
        // Held weakly so the pending request does not keep a discarded row's ImageView alive.
        final WeakReference<ImageView> weakImageView = new WeakReference<>(imageView);
        RequestOptions options = new RequestOptions().override(100).fitCenter();

        ImageLoader.INSTANCE.getImageBitmap(imageUri, options, new CompletionCallback<Bitmap>() {
            @Override
            public void failHandler(Exception e) {
                final ImageView imageview = weakImageView.get();
                if (imageview == null) return;
                // Clearing the tag lets the next bind of this file retry instead of taking the
                // early return.
                imageview.setTag(null);
                e.printStackTrace();
            }

            @Override
            public void successHandler(Bitmap result) {
                if (result == null) {
                    return;
                }
                ImageView imageview = weakImageView.get();
                if (imageview == null) {
                    return;
                }
                // The row may have been rebound to another file while this load ran; only a
                // matching tag accepts the bitmap.
                if (imageview.getTag() == null
                        || !imageview.getTag().equals(imageUri.fileName)) {
                    return;
                }
                imageview.setImageBitmap(result);
            }
        });
    }

    /**
     * 设置添加按钮
     */
    private void setAddItem(View view, ViewHolder holder) {
        holder.reduce.setVisibility(View.GONE);
        holder.name.setText(itemAdd.getTitle());
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_error);
        Glide.with(context.getApplicationContext()).load(addResource).apply(options).into(holder.icon);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In remove mode the add cell ends that mode and rebinds instead of reporting
                // onAddClick.
                if (isReducing) {
                    isReducing = !isReducing;
                    notifyDataSetChanged();
                } else if (onGridItemClickListener != null) {
                    onGridItemClickListener.onAddClick();
                }
            }
        });
        // Drops a long-click listener that a recycled row may keep from setData.
        view.setOnLongClickListener(null);
    }

    /**
     * Each click flips isReducing and notifies, which rebinds every data cell with the reduce view
     * shown or hidden and the matching click handler.
     */
    private void setReduceItem(View view, ViewHolder holder) {
        RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_error);
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context.getApplicationContext()).load(reduceResource).apply(options).into(holder.icon);
        holder.reduce.setVisibility(View.GONE);
        holder.name.setText(itemReduce.getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isReducing = !isReducing;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * setAddItem reads only the title of this placeholder; the add icon itself comes from
     * addResource.
     */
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

    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }

    protected class ViewHolder {
        public ImageView icon;
        public TextView name;
        public View reduce;
    }

    public interface OnGridItemClickListener<T> {

        void onReduceClick(int position, T data);

        void onAddClick();

        void onItemLongClick(int position, T data);

        void onItemClickAliYun(int position, T data);

    }

    public interface GridItem {
        ImageUri getIcon();

        String getTitle();
    }

}
