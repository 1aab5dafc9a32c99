/*
 * Turns a caller's list of photo items into grid cells, with an optional add cell and reduce cell
 * after the photos. The list shown, gridData, is rebuilt from the caller's list by init on every
 * notifyDataSetChanged, so which cell sits at a position depends on the data size and the two
 * operator flags. getView inflates or reuses a cell and sets its loading, tag-chip, shadow,
 * enabled and delete-button state, then binds it as an add, reduce or photo cell by counting from
 * the end. Photos come from a local file through Glide, with an optional watermark, or otherwise
 * through ImageLoader. Clicks go to OnGridItemClickListener, and a long click toggles delete mode,
 * which setShowDelBtn redraws without rebuilding gridData.
 */
package com.ixrenix.apaas.widget.view.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayout;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.photolib.UpLoadInstantlyListener;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.WaterMark;
import com.ixrenix.apaas.photolib.util.WaterMarkAlbumFreeStoreUtil;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.PathConstant;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.bean.PhotoTagsData;
import com.ixrenix.apaas.widget.bean.PhotoViewModelData;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.service.WaterMarkTransformation;
import com.ixrenix.apaas.widget.util.WidgetUtil;
import com.ixrenix.apaas.widget.view.DrawableTextView;
import com.ixrenix.apaas.widget.view.SafeClickListener;
import com.ixrenix.apaas.widget.view.shortvideo.view.LoadingView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * T must implement GridItem; the add and reduce sentinels are cast to T without a check and stored
 * among real items, so code that reads items should tell them apart by position rather than by
 * type.
 */
public class GridViewBaseAdapter<T extends GridViewBaseAdapter.GridItem> extends BaseAdapter {

    /**
     * Layout inflated for every new cell; changing it through setViewResource affects only cells
     * inflated afterwards, not cells already being reused.
     */
    int viewResource = R.layout.item_formview_gridview;
    int addEnableResource = R.drawable.img_grid_add_enable;
    int addUnableResource = R.drawable.img_grid_add_unable;
    int reduceResource = R.drawable.img_grid_min;

    /**
     * The list actually displayed: a copy of data plus the sentinels, and the list that getCount
     * and getItem read; positions in it line up with positions in viewModelData.
     */
    private List<T> gridData = new ArrayList<>();
    /**
     * Tag definitions, matched by key against each view model's tag strings to build the chip row.
     */
    private List<PhotoTagsData> photoTags = new ArrayList<>();
    /**
     * Per-cell view models read by grid position, so entry i must describe the photo at position
     * i.
     */
    private List<PhotoViewModelData> viewModelData = new ArrayList<>();
    private int index = 0;
    /**
     * Only takes effect together with readOnly: a tap on a photo then goes to
     * upLoadInstantlyListener instead of the item-click callback.
     */
    private boolean isOnClickEvent = false;
    /**
     * When true, photo cells hide their image and show a black loading animation; add and reduce
     * cells are unaffected.
     */
    private boolean isStart = false;
    /**
     * The caller's list, kept by reference; init copies it into gridData, so changes to it show
     * only after init runs.
     */
    List<T> data;
    Context context;
    /**
     * When on, the add cell is the last position, or the second-to-last if the reduce cell is also
     * on.
     */
    boolean operatorAdd;//增加
    boolean operatorReduce;//减少
    /**
     * Flipped by the reduce cell; while true, photo cells show their reduce marker and a tap
     * reports onReduceClick instead of opening the item.
     */
    boolean isReducing = false;
    private OnGridItemClickListener onGridItemClickListener;
    /**
     * Delete mode, flipped by a long click on a photo; while on, photo cells get a dark tint and a
     * delete button.
     */
    private boolean isShowDelBtn = false;
    private UpLoadInstantlyListener upLoadInstantlyListener;
    /**
     * Blocks the long-click toggle of delete mode, and with isOnClickEvent reroutes photo taps.
     */
    private boolean readOnly = false;

    public GridViewBaseAdapter(Context context, List<T> data, boolean operatorAdd, boolean operatorReduce) {
        this.data = data;
        this.context = context;
        this.operatorReduce = operatorReduce;
        this.operatorAdd = operatorAdd;
        // init must run before the adapter is attached so that getCount already includes the
        // sentinel cells.
        init();
        setViewResource(viewResource);
    }

    public GridViewBaseAdapter(Context context, List<T> data) {
        this(context, data, false, false);
    }

    /**
     * notifyDataSetChanged is overridden to rerun init, so the add cell is appended or dropped
     * before the redraw.
     */
    public void setAddEnable(boolean isEnable) {
        this.operatorAdd = isEnable;
        notifyDataSetChanged();
    }

    /**
     * Both lists are kept by reference, so later changes the caller makes to them show on the next
     * rebind. The previously held view-model list is cleared before it is replaced by a different one.
     */
    public void setPhotoData(List<PhotoTagsData> photoTags, List<PhotoViewModelData> viewModelData) {
        if (this.viewModelData != viewModelData) this.viewModelData.clear();
        this.photoTags = photoTags;
        this.viewModelData = viewModelData;
    }


    /**
     * The listener is used only by the photo tap handler, and only when readOnly is also true.
     */
    public void setIsOnClickEvent(boolean isEvent, UpLoadInstantlyListener upLoadInstantlyListener) {
        this.isOnClickEvent = isEvent;
        this.upLoadInstantlyListener = upLoadInstantlyListener;
    }


    /**
     * Triggers a full rebuild and rebind so every photo cell switches between loading view and
     * image.
     */
    public void setLoadViewStartOrStop(boolean isStart) {
        this.isStart = isStart;
        notifyDataSetChanged();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Rebuilds gridData but does not notify, so the grid shows the change only at its next redraw.
     */
    public void setReduceEnable(boolean isEnable) {
        this.operatorReduce = isEnable;
        init();
    }

    /**
     * Example: data of 3 items with both flags on gives 5 entries, photos at 0 to 2, add at 3 and
     * reduce at 4; with neither flag on, gridData is a plain copy of data.
     */
    public void init() {
        gridData.clear();
        gridData.addAll(data);
        if (operatorAdd) {
            gridData.add((T) itemAdd);
        }
        if (operatorReduce) {
            gridData.add((T) itemReduce);
        }
    }

    public void setViewResource(int viewResource) {
        this.viewResource = viewResource;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
    @Override
    public void notifyDataSetChanged() {
        // Rebuilding first means any change to the caller's list or to the flags is picked up by
        // every notify.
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
        // Ids are positions, so they do not follow an item that moves.
        return position;
    }


    /**
     * getView中 holder 的view赋值
     * 设置显示添加或减少的图片
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell gets its state from initItemView, while a reused cell gets the same state
        // applied inline below; both paths must change together or new and reused cells will look
        // different.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(viewResource, null);
            holder = new ViewHolder();
            initItemView(holder, convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

            // checkPosition is true only for photo cells, so only photos show the loading
            // animation, which is given the position as its argument.
            if (isStart) {
                if (checkPosition(position, operatorAdd)) {
                    holder.iconNull.setVisibility(View.VISIBLE);
                    holder.icon.setVisibility(View.GONE);
                    holder.loadingView.setVisibility(View.VISIBLE);
                    holder.loadingView.setLoadingViewColor(Color.BLACK);
                    holder.loadingView.startLoading(position);
                } else {
                    holder.iconNull.setVisibility(View.GONE);
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.loadingView.setVisibility(View.GONE);
                    holder.loadingView.stopLoading(true);
                }
            } else {
                holder.iconNull.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.loadingView.setVisibility(View.GONE);
                holder.loadingView.stopLoading(true);
            }
            showPhotoTagView(holder, position, checkPosition(position, operatorAdd));
            updateImageViewShadowLayer(holder.icon, isShowDelBtn && checkPosition(position, operatorAdd));
            holder.itemDelBtn.setVisibility(isShowDelBtn && checkPosition(position, operatorAdd) ? View.VISIBLE : View.GONE);
            // Outside delete mode every cell is enabled with the enabled add icon. In delete mode,
            // isEnable is false only for the last cell while add is on; that cell is disabled with
            // the unable icon unless it is the only cell. Example: 2 photos plus add give count 3,
            // and position 2 is disabled.
            if (isShowDelBtn) {
                if (isEnable(position, operatorAdd)) {
                    convertView.setEnabled(true);
                    setIconToImageView(position, holder, addEnableResource);
                } else {
                    if (getCount() - 1 == 0) {
                        convertView.setEnabled(true);
                        setIconToImageView(position, holder, addEnableResource);
                    } else {
                        convertView.setEnabled(false);
                        setIconToImageView(position, holder, addUnableResource);
                    }
                }
            } else {
                convertView.setEnabled(true);
                setIconToImageView(position, holder, addEnableResource);
            }
            // The button reports the item at this row's position.
            holder.itemDelBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onReduceClick(position, gridData.get(position));
                    }
                }
            });
        }
        // Cells are chosen by counting from the end: with both flags and count 5, position 4 is
        // reduce and 3 is add; with only one flag, the last position is that flag's cell.
        T item = getItem(position);

        if (operatorAdd && operatorReduce) {
            if (position == getCount() - 1) {
                setReduceItem(convertView, holder);
            } else if (position == getCount() - 2) {
                setAddItem(convertView, holder);
            } else {
                setData(position, convertView, holder, item);
            }
        } else if (operatorAdd) {
            if (position == getCount() - 1) {
                setAddItem(convertView, holder);
            } else {
                setData(position, convertView, holder, item);
            }
        } else if (operatorReduce) {
            if (position == getCount() - 1) {
                setReduceItem(convertView, holder);
            } else {
                setData(position, convertView, holder, item);
            }
        } else {
            setData(position, convertView, holder, item);
        }

        return convertView;

    }

    /**
     * A translucent black tint marks photos in delete mode; passing 0 clears the filter so a
     * reused view does not keep the tint.
     */
    private void updateImageViewShadowLayer(ImageView icon, boolean isShow) {
        if (isShow) {
            icon.setColorFilter(Color.parseColor("#66000000"));
        } else {
            icon.setColorFilter(0);
        }
    }

    /**
     * This is true only for photo positions, which come before the add and reduce cells.
     * For example, 3 photos plus add gives count 4, and only position 3 returns false.
     */
    private boolean checkPosition(int position, boolean operatorAdd) {
        // The subtraction uses the operatorAdd argument, but the operatorReduce field.
        return position < getCount() - (operatorAdd ? 1 : 0) - (operatorReduce ? 1 : 0);
    }

    /**
     * False only for the last position while add is on, which is the add cell unless reduce is
     * also on.
     */
    private boolean isEnable(int position, boolean operatorAdd) {
        return !operatorAdd || position != getCount() - 1;
    }

    /**
     * The delete-button listener set here captures the position at inflation; getView installs a
     * new one each time the view is reused, so the reported position follows the current row.
     */
    public void initItemView(ViewHolder holder, View convertView, int position) {
        holder.itemDelBtn = convertView.findViewById(R.id.item_grid_delete);
        holder.flexboxLayout = convertView.findViewById(R.id.item_grid_flexboxLayout);
        holder.icon = convertView.findViewById(R.id.item_grid_icon);
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.icon.setBackgroundResource(R.drawable.selector_rect_stroke_white);
        holder.loadingView = convertView.findViewById(R.id.item_grid_loading_view);
        holder.iconNull = convertView.findViewById(R.id.item_grid_icon_null);
        holder.name = convertView.findViewById(R.id.item_grid_name);
        holder.reduce = convertView.findViewById(R.id.item_grid_reduce);
        if (isStart) {
            if (checkPosition(position, operatorAdd)) {
                holder.iconNull.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.loadingView.setLoadingViewColor(Color.BLACK);
                holder.loadingView.startLoading(position);
            } else {
                holder.iconNull.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.loadingView.setVisibility(View.GONE);
                holder.loadingView.stopLoading(true);
            }
        } else {
            holder.iconNull.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.loadingView.setVisibility(View.GONE);
            holder.loadingView.stopLoading(true);
        }
        showPhotoTagView(holder, position, checkPosition(position, operatorAdd));
        updateImageViewShadowLayer(holder.icon, isShowDelBtn && checkPosition(position, operatorAdd));
        holder.itemDelBtn.setVisibility(isShowDelBtn && checkPosition(position, operatorAdd) ? View.VISIBLE : View.GONE);
        if (isShowDelBtn) {
            if (isEnable(position, operatorAdd)) {
                convertView.setEnabled(true);
                setIconToImageView(position, holder, addEnableResource);
            } else {
                if (getCount() - 1 == 0) {
                    convertView.setEnabled(true);
                    setIconToImageView(position, holder, addEnableResource);
                } else {
                    convertView.setEnabled(false);
                    setIconToImageView(position, holder, addUnableResource);
                }
            }
        } else {
            convertView.setEnabled(true);
            setIconToImageView(position, holder, addEnableResource);
        }

        holder.itemDelBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (onGridItemClickListener != null) {
                    onGridItemClickListener.onReduceClick(position, gridData.get(position));
                }
            }
        });
    }

    private T tempImageUri;

    /**
     * 显示图片标签
     *
     * @param holder
     * @param position
     */
    private void showPhotoTagView(ViewHolder holder, int position, boolean isAddToGrid) {
        // The chip row is hidden when the grid, the view-model list or the tag list is empty.
        // Otherwise the model at this position picks the chips.
        holder.flexboxLayout.setVisibility(View.VISIBLE);
        if (gridData.size() <= 0)
            holder.flexboxLayout.setVisibility(View.GONE);
        else if (viewModelData == null || viewModelData.size() <= 0)
            holder.flexboxLayout.setVisibility(View.GONE);
        else if (photoTags.size() <= 0)
            holder.flexboxLayout.setVisibility(View.GONE);
        else {
            boolean isAdd = false;
            // A position past the end of viewModelData, or a model with null tags, throws here;
            // the catch leaves isAdd false, so the row is hidden instead of the bind failing.
            try {
                PhotoViewModelData model = viewModelData.get(position);
                List<String> tags = model.getTags();
                if (tags.size() == 0) {
                    holder.flexboxLayout.setVisibility(View.GONE);
                    return;
                } else {
                    isAdd = true;
                    // Old chips are removed because the layout may come from a reused cell. Chips
                    // follow photoTags order, one for each matching tag string, so a tag repeated
                    // in the model gives repeated chips.
                    holder.flexboxLayout.removeAllViews();
                    for (PhotoTagsData item : photoTags) {
                        for (String tag : tags) {
                            if (item.getKey().equals(tag)) {
                                DrawableTextView pt = createDrawableTextView(item);
                                holder.flexboxLayout.addView(pt);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // isAddToGrid is false for add and reduce cells, so they never show chips even when a
            // model exists at their position.
            if (!isAdd || !isAddToGrid) {
                holder.flexboxLayout.setVisibility(View.GONE);
            } else {
                holder.flexboxLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A tag with an icon name is drawn as a glyph from the icon font at 20sp; otherwise its
     * translated text is shown at 12sp. If the icon name resolves to no font or no unicode, the
     * chip gets colours and padding but no text.
     */
    private DrawableTextView createDrawableTextView(PhotoTagsData data) {
        DrawableTextView pt = new DrawableTextView(context);
        pt.setGravity(Gravity.CENTER);
        if (TextUtils.isEmpty(data.getIcon())) {
            pt.setText(MultiLanguageKt.translate(data.getText()));
            pt.setTextSize(12f);
        } else {
            Typeface customFont = IconDataManager.INSTANCE.getIconTypeFace(data.getIcon(), context);
            String unicode = IconDataManager.INSTANCE.getIconUnicode(data.getIcon());
            if (customFont != null && unicode != null) {
                pt.setTypeface(customFont);
                pt.setText(unicode);
                pt.setTextSize(20f);
            }
        }
        pt.setTextColor(ColorUtil.parseColor(data.getColor()));
        pt.setBackgroundColor(ColorUtil.parseColor(data.getBgColor()));
        // Four dp of padding on every side, converted to pixels for this context.
        int padding = WidgetUtil.dpToPixel(context, 4);
        ViewCompat.setPaddingRelative(pt, padding, padding, padding, padding);
        return pt;
    }

    private void setIconToImageView(int position, ViewHolder holder, int drawId) {
        // Acts only on the last position and only while add is on, which is where the add icon
        // goes.
        if (position != getCount() - 1 || !operatorAdd) {
            return;
        }
        // Memory and disk caching are skipped, so the drawable is decoded on each bind; a failed
        // load shows ic_error.
        RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_error);
        Glide.with(context.getApplicationContext()).load(drawId)
                .apply(options)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.icon);
    }

    /**
     * Binds title and image, then sets click behaviour according to isReducing at bind time; the
     * listeners capture this position and item, so a change of mode only takes effect after a
     * rebind.
     */
    public void setData(int position, View convertView, ViewHolder holder, T data) {
        ImageUri imageUri = data.getIcon();
        // tempImageUri is overwritten on every bind.
        tempImageUri = data;
        holder.name.setText(data.getTitle());
        loadImage(imageUri, holder.icon);

        if (isReducing) {
            holder.reduce.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onReduceClick(position, data);
                    }
                }
            });
        } else {
            holder.reduce.setVisibility(View.GONE);

            convertView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // Any tap leaves delete mode. The redraw happens on a later layout pass, so
                    // the delete button is still visible when the check below runs, and the tap
                    // that ends delete mode does not also open the item.
                    setShowDelBtn(false);
                    // In read-only mode with click events on, taps go only to the upload listener
                    // and the item callback is skipped.
                    if (readOnly && isOnClickEvent) {
                        if (upLoadInstantlyListener != null) {
                            upLoadInstantlyListener.onClickEvent();
                        }
                    } else {
                        if (onGridItemClickListener != null && (holder.itemDelBtn.getVisibility() == View.GONE)) {
                            onGridItemClickListener.onItemClickAliYun(position, data);
                        }
                    }
                }
            });
            // The long click toggles delete mode only when editable, always reports
            // onItemLongClick, and returns true so no click follows it.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!readOnly) {
                        if (isShowDelBtn) {
                            isShowDelBtn = false;
                        } else {
                            isShowDelBtn = true;
                        }
                        setShowDelBtn(isShowDelBtn);
                    }
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onItemLongClick(position, data);
                    }
                    return true;
                }
            });
        }

    }

    public void setShowDelBtn(boolean isShowDelBtn) {
        this.isShowDelBtn = isShowDelBtn;
        super.notifyDataSetChanged();
    }


    /**
     * The ImageView tag holds the file name now shown; rebinding the same name returns early,
     * which avoids reloading and flicker. The add and reduce cells clear this tag so a later photo
     * bind reloads.
     */
    private void loadImage(final ImageUri imageUri, ImageView icon) {
        if (icon.getTag() != null && icon.getTag().equals(imageUri.fileName)){
            return;
        }
        // A placeholder is set first, and the damage image replaces it for items flagged as
        // damaged, so a cell with a null file name keeps one of these.
        icon.setImageDrawable(context.getDrawable(R.drawable.form_image_pictures_failed));
        if (imageUri.isDamage) {
            icon.setImageDrawable(context.getDrawable(R.drawable.image_damage));
        }
        icon.setTag(imageUri.fileName);
        if (imageUri.fileName == null) {
            return;
        }
        // The view is held weakly so a pending load does not keep a removed view alive.
        final WeakReference<ImageView> weakImageView = new WeakReference<>(icon);

        final RequestOptions options = new RequestOptions().override(DisplayUtil.dp2px(icon.getWidth()), DisplayUtil.dp2px(icon.getHeight()))
                    .fitCenter().skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);

        // Files already under PathConstant.IMAGEPATH go through Glide, with watermark handling;
        // any other file goes through ImageLoader's callback.
        if (isFileExist(imageUri.fileName)) {
            gradleImageByFile(imageUri, options, icon);
        } else {
            ImageLoader.INSTANCE.getImageBitmap(imageUri, options, new CompletionCallback<Bitmap>() {
                @Override
                public void failHandler(Exception e) {
                    ImageView view = weakImageView.get();
                    if (view == null) return;

                    // Clearing the tag on failure lets the next bind of this file try again
                    // instead of hitting the early return.
                    view.setTag(null);
                    e.printStackTrace();
                }

                @Override
                public void successHandler(Bitmap data) {
                    if (data == null) return;

                    ImageView view = weakImageView.get();
                    if (view == null) return;

                    // A reused view may now show a different file; the bitmap is applied only if
                    // the tag still names the requested file, so a late result cannot land on the
                    // wrong cell.
                    if (view.getTag() != null && view.getTag().equals(imageUri.fileName))
                        view.setImageBitmap(data);
                }
            });
        }
    }

    /**
     * 从本地读取的图片
     *
     * @param imageUri
     * @param options
     * @param icon
     */
    private void gradleImageByFile(ImageUri imageUri, RequestOptions options, final ImageView icon) {
        // Loads the local file, uncached, with an optional watermark transformation; a failed load
        // shows the damage image.
        WaterMark waterMark = imageUri.waterMark;
        File imgFile = new File(PathConstant.IMAGEPATH, imageUri.fileName);
        /*
         *  图片水印类型 attached 附加水印 其他正常水印
         */
        if (waterMark != null && "attached".equals(waterMark.waterMarkComposite)) {

            WaterMarkTransformation transformation;
            // Both branches build an empty transformation when the album-free flag is set;
            // otherwise the preview branch also passes the watermark bean and the global and
            // attached flags, and the other branch passes only text, style and position.
            if (waterMark.waterMarkBean != null && waterMark.waterMarkBean.getShowPreview()) {
                //非文字水印
                if (WaterMarkAlbumFreeStoreUtil.Companion.isWaterMarkAlbumFree().get()) {
                    transformation = new WaterMarkTransformation.Builder()
                            .build();
                } else {
                    transformation = new WaterMarkTransformation.Builder()
                            .setWaterStr(waterMark.waterMarkDes)
                            .setGlobal(true)
                            .setAttached(true)
                            .setWaterMarkInfo(waterMark.waterMarkBean)
                            .setWaterMarkEnable(true)
                            .setWaterMarkStyle(waterMark.waterMarkStyle)
                            .setWaterMarkPosition(waterMark.waterMarkPosition)
                            .build();
                }
            } else {
                //文字水印，
                if (WaterMarkAlbumFreeStoreUtil.Companion.isWaterMarkAlbumFree().get()) {
                    transformation = new WaterMarkTransformation.Builder()
                            .build();
                } else {
                    transformation = new WaterMarkTransformation.Builder()
                            .setWaterStr(waterMark.waterMarkDes)
                            .setWaterMarkEnable(true)
                            .setWaterMarkStyle(waterMark.waterMarkStyle)
                            .setWaterMarkPosition(waterMark.waterMarkPosition)
                            .build();
                }
            }
            Context context = icon.getContext();
            Glide.with(context)
                    .load(imgFile).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).apply(options)
                    .apply(RequestOptions.bitmapTransform(transformation))
                    .error(Glide.with(context).load(ApplicationContext.context.getDrawable(R.drawable.image_damage)))
                    .into(icon);
        } else {
            Glide.with(icon.getContext()).load(imgFile).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(options).error(Glide.with(icon.getContext()).load(ApplicationContext.context.getDrawable(R.drawable.image_damage)))
                    .into(icon);

        }

    }

    public interface OnGridItemClickListener<T> {
        /**
         * The View overload defaults to the old no-argument method, so listeners that override
         * only the deprecated form are still called from the add cell.
         */
        default void onAddClick(View anchor) {
            onAddClick();
        }

        @Deprecated
        default void onAddClick() {
        }

        void onReduceClick(int index, T data);

        void onItemClick(int index, T data);

        void onItemClickAliYun(int index, T data);

        void onItemLongClick(int index, T data);
    }

    /**
     * Checks only the file under PathConstant.IMAGEPATH, the same place gradleImageByFile reads
     * from.
     */
    private boolean isFileExist(String fileName) {
        File file = new File(PathConstant.IMAGEPATH, fileName);
        return file.exists();
    }

    /**
     * Clearing the tag makes a later photo bind on this reused view reload its image. While reduce
     * mode is on, a tap on the add cell only leaves reduce mode.
     */
    private void setAddItem(View convertView, ViewHolder holder) {
        holder.reduce.setVisibility(View.GONE);
        holder.name.setText(itemAdd.getTitle());
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.icon.setTag(null);

        holder.icon.setImageDrawable(context.getDrawable(addEnableResource));
        convertView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (isReducing) {
                    isReducing = !isReducing;
                    notifyDataSetChanged();
                } else {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onAddClick(convertView);
                    }
                }
            }
        });
        // Removes any long-click listener left from a photo bind on this reused view.
        convertView.setOnLongClickListener(null);
    }

    /**
     * The reduce icon comes from a resource through Glide with ic_error as fallback; the tag is
     * cleared for the same reuse reason as in setAddItem.
     */
    private void setReduceItem(View convertView, ViewHolder holder) {
        RequestOptions options = new RequestOptions()
                .error(R.drawable.ic_error);
        holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.icon.setTag(null);

        Glide.with(context.getApplicationContext()).load(reduceResource).apply(options).into(holder.icon);

        holder.reduce.setVisibility(View.GONE);
        holder.name.setText(itemReduce.getTitle());
        convertView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Flipping the mode and notifying rebuilds and rebinds every cell, so photo cells
                // pick up the reduce marker and the reduce tap handler.
                isReducing = !isReducing;
                notifyDataSetChanged();
            }
        });
        convertView.setOnLongClickListener(null);
    }

    /**
     * Stored as a raw type, so the callbacks get items typed as Object unless the caller casts.
     */
    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }


    /**
     * Grid items supply only an image reference and a title; setData reads both.
     */
    public interface GridItem {
        ImageUri getIcon();

        String getTitle();
    }

    /**
     * Stored as the cell view's tag when the view is inflated and read back when the view is
     * reused.
     */
    protected class ViewHolder {

        public FlexboxLayout flexboxLayout;
        public ImageView icon;
        public ImageView iconNull;
        public ImageView itemDelBtn;
        public TextView name;
        public View reduce;
        public LoadingView loadingView;
    }

    /**
     * Sentinel for the add cell; only its empty title is read, by setAddItem.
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

    /**
     * Sentinel for the reduce cell; only its empty title is read, by setReduceItem.
     */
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
}
