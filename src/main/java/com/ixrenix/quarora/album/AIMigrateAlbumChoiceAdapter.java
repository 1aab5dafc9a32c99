package com.ixrenix.quarora.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.ImageUriParams;
import com.ixrenix.apaas.photolib.display.ImageViewPagerActivity;
import com.ixrenix.apaas.widget.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter over the album's photo list. Multiple choice shows a checkbox area per cell, while
 * single choice turns a tap on the whole cell into the pick.
 */
public class AIMigrateAlbumChoiceAdapter extends BaseAdapter {

    private AIMigrateAlbumIndexItem album;
    private Context context;
    private OnCheckBoxSelectedListener onCheckBoxSelectedListener;
    private boolean isMultipleChoice = false;

    public AIMigrateAlbumChoiceAdapter(Context context, AIMigrateAlbumIndexItem album, boolean isMultipleChoice) {
        this.context = context;
        this.album = album;
        this.isMultipleChoice = isMultipleChoice;
    }

    public int getCount() {
        return album.getBitList().size();
    }

    public AIMigrateAlbumPhotoItem getItem(int position) {
        return album.getBitList().get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
    }
    class ViewHolder {

        ImageView photoView;
        CheckBox cbSelected;
        LinearLayout cbLayout;

        public void init(View view) {
            this.photoView = (ImageView) view.findViewById(R.id.item_albumselected_photo);
            this.cbSelected = (CheckBox) view.findViewById(R.id.item_albumselected_cb);
            this.cbLayout = (LinearLayout)view.findViewById(R.id.item_albumselected_cblayout);
        }

        /**
         * A recycled cell keeps the listeners of the photo it showed last. They are replaced on
         * every bind so each click sees this item and position.
         */
        public void setValue(View convertView, final AIMigrateAlbumPhotoItem item, final int position) {
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);//centerCrop
            Glide.with(context.getApplicationContext())
                    .load(new File(item.getPath()))
                    .into(photoView);

            // Selected photos get a dark tint.
            updateImageViewShadowLayer(this.photoView,item.isSelect(),false);

            if (isMultipleChoice){
                this.cbSelected.setVisibility(View.VISIBLE);
                this.cbLayout.setVisibility(View.VISIBLE);
                this.cbSelected.setChecked(item.isSelect());
                // The checkbox itself ignores taps, so every toggle goes through cbLayout, where
                // the limit check runs.
                this.cbSelected.setClickable(false);
                this.cbLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener validates first. If it refuses, the checkbox, item and tint
                        // stay as they were. Without a listener there is no limit.
                        boolean isCheck = !cbSelected.isChecked();
                        if (onCheckBoxSelectedListener != null){
                            boolean valid = onCheckBoxSelectedListener.validate(isCheck);
                            if (valid) {
                                onCheckBoxSelectedListener.onSelected(position,isCheck);
                                cbSelected.setChecked(isCheck);
                                item.setSelect(isCheck);
                                updateImageViewShadowLayer(photoView,isCheck,true);
                            }
                        }else{
                            cbSelected.setChecked(isCheck);
                            item.setSelect(isCheck);
                            updateImageViewShadowLayer(photoView,isCheck,false);
                        }
                    }
                });

                // In multiple choice, tapping the photo opens a read-only preview of that one
                // image instead of toggling it.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<ImageUri> imageUriList = new ArrayList<>();
                        ImageUri imageUri = new ImageUri();
                        imageUri.fileName = item.getName();
                        imageUri.localPath = item.getPath();
                        // createtime is the current time in milliseconds as a string, not the
                        // file's time.
                        imageUri.createtime = System.currentTimeMillis() + "";
                        imageUriList.add(imageUri);

                        Intent intent = new Intent();
                        intent.setClass(context, ImageViewPagerActivity.class);
                        intent.putExtra("defaultPosition", 0);
                        intent.putExtra("ReadOnly", true);
                        intent.putExtra("ImageUriParams",new ImageUriParams(imageUriList));
                        context.startActivity(intent);
                    }
                });

            }else{
                this.cbSelected.setVisibility(View.GONE);
                this.cbLayout.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is marked selected before onSelected, so the copy made by the
                        // activity's back() already contains it.
                        item.setSelect(true);
                        if (onCheckBoxSelectedListener != null) {
                            onCheckBoxSelectedListener.onSelected(position,true);
                        }
                    }
                });
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album_choice, null);
            holder = new ViewHolder();

            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setValue(convertView, getItem(position), position);
        return convertView;
    }

    public void setOnCheckBoxSelectedListener(
            OnCheckBoxSelectedListener onCheckBoxSelectedListener) {
        this.onCheckBoxSelectedListener = onCheckBoxSelectedListener;
    }

    /**
     * validate receives the new checked state. onSelected runs only when validate returns true.
     */
    public interface OnCheckBoxSelectedListener {
        void onSelected(int position,boolean isSelect);
        boolean validate(boolean isSelect);
    }


    /**
     * Selected photos get #66000000, which is black at alpha 0x66, about 40%. Unselected photos
     * get a transparent filter.
     */
    private void updateImageViewShadowLayer(ImageView photoView ,boolean isSelect,boolean controlChecked) {
        if(isSelect){
            if (controlChecked){
                photoView.setColorFilter(Color.TRANSPARENT);
            }
            photoView.setColorFilter(Color.parseColor("#66000000"));
        }else{
            photoView.setColorFilter(Color.TRANSPARENT);
        }
    }
}
