/*
 * Navigation-style form entry that draws nothing itself and only serves to launch the data tree
 * screen. Settings arrive from Builder through build, either at construction or through
 * Builder.viewReuse, and initView has no work to do. Each setNodes call stores the tree and opens
 * the screen straight away. The launch passes a bundle with scene, multiselectable, searchable and
 * intermediateselectmode, together with the select listener.
 */
package com.ixrenix.quarora.datatree.form;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.quarora.ActivityInnerService;
import com.ixrenix.quarora.datatree.bean.Node;
import com.ixrenix.quarora.datatree.listener.OnMultiDelListener;

import java.util.ArrayList;
import java.util.List;

//表单中的导航形式
public class FormDataTreeNavStyleView extends LinearLayout implements FormViewBehavior {

    private boolean multiselectable;
    private boolean searchable;
    private String placeholder;
    private String intermediateselectmode;
    private boolean require;
    private boolean isReadOnly = false;
    private boolean autofillvalue;
    private String datasource;
    private String title;
    /**
     * Copied into the launch bundle under the "scene" key on every launch; stays null when the
     * builder never set it.
     */
    private String scene;
    private ActivityInnerService.DataTreeSelectListener selectListener;
    private OnMultiDelListener onMultiDelListener;
    private Context mContext;

    private List<Node> nodes = new ArrayList<>();
    /**
     * No method in this class assigns these two after declaration, so every launch passes a null
     * single selection and an empty multi-selection list.
     */
    private Node singleSelectNode;
    private List<Node> multiSelectNodes = new ArrayList<>();

    public FormDataTreeNavStyleView(Context context, FormDataTreeNavStyleView.Builder builder) {
        super(context);
        build(builder);
        initView(false);
    }

    /**
     * Copies every builder field, overwriting previous values when called from viewReuse; the
     * stored nodes are left as last set.
     */
    private void build(FormDataTreeNavStyleView.Builder builder) {
        this.mContext = builder.context;
        this.multiselectable = builder.multiselectable;
        this.searchable = builder.searchable;
        this.placeholder = builder.placeholder;
        this.intermediateselectmode = builder.intermediateselectmode;
        this.require = builder.require;
        this.isReadOnly = builder.readonly;
        this.autofillvalue = builder.autofillvalue;
        this.title = builder.title;
        this.datasource = builder.datasource;
        this.scene = builder.scene;
        this.selectListener = builder.selectListener;
        this.onMultiDelListener = builder.onMultiDelListener;
    }

    private void initView(boolean viewReuse) {

    }

    @Override
    public void setReadonly(boolean isReadOnly) {

    }

    @Override
    public FormViewData<List<Node>> getData() {
        return null;
    }

    @Override
    public void refresh(FormViewData formViewData) {

    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Launching is tied to this setter, so each call opens the screen again. In read-only mode the
     * nodes are still stored but nothing opens.
     */
    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
        gotoDataTreeActivity();
    }

    /**
     * Unlike the filter and picker styles in this package, the bundle here also carries scene; the
     * read-only check is the only thing that stops a launch.
     */
    private void gotoDataTreeActivity() {
        if (!isReadOnly) {
            Bundle bundle = new Bundle();
            bundle.putString("scene",scene);
            bundle.putBoolean("multiselectable",multiselectable);
            bundle.putBoolean("searchable",searchable);
            bundle.putString("intermediateselectmode",intermediateselectmode);
            ActivityInnerService.startDataTreeActivity(mContext, nodes, singleSelectNode, multiSelectNodes, bundle, selectListener);
        }
    }

     /**
      * Collects settings before a view exists; each setter returns the builder for chaining, and
      * create passes the builder's own context to the view.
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
        private String title;
        private String datasource;
        private String scene;
        private ActivityInnerService.DataTreeSelectListener selectListener;
        private OnMultiDelListener onMultiDelListener;

        public FormDataTreeNavStyleView.Builder setMultiselectable(boolean multiselectable) {
            this.multiselectable = multiselectable;
            return this;
        }

        public FormDataTreeNavStyleView.Builder setSearchable(boolean searchable) {
            this.searchable = searchable;
            return this;
        }

        public FormDataTreeNavStyleView.Builder setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public FormDataTreeNavStyleView.Builder setIntermediateselectmode(String intermediateselectmode) {
            this.intermediateselectmode = intermediateselectmode;
            return this;
        }

        public FormDataTreeNavStyleView.Builder setRequire(boolean require) {
            this.require = require;
            return this;
        }

        public FormDataTreeNavStyleView.Builder setReadonly(boolean readonly) {
            this.readonly = readonly;
            return this;
        }

        public FormDataTreeNavStyleView.Builder setAutofillvalue(boolean autofillvalue) {
            this.autofillvalue = autofillvalue;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public FormDataTreeNavStyleView.Builder setDatasource(String datasource) {
            this.datasource = datasource;
            return this;
        }

        public Builder setScene(String scene) {
            this.scene = scene;
            return this;
        }

        public FormDataTreeNavStyleView.Builder setOnMultiDelListener(OnMultiDelListener selectListener) {
            this.onMultiDelListener = selectListener;
            return this;
        }

        public FormDataTreeNavStyleView.Builder setOnDataTreeSelectListener(ActivityInnerService.DataTreeSelectListener selectListener) {
            this.selectListener = selectListener;
            return this;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public FormDataTreeNavStyleView create() {
            return new FormDataTreeNavStyleView(context, this);
        }

        /**
         * Reconfigures an existing view with this builder's settings instead of creating one; this
         * does not launch the screen, and a null argument is returned unchanged.
         */
        public FormDataTreeNavStyleView viewReuse(FormDataTreeNavStyleView formDataTreeNavStyleView) {
            if (formDataTreeNavStyleView != null) {
                formDataTreeNavStyleView.build(this);
                formDataTreeNavStyleView.initView(true);
            }
            return formDataTreeNavStyleView;
        }
    }
}
