/*
 * Shows a title and a content line; tapping the content opens the image list in the photo viewer,
 * or shows a translated "no image" toast when the list is null or empty. Settings come from the
 * nested Builder and are applied once in init. The image list can be replaced later through
 * setImageUris, and it is read again at each tap.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;

import java.util.List;

/**
 * 对应控件：图片浏览
 */
public class ImageBrowseView extends LinearLayout implements FormViewBehavior {

    //标题
    private String title;
    //内容
    private String content;
    //图片列表
    private List<ImageUri> imageUris;
    //控件
    private TextView tpmTitle;
    /**
     * The tappable line; its text comes from the builder and is set once in init.
     */
    private TextView tpmContent;

    private ViewObservable viewObservable;

    public ImageBrowseView(Context context, Builder builder) {
        super(context);
        this.title = builder.title;
        this.content = builder.content;
        this.imageUris = builder.imageUris;
        init();
    }

    private void init(){
        // Inflated with attachToRoot true, so mView is this LinearLayout and the lookups search
        // the inflated children.
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.layout_image_browse,this,true);
        tpmTitle = mView.findViewById(R.id.tpm_title);
        tpmContent = mView.findViewById(R.id.tpm_content);

        tpmTitle.setText(title);
        tpmContent.setText(content);

        tpmContent.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // imageUris is read at tap time, so a list set through setImageUris after
                // construction is the one shown.
                if(imageUris != null && imageUris.size() > 0){
                    QuaroraPhotoService.show(ImageBrowseView.this.getContext(),imageUris,true,0,null);
                }else{
                    Toast.makeText(ImageBrowseView.this.getContext(), MultiLanguageKt.translate(getResources().getString(R.string.imagebrowse_no_image)), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    /**
     * Replaces the list used by later taps; the title and content text are not affected.
     */
    public void setImageUris(List<ImageUri> imageUris) {
        this.imageUris = imageUris;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh(@NonNull FormViewData formViewData) {

    }

    @Override
    public void setReadonly(boolean b) {

    }

    /**
     * title and content are public fields as well as having setters; create() passes the stored
     * context to the view's constructor.
     */
    public static class Builder{
        //标题
        public String title;
        //内容
        public String content;
        //上下文
        private Context context;
        //图片列表
        private List<ImageUri> imageUris;
        public Builder(Context context){
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setImageUris(List<ImageUri> imageUris) {
            this.imageUris = imageUris;
            return this;
        }

        public ImageBrowseView create() {
            return new ImageBrowseView(context,this);
        }
    }

}
