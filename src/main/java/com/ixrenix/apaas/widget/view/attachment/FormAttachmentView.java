/*
 * Form field that shows a title above a FormAttachmentListView of attachments. refresh hands
 * non-empty data to the list and reports the height change to the optional ViewObservable, while
 * empty data hides the whole field. getData reads back from the list. The list is looked up in
 * initContentView, so getData and refresh need that to have run first.
 */
package com.ixrenix.apaas.widget.view.attachment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.FormBaseViewGroup;

import java.util.List;

public class FormAttachmentView extends FormBaseViewGroup implements FormViewBehavior<List<AttachmentValue>> {
    private FormAttachmentListView listview;
    private ViewObservable viewObservable = null;


    public FormAttachmentView(Context context, String elementType) {
        super(context, elementType, 1);
    }

    public FormAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null or empty title is shown as empty text.
     */
    public void setTitle(String str) {
        this.titleView.setTitle(TextUtils.isEmpty(str) ? "" : str);
    }

    public void setRequire(boolean required) {
        this.titleView.setRequire(required);

        if(viewObservable != null){
            viewObservable.onViewHeightChange();
        }
    }

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }


    @Override
    public FormViewData<List<AttachmentValue>> getData() {
        return listview.getData();
    }

    @Override
    public void refresh(FormViewData<List<AttachmentValue>> inputData) {
        // getValue must be non-null. On an empty list the field is hidden without refreshing the
        // list, which keeps its previous rows, and no height change is reported.
        if(inputData.getValue().size() > 0){
            setVisibility(VISIBLE);
            listview.refresh(inputData);
            if(viewObservable != null){
                viewObservable.onViewHeightChange();
            }
        }else {
            setVisibility(GONE);
        }

    }
    @Override
    public void setReadonly(boolean enable) {

    }

    @Override
    protected View initContentView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_attachment_view, this, false);
        listview = contentView.findViewById(R.id.formview_attachment_list);
        return contentView;
    }

    @Override
    public View getView() {
        return this;
    }
}
