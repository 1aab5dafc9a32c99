/*
 * Shows a list of GridItem entries as image thumbnails with titles in a GridView, and can add a
 * "+" cell and a "-" cell after them. init() rebuilds the display list from the caller's data plus
 * those cells, and the overridden notifyDataSetChanged runs it before each redraw. getView sends
 * each position either to setData, which loads the thumbnail and wires click, long-click and
 * reduce callbacks, or to the add or reduce cell setup. A long press toggles a delete mode that
 * shows a delete badge on each data cell; this state and the reduce mode live in fields shared by
 * all cells.
 */
package com.ixrenix.quarora.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.SafeClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic over the item type so listener callbacks can hand back the caller's own objects; the two
 * placeholder cells are cast into T.
 */
public class AIPhotoGridViewBaseAdapter<T extends AIPhotoGridViewBaseAdapter.GridItem> extends BaseAdapter{

    private OnGridItemClickListener onGridItemClickListener;

    private ImageUri tempImageUri;

    /*Grid item的布局id*/
    int viewResource = R.layout.item_formview_gridview;

    /*Grid 更多图片可添加icon*/
    int addEnableResource = R.drawable.img_grid_add_enable;

    /*Grid 更多图片不可添加icon*/
    int addUnableResource = R.drawable.img_grid_add_unable;

    /*Grid '-' icon*/
    int reduceResource =R.drawable.img_grid_min;

    /**
     * List that getCount/getItem read: the caller's items, then "+" if operatorAdd, then "-" if
     * operatorReduce.
     */
    private List<T> gridData = new ArrayList<>();

    Context context;
    List<T> data;
    /**
     * Reduce mode, switched by the "-" cell and left by the "+" cell; while on, tapping a data
     * cell reports onReduceClick instead of opening it.
     */
    boolean isReducing = false;

    /** 是否显示删除按钮 **/
    private boolean isShowDelBtn = false;

    /**
     * Whether the trailing "-" and "+" cells are appended; both feed the position arithmetic in
     * getView and the helpers.
     */
    boolean operatorReduce;
    boolean operatorAdd;

    /*是否只读,不可编辑*/
    private boolean readOnly = false;

    /**
     * Goes through the overridden notifyDataSetChanged, so the "+" cell is added or removed before
     * the grid redraws.
     */
    public void setAddEnable(boolean isEnable){
        operatorAdd = isEnable;
        notifyDataSetChanged();
    }

    public void setReduceEnable(boolean isEnable){
        this.operatorReduce = isEnable;
        // Rebuilds the list and notifies, so the grid shows it at once.
        notifyDataSetChanged();
    }

    /**
     * Must run before getCount is read, because positions are only valid against the rebuilt list;
     * "+" is appended before "-", so with both on "+" sits second to last.
     */
    public void init(){
        gridData.clear();
        gridData.addAll(data);
        if (operatorAdd){
            gridData.add((T) itemAdd);
        }
        if (operatorReduce){
            gridData.add((T) itemReduce);
        }
    }

    /**
     * Neither trailing cell is shown.
     */
    public AIPhotoGridViewBaseAdapter(Context context , List<T> data) {
        this(context,data,false,false);
    }

    /**
     * The caller's list is stored as given, so later changes to it appear only after
     * notifyDataSetChanged rebuilds gridData.
     */
    public AIPhotoGridViewBaseAdapter(Context context , List<T> data, boolean operatorAdd, boolean operatorReduce) {
        this.data = data;
        this.context = context;
        this.operatorReduce = operatorReduce;
        this.operatorAdd = operatorAdd;
        init();
        this.setViewResource(viewResource);
    }

    /**设置GV item布局**/
    public void setViewResource(int viewResource){
        this.viewResource = viewResource;
    }

    /**
     * 设置是否只读，不可编辑
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Rebuilds the display list first; setShowDelBtn calls the super method directly to redraw
     * without this rebuild.
     */
    @Override
    public void notifyDataSetChanged() {
        init();
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return gridData.size();
    }

    public T getItem(int position) {
        return gridData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A new view gets its state set in initItemView; a recycled view repeats the same delete-badge
     * and enable steps inline, because it may have last shown a different position.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        final AIPhotoGridViewBaseAdapter<T>.ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(viewResource, null);
            holder = new ViewHolder();
            initItemView(holder,view,position);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

            // Dims and badges every cell except the "+" cell, and only while delete mode is on.
            updateImageViewShadowLayer(holder.icon, isShowDelBtn && checkPosition(position, operatorAdd));
            holder.itemDelBtn.setVisibility(isShowDelBtn && checkPosition(position, operatorAdd) ? View.VISIBLE : View.GONE);

            //判断 加号 Item 是否可用状态
            if(isShowDelBtn){
                if(isEnable(position,operatorAdd)){
                    view.setEnabled(true);
                    setIconToImageView(position, holder,addEnableResource);
                }else{
                    // Example: with only operatorAdd and no data, the count is 1 and position 0 is
                    // "+", so it stays enabled with the enabled icon even in delete mode.
                    if(getCount()-1==0){
                        view.setEnabled(true);
                        setIconToImageView(position, holder,addEnableResource);
                    }else{
                        view.setEnabled(false);
                        setIconToImageView(position, holder,addUnableResource);
                    }
                }
            }else{
                view.setEnabled(true);
                setIconToImageView(position, holder,addEnableResource);
            }

            // 项目 删除
            holder.itemDelBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (onGridItemClickListener != null) {
                        // Rebound on every recycle so the captured position matches the cell; it
                        // passes the item's ImageUri, not the item itself.
                        onGridItemClickListener.onReduceClick(position, getItem(position).getIcon());
                    }
                }
            });
        }

        // Example with both trailing cells and 3 items: the count is 5, position 4 is the "-"
        // cell, 3 is the "+" cell, and 0 to 2 are data.
        T item = getItem(position);
        //判断 更多图片 Item、- Item 步骤
        if(operatorAdd && operatorReduce){
            if (position == getCount() - 1) {
                setReduceItem(view,holder);
            }else if(position == getCount() - 2){
                setAddItem(view,holder);
            }else{
                setData(position,view,holder,item);
            }
        }else{
            if(operatorAdd){
                if (position == getCount() - 1) {
                    setAddItem(view,holder);
                } else {
                    setData(position,view,holder,item);
                }
            }else{
                if(operatorReduce){
                    if (position == getCount() - 1) {
                        setReduceItem(view,holder);
                    } else {
                        setData(position,view,holder,item);
                    }
                }else{
                    setData(position,view,holder,item);
                }
            }
        }
        return view;
    }

    /**
     * Applied as a colour filter, so it darkens the current drawable without replacing it; 0
     * clears the filter.
     */
    private void updateImageViewShadowLayer(ImageView imageView, boolean isDelShow) {
        if (isDelShow) {
            imageView.setColorFilter(Color.parseColor("#66000000"));
        } else {
            imageView.setColorFilter(0);
        }
    }

    /**
     * 验证Item位置，当前Item不是“＋”时返回true
     */
    private boolean checkPosition(int position, boolean operatorAdd) {
        // 如果项目带+号（有-号时在倒数第二个，否则在最后一个）说明，当前Item是＋号
        return !operatorAdd || position != (operatorReduce ? getCount() - 2 : getCount() - 1);
    }

    /** 验证图片添加是否可用 **/
    private boolean isEnable(int position, boolean operatorAdd) {
        // Same test as checkPosition; example with only operatorAdd and 2 items: the count is 3,
        // so position 2 is the "+" cell and returns false.
        return !operatorAdd || position != (operatorReduce ? getCount() - 2 : getCount() - 1);
    }

    /**
     * Only used for freshly inflated views; the holder is then stored as the view's tag for reuse.
     */
    public void initItemView(AIPhotoGridViewBaseAdapter<T>.ViewHolder holder,View view, final int position){
        holder.itemDelBtn = view.findViewById(R.id.item_grid_delete);
        holder.icon = view.findViewById(R.id.item_grid_icon);
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.icon.setBackgroundResource(R.drawable.selector_rect_stroke_white);
        holder.name = view.findViewById(R.id.item_grid_name);
        holder.reduce = view.findViewById(R.id.item_grid_reduce);

        updateImageViewShadowLayer(holder.icon, isShowDelBtn && checkPosition(position, operatorAdd));
        holder.itemDelBtn.setVisibility(isShowDelBtn && checkPosition(position, operatorAdd) ? View.VISIBLE : View.GONE);

        //判断 加号 Item 是否可用状态
        if(isShowDelBtn) {
            if (isEnable(position, operatorAdd)) {
                view.setEnabled(true);
                setIconToImageView(position, holder, addEnableResource);
            } else {
                // A lone "+" cell, with no data and no "-" cell, is kept usable in delete mode.
                if (getCount() - 1 == 0) {
                    view.setEnabled(true);
                    setIconToImageView(position, holder, addEnableResource);
                } else {
                    view.setEnabled(false);
                    setIconToImageView(position, holder, addUnableResource);
                }
            }
        }else{
            view.setEnabled(true);
            setIconToImageView(position, holder,addEnableResource);
        }

        // 项目 删除
        holder.itemDelBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (onGridItemClickListener != null) {
                    onGridItemClickListener.onReduceClick(position, getItem(position).getIcon());
                }
            }
        });
    }

    /** 设置图片添加按钮的图标（仅对最后一个“＋”Item生效） **/
    private void setIconToImageView(int position , AIPhotoGridViewBaseAdapter<T>.ViewHolder holder,int resourceId){
        // Acts only on the last position and only with operatorAdd on; caching is disabled so
        // switching between the enabled and disabled icons always loads the new one.
        if(position == getCount() - 1 && operatorAdd ){
            RequestOptions requestOptions = new RequestOptions().error(R.drawable.ic_error);
            Glide.with(context.getApplicationContext()).load(resourceId).apply(requestOptions).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.icon);
        }
    }

    /**
     * The long-click handler is set only in the normal branch, so delete mode can't be toggled
     * while reduce mode is on.
     */
    public void setData(final int position, View view, AIPhotoGridViewBaseAdapter<T>.ViewHolder holder, final T data) {
        ImageUri uri = data.getIcon();
        tempImageUri = uri;
        holder.name.setText(data.getTitle());
        loadImage(uri, holder.icon);
        // In reduce mode the cell shows its reduce marker and a tap reports the item for removal.
        if (isReducing) {
            holder.reduce.setVisibility(View.VISIBLE);
            view.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onReduceClick(position,data);
                    }
                }
            });
        } else {
            holder.reduce.setVisibility(View.GONE);
            view.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    //点击图片，取消删除状态
                    setShowDelBtn(false);
                    // The notify above only schedules a redraw, so the badge is still visible
                    // here; a tap during delete mode just ends that mode without opening the item.
                    if (onGridItemClickListener != null && holder.itemDelBtn.getVisibility() == View.GONE) {
                        onGridItemClickListener.onItemClickAliYun(position,data);
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //如果是只读状态，则不可以长按删除
                    if (!readOnly) {
                        // Toggles delete mode for the whole grid, not just this cell.
                        if (isShowDelBtn) {
                            isShowDelBtn = false;
                        } else {
                            isShowDelBtn = true;
                        }
                        // A read-only grid skips the toggle, but the long-click callback below
                        // still fires.
                        AIPhotoGridViewBaseAdapter.this.setShowDelBtn(isShowDelBtn);
                    }
                    if(onGridItemClickListener != null){
                        onGridItemClickListener.onItemLongClick(position,data);
                    }
                    // Returning true consumes the press, so no click follows the long click.
                    return true;
                }
            });
        }
    }
    /**
     * Redraws through the base class so gridData is not rebuilt for a pure display change.
     */
    public void setShowDelBtn(boolean isShowDelBtn) {
        this.isShowDelBtn = isShowDelBtn;
        super.notifyDataSetChanged();
    }

    /**
     * The ImageView tag holds the file name being shown or loaded, and is used to skip reloads and
     * to drop late results.
     */
    private void loadImage(final ImageUri imageUri, final ImageView iv) {
        // Rebinding the same file to the same view returns at once and keeps the current image.
        if(iv.getTag() != null && iv.getTag().equals(imageUri.fileName)) return;
        iv.setImageDrawable(context.getDrawable(R.drawable.form_image_pictures_failed));
        // The tag is set before the null check, so a null file name leaves the placeholder and
        // clears the tag.
        iv.setTag(imageUri.fileName);
        if(imageUri.fileName == null) return;
        // The weak reference keeps the pending load from holding the view after its cell is gone.
        WeakReference<ImageView> weakImageView=new WeakReference<ImageView>(iv);
        RequestOptions options = new RequestOptions().override(100).fitCenter();
        ImageLoader.INSTANCE.getImageBitmap(imageUri, options, new CompletionCallback<Bitmap>() {
            @Override
            public void failHandler(Exception e) {
                ImageView imageView = weakImageView.get();
                if(imageView==null) return;
                // Clearing the tag lets the next bind retry this file instead of skipping it.
                imageView.setTag(null);
                e.printStackTrace();
            }

            @Override
            public void successHandler(Bitmap result) {
                if(result == null) return;
                ImageView imageView = weakImageView.get();
                if(imageView==null) return;

                // A recycled view may have been rebound to another file while loading, so only a
                // matching tag takes the bitmap.
                if(imageView.getTag() != null && imageView.getTag().equals(imageUri.fileName))
                    imageView.setImageBitmap(result);
            }
        });
    }

    /**
     * Sets the drawable directly instead of through loadImage, so the "+" icon never depends on a
     * file load.
     */
    private void setAddItem(View view , AIPhotoGridViewBaseAdapter<T>.ViewHolder holder){
        holder.reduce.setVisibility(View.GONE);
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Clearing the tag stops a later setData on this recycled view from wrongly skipping its
        // load.
        holder.icon.setTag(null);
        holder.icon.setImageDrawable(context.getDrawable(addEnableResource));
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A tap while in reduce mode only leaves that mode; the add callback fires only
                // outside it.
                if (isReducing) {
                    isReducing = !isReducing;
                    notifyDataSetChanged();
                } else {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onAddClick(view);
                    }
                }
            }
        });
        // Recycled views may carry a data cell's long-click handler, so it is removed to keep "+"
        // from toggling delete mode.
        view.setOnLongClickListener(null);
    }

    /**
     * Loaded through Glide with an error drawable, unlike the "+" cell, which is set directly.
     */
    private void setReduceItem(View view , AIPhotoGridViewBaseAdapter<T>.ViewHolder holder){
        RequestOptions requestOptions = new RequestOptions().error(R.drawable.ic_error);
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context.getApplicationContext()).load(reduceResource).apply(requestOptions).into(holder.icon);
        holder.reduce.setVisibility(View.GONE);
        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The full notify redraws every data cell with or without its reduce marker.
                isReducing = !isReducing;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 自定义ViewHolder组件
     */
    protected class ViewHolder {
        /**
         * Views looked up once in initItemView and reused on recycle.
         */
        public ImageView itemDelBtn;
        public ImageView icon;
        public TextView name;
        public View reduce;
    }

    /**
     * Placeholder for the "+" cell; getView sends its position to setAddItem, so its empty icon
     * and title are not used for the thumbnail.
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

    /**
     * Only these two values are read: the icon feeds loadImage and callbacks, the title fills the
     * name text.
     */
    public interface GridItem {
        /**
         * Returns the image of GridView item's icon
         * 返回GridView Item的图标
         */
        ImageUri getIcon();

        /**
         * Returns the title of GridView item
         * 返回GridView Item的Title
         */
        String getTitle();
    }

    /**
     * Both onAddClick methods have empty defaults; the adapter only calls the version that
     * receives the tapped view.
     */
    public interface OnGridItemClickListener<T> {
        void onItemClick(int i, T data);

        void onReduceClick(int i, T data);

        /**
         * Never called by this adapter.
         */
        @Deprecated
        default void onAddClick() {
        }

        default void onAddClick(View view) {
        }

        /**
         * 预览item附件功能
         */
        void onItemClickAliYun(int position,T data);

        /**
         * 长按进入可删除状态
         */
        void onItemLongClick(int position,T data);
    }

    /**
     * Raw type, so callbacks get items typed as Object; every call site checks for null, so null
     * turns callbacks off.
     */
    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }
}
