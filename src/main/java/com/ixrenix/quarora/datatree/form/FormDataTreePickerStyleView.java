/*
 * Form field for picking nodes from a data tree, built on FormBaseViewGroup, which supplies the
 * title, required marker and error line used here. Single-select shows the chosen node's text with
 * a down arrow, while multi-select shows a button plus a flow of removable tags. Builder settings
 * go through build, where title and placeholder are translated, and init then binds the children,
 * picks the widgets for the mode and applies read-only. Tapping the text, arrow or button launches
 * the tree screen with the stored nodes and selections; deleting a tag edits the selection list
 * and redraws the tags.
 */
package com.ixrenix.quarora.datatree.form;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ThemeColor;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.view.FormBaseViewGroup;
import com.ixrenix.quarora.ActivityInnerService;
import com.ixrenix.quarora.datatree.bean.Node;
import com.ixrenix.quarora.datatree.listener.OnMultiDelListener;
import com.ixrenix.apaas.widget.view.memberpicker.tag.FlowLayout;
import com.ixrenix.apaas.widget.view.memberpicker.tag.TagAdapter;
import com.ixrenix.apaas.widget.view.memberpicker.tag.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class FormDataTreePickerStyleView extends FormBaseViewGroup implements FormViewBehavior {

    private View mConentView;

    private boolean multiselectable;
    private boolean searchable;
    private String placeholder;
    private String intermediateselectmode;
    private boolean require;
    private boolean autofillvalue;
    private String datasource;
    private String title;
    private ViewObservable viewObservable;
    private ActivityInnerService.DataTreeSelectListener selectListener;
    private OnMultiDelListener onMultiDelListener;
    private Context mContext;

    private ImageView mIvArrow;
    private Button mIvButton;
    private TextView mIvText;
    private TextView mIvCount;
    private TextView mTvError;
    private TagFlowLayout tagFlowLayout;
    private boolean isJump = false;

    private List<Node> nodes = new ArrayList<>();
    private Node singleSelectNode;
    private List<Node> multiSelectNodes = new ArrayList<>();

    public FormDataTreePickerStyleView(Context context, FormDataTreePickerStyleView.Builder builder) {
        // The base class receives "plain" and 1 for multi-select or 0 otherwise; this is fixed at
        // construction, so viewReuse cannot change it.
        super(context, "plain", Integer.valueOf(builder.multiselectable ? 1 : 0));
        build(builder);
        init(false);
    }

    private void build(FormDataTreePickerStyleView.Builder builder) {
        this.mContext = builder.context;
        this.multiselectable = builder.multiselectable;
        this.searchable = builder.searchable;
        // A null or empty placeholder becomes "", which init and setSingleSelectNode treat as no
        // placeholder and replace with the default prompt.
        this.placeholder = TextUtils.isEmpty(builder.placeholder) ? "" : MultiLanguageKt.translate(builder.placeholder);
        this.intermediateselectmode = builder.intermediateselectmode;
        this.require = builder.require;
        // Read-only state lives in the base class through setReadOnly and is read back everywhere
        // here with isReadOnly.
        this.setReadOnly(builder.readonly);
        this.autofillvalue = builder.autofillvalue;
        this.title = TextUtils.isEmpty(builder.title) ? "" : MultiLanguageKt.translate(builder.title);
        this.datasource = builder.datasource;
        this.viewObservable = builder.viewObservable;
        this.selectListener = builder.selectListener;
        this.onMultiDelListener = builder.onMultiDelListener;
    }

    @Override
    protected View initContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_datatree_picker_item_view, this, false);
    }

    @Override
    public void setReadonly(boolean isReadOnly) {
        // The interface method setReadonly forwards to the base class setReadOnly; it does not
        // redo the visibility choices made in init, though tap and delete handlers check the new
        // state.
        setReadOnly(isReadOnly);
    }

    @Override
    public void setRequired(boolean require) {
        // Keeps the field and the title's required marker in step; init calls this so the marker
        // matches the builder.
        this.require = require;
        titleView.setRequire(require);
    }

    @Override
    public void refreshViewAfterValidate(boolean flag, String desc) {
        if (flag) {//合法的情况下, 错误信息不显示
            errorTextView.setVisibility(View.GONE);
            errorLineView.setVisibility(View.GONE);
        } else {
            errorTextView.setVisibility(View.VISIBLE);
            errorLineView.setVisibility(View.VISIBLE);
            errorTextView.setText(desc);
        }
        if (viewObservable != null) {
            viewObservable.onViewHeightChange();
        }
    }

    /**
     * On reuse nothing below reruns, so widget visibility, title and required marker keep the
     * state from the first init, while build still updates the fields that later calls read.
     */
    private void init(boolean viewReuse) {
        if (viewReuse) {
            return;
        }

        mTvError = findViewById(com.ixrenix.apaas.vm.R.id.tv_require_content);
        mIvArrow = findViewById(com.ixrenix.apaas.vm.R.id.iv_arrow);
        mIvCount = findViewById(R.id.iv_count);
        mIvButton = findViewById(com.ixrenix.apaas.vm.R.id.iv_button);
        tagFlowLayout = findViewById(com.ixrenix.apaas.vm.R.id.tagFlowLayout);
        mIvText = findViewById(com.ixrenix.apaas.vm.R.id.iv_text);

        //下拉箭头图标
        Bitmap bitmap = IconDataManager.INSTANCE.getIcon(mContext,"chevron-down", ThemeColor.flatLightBlack(), 20);
        mIvArrow.setImageBitmap(bitmap);

        // Editable fields start with the placeholder, or the default prompt when there is none;
        // read-only fields start blank.
        if (!isReadOnly()) {
            if (TextUtils.isEmpty(placeholder)) {
                mIvText.setText("请选择");
            } else {
                mIvText.setText(placeholder);
            }
        } else {
            mIvText.setText("");
        }

        // Multi-select is driven by the button and tags, single-select by the text and arrow.
        // Listeners are attached regardless of read-only, so gotoDataTreeActivity checks the flag
        // at tap time.
        if (multiselectable) {
            mIvText.setVisibility(View.GONE);
            mIvArrow.setVisibility(View.GONE);
            mIvButton.setVisibility(View.VISIBLE);
            tagFlowLayout.setVisibility(View.VISIBLE);

            mIvButton.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    gotoDataTreeActivity();
                }
            });
        } else {
            mIvText.setVisibility(View.VISIBLE);
            mIvArrow.setVisibility(View.VISIBLE);
            mIvButton.setVisibility(View.GONE);
            tagFlowLayout.setVisibility(View.GONE);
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

        // Must run after the mode block, which made the button or arrow visible. Read-only
        // multi-select hides the button but keeps the tags; read-only single-select uses INVISIBLE
        // so the arrow keeps its space and the text does not shift.
        if (isReadOnly()) {
            if (multiselectable) {
                mIvButton.setVisibility(View.GONE);
            } else {
                mIvArrow.setVisibility(View.INVISIBLE);
            }
        } else {
            if (multiselectable) {
                mIvButton.setVisibility(View.VISIBLE);
            } else {
                mIvArrow.setVisibility(View.VISIBLE);
            }
        }

        // Title and required marker are applied last, from the translated title and the builder's
        // require flag.
        titleView.setTitle(title);
        setRequired(require);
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
     * Same launch as the filter style: three flags in the bundle plus the current nodes,
     * selections and select listener; nothing opens when read-only.
     */
    private void gotoDataTreeActivity() {
        if (!isReadOnly()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("multiselectable", multiselectable);
            bundle.putBoolean("searchable", searchable);
            bundle.putString("intermediateselectmode", intermediateselectmode);
            ActivityInnerService.startDataTreeActivity(mContext, nodes, singleSelectNode, multiSelectNodes, bundle, selectListener);
        }
    }

    /**
     * A null node falls back the same way init does: the placeholder or default prompt when
     * editable, blank when read-only.
     */
    public void setSingleSelectNode(Node node) {
        this.singleSelectNode = node;
        if (node != null) {
            mIvText.setText(node.getText());
        } else {
            if (!isReadOnly()) {
                if (TextUtils.isEmpty(placeholder)) {
                    mIvText.setText("请选择");
                } else {
                    mIvText.setText(placeholder);
                }
            } else {
                mIvText.setText("");
            }
        }
    }

    /**
     * A new adapter is set on each call, so every tag is rebuilt from the list. The list is stored
     * by reference, so deleting a tag also removes the node from the caller's list.
     */
    public void setMultiSelectNodes(List<Node> nodes) {
        this.multiSelectNodes = nodes;

        tagFlowLayout.setAdapter(new TagAdapter<Node>(nodes) {
            @Override
            public View getView(FlowLayout parent, int position, final Node node) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_layout_text_datatree, tagFlowLayout, false);
                TextView tvNode = linearLayout.findViewById(com.ixrenix.apaas.vm.R.id.tv_node_text);
                ImageView ivDel = linearLayout.findViewById(com.ixrenix.apaas.vm.R.id.iv_node_del);

                // The delete icon follows the read-only state at the moment each tag view is
                // built.
                if (isReadOnly()) {
                    ivDel.setVisibility(View.GONE);
                } else {
                    ivDel.setVisibility(View.VISIBLE);
                }

                // A null entry still gets a tag view, but with no text and no delete handler.
                if (node != null) {
                    tvNode.setText(node.getText());

                    ivDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checked again at tap time because read-only can change after the
                            // tags were drawn. For example, with tags A, B and C, tapping B's
                            // delete unchecks B, leaves [A, C], redraws two tags and then reports
                            // B to onMultiDelListener.
                            if (!isReadOnly()) {
                                node.setChecked(false);
                                multiSelectNodes.remove(node);
                                setMultiSelectNodes(multiSelectNodes);
                                if (onMultiDelListener != null) {
                                    onMultiDelListener.onDelete(node);
                                }
                            }
                        }
                    });
                }
                return linearLayout;
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

     /**
      * Collects settings before a view exists; each setter returns the builder for chaining, and
      * multiselectable must be set before create because the constructor passes it to the base
      * class.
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
        private ViewObservable viewObservable;
        private ActivityInnerService.DataTreeSelectListener selectListener;
        private OnMultiDelListener onMultiDelListener;

        public FormDataTreePickerStyleView.Builder setMultiselectable(boolean multiselectable) {
            this.multiselectable = multiselectable;
            return this;
        }

        public FormDataTreePickerStyleView.Builder setSearchable(boolean searchable) {
            this.searchable = searchable;
            return this;
        }

        public FormDataTreePickerStyleView.Builder setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public FormDataTreePickerStyleView.Builder setIntermediateselectmode(String intermediateselectmode) {
            this.intermediateselectmode = intermediateselectmode;
            return this;
        }

        public FormDataTreePickerStyleView.Builder setRequire(boolean require) {
            this.require = require;
            return this;
        }

        public FormDataTreePickerStyleView.Builder setReadonly(boolean readonly) {
            this.readonly = readonly;
            return this;
        }

        public FormDataTreePickerStyleView.Builder setAutofillvalue(boolean autofillvalue) {
            this.autofillvalue = autofillvalue;
            return this;
        }

        public FormDataTreePickerStyleView.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public FormDataTreePickerStyleView.Builder setDatasource(String datasource) {
            this.datasource = datasource;
            return this;
        }

        /**
         * The observer is notified from refreshViewAfterValidate when the error line changes the
         * field's height; it may stay null.
         */
        public FormDataTreePickerStyleView.Builder setViewObservable(ViewObservable viewObservable) {
            this.viewObservable = viewObservable;
            return this;
        }

        public FormDataTreePickerStyleView.Builder setOnMultiDelListener(OnMultiDelListener selectListener) {
            this.onMultiDelListener = selectListener;
            return this;
        }

        public FormDataTreePickerStyleView.Builder setOnDataTreeSelectListener(ActivityInnerService.DataTreeSelectListener selectListener) {
            this.selectListener = selectListener;
            return this;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public FormDataTreePickerStyleView create() {
            return new FormDataTreePickerStyleView (context, this);
        }

        /**
         * Reconfigures an existing view with this builder's settings instead of creating one;
         * init(true) returns at once, so only the fields change, and a null argument is returned
         * unchanged.
         */
        public FormDataTreePickerStyleView viewReuse(FormDataTreePickerStyleView formDataTreePickerStyleView) {
            if (formDataTreePickerStyleView != null) {
                formDataTreePickerStyleView.build(this);
                formDataTreePickerStyleView.init(true);
            }
            return formDataTreePickerStyleView;
        }
    }
}
