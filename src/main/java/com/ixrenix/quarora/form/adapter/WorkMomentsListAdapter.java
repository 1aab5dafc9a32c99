/*
 * Binds work-moment posts to RecyclerView rows, taking the item count and each WorkMomentsListBean
 * from a WorkMomentsListCallBack and reporting image, delete, like, collect and like-users taps
 * back to it with the row position. Until setCallBack is called the list has no rows. Grid photos
 * and author avatars go through loadPhoto, which tags each ImageView with the requested URL so a
 * late download lands only on a view still waiting for that URL. The collapsed like-users text is
 * built from the text paint and a width that getLikeWidth computes and caches in mLikeWidth.
 */
package com.ixrenix.quarora.form.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.servicese.storageservice.ImageURI;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.service.ImageMerchant;
import com.ixrenix.quarora.form.model.entity.WorkMomentsListBean;
import com.ixrenix.quarora.form.view.WorkMomentsImageGridView;

public class WorkMomentsListAdapter extends RecyclerView.Adapter<WorkMomentsListAdapter.WorkMomentsListHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private WorkMomentsListCallBack callBack;
    /**
     * -1 means not yet measured; getLikeWidth stores a pixel width here once the icon width is
     * known.
     */
    private int mLikeWidth = -1;

    public WorkMomentsListAdapter(Context context) {
        this.context       = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setCallBack(WorkMomentsListCallBack callBack) {
        this.callBack = callBack;
    }

    public WorkMomentsListCallBack getCallBack() {
        return callBack;
    }

    @Override
    public WorkMomentsListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WorkMomentsListHolder(layoutInflater.inflate(R.layout.widget_work_moments_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final WorkMomentsListHolder holder, final int position) {
        // Without a callback or a bean there is nothing to bind, and the row keeps whatever it
        // showed before.
        if (callBack == null) {
            return;
        }
        final WorkMomentsListBean dataBean = callBack.getDataBean(position);
        if (dataBean == null) {
            return;
        }
        holder.txtUserName.setText(dataBean.getUserName());
        holder.txtContent.setText(dataBean.getWordContent());
        holder.txtPublicDate.setText(dataBean.publishDateFormatString());
        holder.txtTag.setText(dataBean.getDimensionName());
        holder.imgGridView.setVisibility(dataBean.getPhotos().size() > 0 ? View.VISIBLE : View.GONE);
        // A new grid adapter is set on every bind, closing over this row's bean so the grid asks
        // for the current post's photos.
        holder.imgGridView.setAdapter(new WorkMomentsImageGridView.WorkMomentsImageGridViewAdapter() {
            @Override
            public int getTotalCount() {
                return dataBean.getPhotos().size();
            }
            @Override
            public void fetchImage(int position, final ImageView imageView) {
                // An index beyond the photo list fetches nothing.
                if (position < dataBean.getPhotos().size()) {
                    loadPhoto(dataBean.getPhotos().get(position).getImageUri(), imageView);
                }
            }
        });
        holder.imgGridView.setImageClickListener(new WorkMomentsImageGridView.OnImageClickListener() {
            @Override
            public void onImageClick(int imagePosition, View v) {
                // position is the adapter position captured when this row was bound.
                callBack.onClickedImage(position, imagePosition);
            }
        });

        holder.addressContainer.setVisibility(TextUtils.isEmpty(dataBean.getRealAddress()) ? View.GONE : View.VISIBLE);
        holder.txtAddress.setText(dataBean.getRealAddress());
        holder.btnDelete.setVisibility(dataBean.canDelete() ? View.VISIBLE : View.GONE);
        holder.likeUsersContainer.setVisibility(dataBean.getLikeUsers().size() > 0 ? View.VISIBLE : View.GONE);
        // Expanded posts show the full like-users string; collapsed ones pass the text view's
        // paint and the available width so the bean can build a shorter string.
        String likeUsers = dataBean.getIsExpand() ? dataBean.getLikeUsersDisplayString() : dataBean.getLikeUsersUnexpandString(holder.txtLikeUsers.getPaint(), getLikeWidth(holder));
        holder.txtLikeUsers.setText(likeUsers);
        // Only the string "1" counts as liked or collected; null, empty or any other value is
        // false.
        final boolean isLike = !TextUtils.isEmpty(dataBean.getIsLike()) && dataBean.getIsLike().equals("1");
        final boolean isCollect = !TextUtils.isEmpty(dataBean.getIsCollect()) && dataBean.getIsCollect().equals("1");

        holder.btnLike.setSelected(isLike);
        holder.btnCollect.setSelected(isCollect);

        holder.btnDelete.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                callBack.onClickedDeleteButton(position);
            }
        });
        holder.btnLike.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Passes the like state as it was at bind time, not any later change.
                callBack.onClickedLikeButton(position, isLike);
            }
        });
        holder.btnCollect.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                callBack.onClickedCollectButton(position, isCollect);
            }
        });
        holder.txtLikeUsers.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                callBack.onClickedLikeUsers(position);
            }
        });

        // With no header icon, clearing the tag makes any download still pending for this recycled
        // view fail the URL check in loadPhoto, so the default avatar stays.
        if (dataBean.getAuthorInfo().getHeaderIcon() == null) {
            holder.imgAvatar.setTag(null);
            holder.imgAvatar.setImageDrawable(context.getDrawable(R.drawable.bar_avatar_w));
        } else {
            loadPhoto(dataBean.getAuthorInfo().getHeaderIcon().getImageUri(), holder.imgAvatar);
        }
    }

    @Override
    public int getItemCount() {
        return callBack != null ? callBack.getItemCount() : 0;
    }

    private void loadPhoto(ImageUri imageUri, final ImageView imageView) {
        if (imageUri == null || imageView == null) {
            return;
        }
        final String currentUrl = imageUri.httpUrl;
        // The tag is set before the download starts; a later loadPhoto on the same view overwrites
        // it, and that is what the success check compares against.
        imageView.setTag(currentUrl);
        // The failure image serves as the placeholder; failHandler does nothing, so it stays if
        // the download fails.
        imageView.setImageDrawable(context.getDrawable(com.ixrenix.apaas.vm.R.drawable.form_image_pictures_failed));
        // No memory or disk cache, and the result is sized to 100 by 100 pixels.
        RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(100,100);
        ImageMerchant.downloadImage(ImageURI.Companion.from(imageUri.fileName, imageUri.createtime, "", new Size(100,100)), options, new CompletionCallback<Bitmap>() {
            @Override
            public void successHandler(Bitmap bitmap) {
                Log.d("工作圈下载图片", currentUrl + "------" + imageView.getTag());
                // the view may have been recycled for another image meanwhile
                if (currentUrl != null && currentUrl.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
            @Override
            public void failHandler(Exception e) {}
        });
    }

    class WorkMomentsListHolder extends RecyclerView.ViewHolder {
        ImageView imgAvatar;
        TextView txtUserName;
        TextView txtPublicDate;
        TextView txtTag;
        TextView txtContent;
        WorkMomentsImageGridView imgGridView;
        LinearLayout addressContainer;
        TextView txtAddress;
        Button btnDelete;
        ImageButton btnLike;
        ImageButton btnCollect;
        LinearLayout likeUsersContainer;
        TextView txtLikeUsers;
        ImageView imgLikeUsers;
        WorkMomentsListHolder(View itemView) {
            super(itemView);
            imgAvatar          = itemView.findViewById(R.id.work_moments_item_user_avatar);
            txtUserName        = itemView.findViewById(R.id.work_moments_item_user_name);
            txtPublicDate      = itemView.findViewById(R.id.work_moments_item_public_date);
            txtTag             = itemView.findViewById(R.id.work_moments_item_tag);
            txtContent         = itemView.findViewById(R.id.work_moments_item_content);
            imgGridView        = itemView.findViewById(R.id.work_moments_item_grid_image);
            // The avatar is scaled with CENTER_CROP for every row.
            imgAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addressContainer   = itemView.findViewById(R.id.work_moments_item_address_container);
            txtAddress         = itemView.findViewById(R.id.work_moments_item_address);
            btnDelete          = itemView.findViewById(R.id.work_moments_item_delete_button);
            btnLike            = itemView.findViewById(R.id.work_moments_item_like_button);
            btnCollect         = itemView.findViewById(R.id.work_moments_item_collect_button);
            likeUsersContainer = itemView.findViewById(R.id.work_moments_item_like_users_container);
            txtLikeUsers       = itemView.findViewById(R.id.work_moments_item_like_users);
            imgLikeUsers       = itemView.findViewById(R.id.work_moments_item_like_users_icon);

        }
    }

    /**
     * Available width for the like-users text: screen width minus the container's left and right
     * padding minus the icon width. Example: a 1080 px screen, 24 px padding on each side and a 48
     * px icon give 1080 − 24 − 24 − 48 = 984.
     */
    private int getLikeWidth(WorkMomentsListHolder holder) {
        if (mLikeWidth == -1) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int iconWidth = holder.imgLikeUsers.getWidth();
            // Before layout getWidth returns 0, so the declared layout width is used instead; a
            // negative value such as wrap_content becomes 0.
            if (iconWidth <= 0 && holder.imgLikeUsers.getLayoutParams() != null) {
                iconWidth = Math.max(holder.imgLikeUsers.getLayoutParams().width, 0);
            }
            int width = dm.widthPixels - holder.likeUsersContainer.getPaddingRight() - holder.likeUsersContainer.getPaddingLeft() - iconWidth;
            // With no usable icon width the result is returned without caching, so a later bind
            // measures again.
            if (iconWidth <= 0) {
                return width;
            }
            mLikeWidth = width;
        }
        return mLikeWidth;
    }

    /**
     * Supplies the list data and receives taps; every position passed is the adapter position from
     * onBindViewHolder.
     */
    public interface WorkMomentsListCallBack {
        int getItemCount();
        WorkMomentsListBean getDataBean(int position);
        void onClickedImage(int position, int imagePosition);
        void onClickedDeleteButton(int position);
        void onClickedLikeButton(int position, boolean isLike);
        void onClickedCollectButton(int position, boolean isCollect);
        void onClickedLikeUsers(int position);
    }
}
