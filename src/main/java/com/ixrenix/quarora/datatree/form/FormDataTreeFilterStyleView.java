/*
 * Shows a compact data-tree filter field: a text label with the current selection, a selection
 * count in multi-select mode, and a down arrow. Tapping the text or the arrow opens the tree
 * selection screen. Builder gathers the settings, and both the constructor and Builder.viewReuse
 * copy them in with build and then call initView, which inflates the layout only the first time
 * and rebinds the child views each time. Callers push the tree with setNodes and the current
 * selection with setSingleSelectNode or setMultiSelectNodes. gotoDataTreeActivity passes that
 * state, three bundle flags and the select listener to ActivityInnerService.startDataTreeActivity.
 */
package com.ixrenix.quarora.datatree.form;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ThemeColor;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.quarora.ActivityInnerService;
import com.ixrenix.quarora.datatree.bean.Node;
import com.ixrenix.quarora.datatree.listener.OnMultiDelListener;

import java.util.ArrayList;
import java.util.List;

public class FormDataTreeFilterStyleView extends LinearLayout implements FormViewBehavior {

    /**
     * Holds what inflate returned, which with a root and attachToRoot true is this view itself, so
     * on reuse setView searches the same children that were already inflated.
     */
    private View mConentView;

    private boolean multiselectable;
    private boolean searchable;
    private String placeholder;
    private String intermediateselectmode;
    private boolean require;
    private boolean isReadOnly = false;
    private boolean autofillvalue;
    private String datasource;
    private ActivityInnerService.DataTreeSelectListener selectListener;
    private OnMultiDelListener onMultiDelListener;
    private Context mContext;

    private ImageView mIvArrow;
    private TextView mIvCount;
    private TextView mIvText;
    private int count = 0;

    /**
     * Tree handed to the selection screen; it starts empty and setNodes replaces the reference
     * rather than copying the list.
     */
    private List<Node> nodes = new ArrayList<>();
    /**
     * Current selections, passed to the selection screen along with the tree; they change only
     * through the two setters below, which also update the label.
     */
    private Node singleSelectNode;
    private List<Node> multiSelectNodes = new ArrayList<>();

    public FormDataTreeFilterStyleView(Context context, FormDataTreeFilterStyleView.Builder builder) {
        super(context);
        build(builder);
        initView(false);
    }

    private void build(FormDataTreeFilterStyleView.Builder builder) {
        this.mContext = builder.context;
        this.multiselectable = builder.multiselectable;
        this.searchable = builder.searchable;
        this.placeholder = builder.placeholder;
        this.intermediateselectmode = builder.intermediateselectmode;
        this.require = builder.require;
        this.isReadOnly = builder.readonly;
        this.autofillvalue = builder.autofillvalue;
        this.datasource = builder.datasource;
        this.selectListener = builder.selectListener;
        this.onMultiDelListener = builder.onMultiDelListener;
    }

    /**
     * viewReuse is false from the constructor and true from Builder.viewReuse; in the reuse case
     * the layout inflated earlier is kept, so its children are not added a second time.
     */
    private void initView(boolean viewReuse) {
        if (!viewReuse) {
            mConentView = LayoutInflater.from(mContext).inflate(R.layout.layout_datatree_filter_item_view, this, true);
        }

        setView(mConentView);
    }

    private void setView(View contentView) {
        mIvArrow = contentView.findViewById(com.ixrenix.apaas.vm.R.id.iv_arrow);
        mIvCount = contentView.findViewById(R.id.iv_count);
        mIvText = contentView.findViewById(com.ixrenix.apaas.vm.R.id.iv_text);

        //下拉箭头图标
        Bitmap bitmap = IconDataManager.INSTANCE.getIcon(mContext,"chevron-down", ThemeColor.flatLightBlack(), 20);
        mIvArrow.setImageBitmap(bitmap);

        // The count only applies to multi-select; in single-select the label alone carries the
        // choice, and GONE also frees the count's space.
        if (multiselectable) {
            mIvCount.setVisibility(View.VISIBLE);
        } else {
            mIvCount.setVisibility(View.GONE);
        }

        // In read-only mode no tap handlers are attached, but a view first built editable and
        // later reused as read-only keeps its old handlers, which is why gotoDataTreeActivity
        // checks the flag again.
        if (!isReadOnly) {
            mIvArrow.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    gotoDataTreeActivity();
                }
            });

            mIvText.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    gotoDataTreeActivity();
                }
            });
        }
    }

    @Override
    public void setReadonly(boolean isReadOnly) {

    }

    @Override
    public FormViewData<List<Node>> getData() {
        return null;
    }

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    @Override
    public void refresh(FormViewData formViewData) {

    }

    /**
     * Packs multiselectable, searchable and intermediateselectmode into the bundle under those key
     * names and launches the tree screen with the current nodes and selections; nothing opens in
     * read-only mode.
     */
    private void gotoDataTreeActivity() {
        if (!isReadOnly) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("multiselectable",multiselectable);
            bundle.putBoolean("searchable",searchable);
            bundle.putString("intermediateselectmode",intermediateselectmode);
            ActivityInnerService.startDataTreeActivity(mContext, nodes, singleSelectNode, multiSelectNodes, bundle, selectListener);
        }
    }

    /**
     * A null node resets the label to the translated default prompt.
     */
    public void setSingleSelectNode(Node node) {
        this.singleSelectNode = node;
        if (node != null) {
            mIvText.setText(node.getText());
        } else {
            mIvText.setText(MultiLanguageKt.translate("请选择"));
        }
    }

    /**
     * The label shows only the first node's text and the count shows the total in brackets; for
     * example three nodes starting with "Finance" give "Finance" and "(3)". Null or empty resets
     * the label to the translated prompt and clears the count. The list is stored by reference.
     */
    public void setMultiSelectNodes(List<Node> nodes) {
        this.multiSelectNodes = nodes;
        if (nodes != null && nodes.size() > 0) {
            mIvText.setText(nodes.get(0).getText());
            mIvCount.setText("("+nodes.size()+")");
        } else {
            mIvText.setText(MultiLanguageKt.translate("请选择"));
            mIvCount.setText("");
        }
    }

    @Override
    public View getView() {
        return this;
    }

     /**
      * Collects settings before a view exists; each setter returns the builder for chaining, and
      * the context given to its constructor is the one the view inflates with and launches from.
      */
     @SuppressWarnings("unused")
     public static class Builder {

        private Context context;
        private boolean multiselectable;
        private boolean searchable;
        private String placeholder;
        private String intermediateselectmode;
        private boolean require;
        private boolean readonly;
        private boolean autofillvalue;
        private String datasource;
        private ActivityInnerService.DataTreeSelectListener selectListener;
        private OnMultiDelListener onMultiDelListener;

        public FormDataTreeFilterStyleView.Builder setMultiselectable(boolean multiselectable) {
            this.multiselectable = multiselectable;
            return this;
        }

        public FormDataTreeFilterStyleView.Builder setSearchable(boolean searchable) {
            this.searchable = searchable;
            return this;
        }

        public FormDataTreeFilterStyleView.Builder setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public FormDataTreeFilterStyleView.Builder setIntermediateselectmode(String intermediateselectmode) {
            this.intermediateselectmode = intermediateselectmode;
            return this;
        }

        public FormDataTreeFilterStyleView.Builder setRequire(boolean require) {
            this.require = require;
            return this;
        }

        public FormDataTreeFilterStyleView.Builder setReadonly(boolean readonly) {
            this.readonly = readonly;
            return this;
        }

        public FormDataTreeFilterStyleView.Builder setAutofillvalue(boolean autofillvalue) {
            this.autofillvalue = autofillvalue;
            return this;
        }

        public FormDataTreeFilterStyleView.Builder setDatasource(String datasource) {
            this.datasource = datasource;
            return this;
        }

        public FormDataTreeFilterStyleView.Builder setOnMultiDelListener(OnMultiDelListener selectListener) {
            this.onMultiDelListener = selectListener;
            return this;
        }

        public FormDataTreeFilterStyleView.Builder setOnDataTreeSelectListener(ActivityInnerService.DataTreeSelectListener selectListener) {
            this.selectListener = selectListener;
            return this;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public FormDataTreeFilterStyleView create() {
            return new FormDataTreeFilterStyleView(context, this);
        }

        /**
         * Applies this builder's settings to an existing view instead of creating a new one; the
         * view's nodes and selections stay as they were, and a null argument is returned
         * unchanged.
         */
        public FormDataTreeFilterStyleView viewReuse(FormDataTreeFilterStyleView formDataTreeFilterStyleView) {
            if (formDataTreeFilterStyleView != null) {
                formDataTreeFilterStyleView.build(this);
                formDataTreeFilterStyleView.initView(true);
            }
            return formDataTreeFilterStyleView;
        }
    }
}
