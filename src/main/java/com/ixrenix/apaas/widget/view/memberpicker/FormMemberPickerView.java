/*
 * A form field for choosing people or departments. It shows the current choice either as one line
 * of text or as a row of removable tags, and on a tap it opens the picker through
 * MemberPickerService, passing the node maps, all nodes and the current selection. Builder
 * settings are copied by build, and then initView finds the child views, wires click handlers for
 * the multi-select and uiMode combination, and applies the readonly state and layout. Callers push
 * node data and selections in afterwards through the setters. The isReadOnly flag is shared by
 * every path: it hides the controls, blocks opening the picker and blocks tag deletion.
 */
package com.ixrenix.apaas.widget.view.memberpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ThemeColor;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.apaas.widget.view.FormBaseViewGroup;
import com.ixrenix.apaas.widget.view.memberpicker.bean.Node;
import com.ixrenix.apaas.widget.view.memberpicker.listener.MemberPickerSelectListener;
import com.ixrenix.apaas.widget.view.memberpicker.listener.OnMultiDelListener;
import com.ixrenix.apaas.widget.view.memberpicker.tag.FlowLayout;
import com.ixrenix.apaas.widget.view.memberpicker.tag.TagAdapter;
import com.ixrenix.apaas.widget.view.memberpicker.tag.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormMemberPickerView extends FormBaseViewGroup implements FormViewBehavior {
    /**
     * Receives the forwarded department and member requests. When it is null, requestMembers does
     * nothing and isRepeatRequest returns false.
     */
    BizRequestListener bizRequestListener;
    private TextView mIvText;
    private Button mIvButton;
    private ImageView mIvArrow;
    private TagFlowLayout tagFlowLayout;
    private ConstraintLayout textContainer;
    private String title;
    private String scene;
    private String displaySetting;
    /**
     * Current single selection. It is shown by setSingleSelectNode and handed to the picker as the
     * preselected node.
     */
    private Node singleSelectNode;
    private List<Node> nodes = new ArrayList<>();
    /**
     * Holds the same list instance the caller passed in, so deleting a tag removes the node from
     * the caller's list too.
     */
    private List<Node> multiSelectNodes = new ArrayList<>();
    /**
     * Starts as an empty map so the picker receives a non-null map even when setOrgNodeMap is
     * never called.
     */
    private Map<String, Node> orgNodeMap = new HashMap<>();
    private Map<String, Node> memberNodeMap = new HashMap<>();
    private String uiMode;
    private String placeholder;
    private boolean multiSelectAble;
    private boolean searchAble;
    private boolean require;
    private boolean isReadOnly = false;
    private MemberPickerSelectListener selectListener;
    private OnMultiDelListener onMultiDelListener;
    /**
     * Picks which label a node shows: getText when true, getName when false. Both
     * setSingleSelectNode and setMultiSelectNodes use it.
     */
    private boolean isShowPosName = false;
    /**
     * Used in place of placeholder whenever placeholder is null or empty.
     */
    private String defaultPlaceHolder = MultiLanguageKt.translate("请选择");

    public FormMemberPickerView(Context context, Builder builder) {
        super(context, builder.uiMode, builder.multiSelectAble ? 1 : 0);

        // build must run before initView, because initView reads uiMode, multiSelectAble,
        // isReadOnly, title and require from the fields that build sets.
        build(builder);
        initView(false);
    }

    private void build(Builder builder) {
        this.multiSelectAble = builder.multiSelectAble;
        this.searchAble = builder.searchAble;
        this.placeholder = builder.placeholder;
        this.require = builder.require;
        this.isReadOnly = builder.readonly;
        this.title = builder.title;
        this.scene = builder.scene;
        this.uiMode = builder.uiMode;
        this.displaySetting = builder.displaySetting;
        this.selectListener = builder.selectListener;
        this.onMultiDelListener = builder.onMultiDelListener;

        JsonObject displaySettingJsonObj = MemberPickerUtil.INSTANCE.convertToJsonObject(displaySetting);
        // True when displaySetting does not convert to a JSON object, or when its "positionname"
        // value reads as the string "1". For example, {"positionname":"1"} gives true, while
        // {"positionname":"0"} or an object without that key gives false.
        this.isShowPosName = displaySettingJsonObj == null || (displaySettingJsonObj.get("positionname") != null && "1".equals(displaySettingJsonObj.get("positionname").getAsString()));
    }

    @Override
    protected View initContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_memberpicker_view, this, false);
    }

    @Override
    public void setReadonly(boolean readonly) {
        this.isReadOnly = readonly;
        // The text is replaced with the placeholder or with an empty string whatever is selected,
        // so a selection must be set again to show its label.
        refreshViewIfReadonly(readonly);
    }

    /**
     * Readonly removes the multi-select button with GONE but hides the single-select arrow with
     * INVISIBLE, which keeps the arrow's space. Editable mode shows the control again and puts
     * back the placeholder in the theme placeholder color.
     */
    private void refreshViewIfReadonly(boolean isReadOnly) {
        if (isReadOnly) {
            if (multiSelectAble) {
                mIvButton.setVisibility(View.GONE);
            } else {
                mIvArrow.setVisibility(View.INVISIBLE);
            }
            mIvText.setText("");
        } else {
            if (multiSelectAble) {
                mIvButton.setVisibility(View.VISIBLE);
            } else {
                mIvArrow.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(placeholder)) {
                mIvText.setText(defaultPlaceHolder);
            } else {
                mIvText.setText(placeholder);
            }
            mIvText.setTextColor(ThemeColor.xpePlaceholderTextColor());
        }
    }

    @Override
    public void setRequired(boolean isRequired) {
        require = isRequired;
        // titleView belongs to the base class; only its required marker changes here.
        titleView.setRequire(require);
    }

    private void initView(boolean viewReuse) {
        // On reuse the method returns at once, so views, click handlers, title and readonly
        // styling keep their earlier state and only the fields from build change.
        if (viewReuse) {
            return;
        }
        setMode(uiMode);
        mIvArrow = findViewById(R.id.iv_arrow);
        mIvButton = findViewById(R.id.iv_button);
        tagFlowLayout = findViewById(R.id.tagFlowLayout);
        mIvText = findViewById(R.id.iv_text);
        textContainer = findViewById(R.id.rl_text_container);

        // 设置箭头
        Bitmap arrowIcon = IconDataManager.INSTANCE.getIcon(getContext(), "chevron-right", ThemeColor.flatLightBlack(), 20);
        mIvArrow.setImageBitmap(arrowIcon);

        // Must come before refreshViewIfReadonly. This call makes the arrow or button visible, and
        // the readonly pass then hides it again; in the reverse order a readonly field would show
        // its control.
        setMultiSelectAble(multiSelectAble);

        refreshViewIfReadonly(isReadOnly);

        titleView.setRequire(require);
        titleView.setTitle(title);

        resetLayout();
    }

    /**
     * There are three layouts. Multi-select in "basic" or "grid" uses the text line and arrow,
     * shows the tags and makes the whole container clickable. Multi-select in any other mode hides
     * the text and arrow and opens the picker only from the button. Single select shows the text
     * and arrow, hides the tags and makes the container clickable.
     */
    private void setMultiSelectAble(boolean multiSelectAble) {
        if (multiSelectAble) {
            if ("basic".equals(uiMode) || "grid".equals(uiMode)) {
                mIvText.setVisibility(View.VISIBLE);
                mIvArrow.setVisibility(View.VISIBLE);
                mIvButton.setVisibility(View.GONE);
                tagFlowLayout.setVisibility(View.VISIBLE);

                textContainer.setOnClickListener(new OnSafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        gotoMemberPickerActivity();
                    }
                });
            } else {
                mIvText.setVisibility(View.GONE);
                mIvArrow.setVisibility(View.GONE);
                mIvButton.setVisibility(View.VISIBLE);
                tagFlowLayout.setVisibility(View.VISIBLE);

                mIvButton.setOnClickListener(new OnSafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        gotoMemberPickerActivity();
                    }
                });
            }
        } else {
            mIvText.setVisibility(View.VISIBLE);
            mIvArrow.setVisibility(View.VISIBLE);
            mIvButton.setVisibility(View.GONE);
            tagFlowLayout.setVisibility(View.GONE);

            textContainer.setOnClickListener(new OnSafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    gotoMemberPickerActivity();
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout pass so the pill background uses the real height; during initView
        // the view has not been measured yet and getHeight() returns 0.
        resetLayout();
    }

    private void resetLayout() {
        int padding = DisplayUtil.dp2px((float) 10);
        // 根据展示样式来调整marign和padding
        switch (uiMode) {
            case "plain":
            case "card": {
                mIvText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                mIvText.setPadding(padding, 0, 2 * padding, 0);
                break;
            }
            case "basic":
            case "grid": {
                mIvText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                mIvText.setPadding(0, padding / 2, 0, 0);
                // The casts assume the text and arrow sit inside a ConstraintLayout; the margin is
                // written straight into the existing params object.
                if (mIvText.getLayoutParams() != null) {
                    ((ConstraintLayout.LayoutParams) mIvText.getLayoutParams()).rightMargin = DisplayUtil.dp2px((float) 10);
                }
                if (mIvArrow.getLayoutParams() != null) {
                    ((ConstraintLayout.LayoutParams) mIvArrow.getLayoutParams()).rightMargin = DisplayUtil.dp2px((float) 10);
                }
                int margin = DisplayUtil.dp2px((float) 5);
                // Insets the content view by 5dp on every side, which leaves room around the
                // bordered background.
                setContentViewMargin(new Rect(margin, margin, margin, margin));

                GradientDrawable bg = new GradientDrawable();
                bg.setStroke(DisplayUtil.dp2px(0.5f), ColorUtil.parseColor("#D4D4D4"));
                bg.setColor(Color.WHITE);
                // A radius of half the height gives fully rounded ends; for a height of 88px the
                // radius is 44px.
                bg.setCornerRadius(getHeight() * 0.5f);
                if (getContentView() != null) {
                    getContentView().setBackground(bg);
                }

                break;
            }
            case "free": {
                mIvText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                mIvText.setPadding(0, 0, padding, 0);
                break;
            }
            case "compact": {
                mIvText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                mIvText.setPadding(0, 0, 0, 0);
                break;
            }

        }
    }

    /**
     * A non-null node shows its label, in black when editable and gray when readonly. A null node
     * shows the placeholder in gray when editable and an empty string when readonly.
     */
    public void setSingleSelectNode(Node singleSelectNode) {
        this.singleSelectNode = singleSelectNode;

        if (singleSelectNode != null) {
            mIvText.setText(isShowPosName ? singleSelectNode.getText() : singleSelectNode.getName());
            mIvText.setTextColor(ContextCompat.getColor(getContext(), R.color.col_report_date));
            // This overrides the color set on the line above, so only black or gray is ever
            // visible.
            if (!isReadOnly) {
                mIvText.setTextColor(Color.BLACK);
            } else {
                mIvText.setTextColor(Color.GRAY);
            }
        } else {
            if (!isReadOnly) {
                if (TextUtils.isEmpty(placeholder)) {
                    mIvText.setText(defaultPlaceHolder);
                } else {
                    mIvText.setText(placeholder);
                }
                mIvText.setTextColor(Color.GRAY);
            } else {
                mIvText.setText("");
            }
        }
    }

    public void setMultiSelectNodes(List<Node> multiSelectNodes) {
        this.multiSelectNodes = multiSelectNodes;

        // "basic" and "grid" summarize the whole selection on the single text line. Every other
        // mode rebuilds the tag adapter.
        if ("basic".equals(uiMode) || "grid".equals(uiMode)) {
            mIvButton.setVisibility(View.GONE);
            if (multiSelectNodes == null || multiSelectNodes.isEmpty()) {
                if (!isReadOnly) {
                    mIvText.setText(TextUtils.isEmpty(placeholder) ? defaultPlaceHolder : placeholder);
                    mIvText.setTextColor(Color.GRAY);
                } else {
                    mIvText.setText("");
                }
            } else {
                // Each label gets "、" appended, so labels A and B give "A、B、".
                String names = "";
                for (Node node : multiSelectNodes) {
                    names += (isShowPosName ? node.getText() : node.getName()) + "、";
                }
                // 显示一个人
                String showText = null;
                // One node: every "、" is stripped, so "A、" becomes "A"; this also strips a "、"
                // that is part of the label itself. Several nodes: only the trailing separator is
                // cut and the count is added, so "A、B、" becomes "A、B(2)".
                if (multiSelectNodes.size() == 1) {
                    showText = names.replace("、", "");
                    mIvText.setText(showText);
                } else {
                    showText = names.substring(0, names.length() - 1);
                    mIvText.setText(showText + "(" + multiSelectNodes.size() + ")");
                }
                if (!isReadOnly) {
                    mIvText.setTextColor(Color.BLACK);
                }
            }
            // The button is already GONE from the start of this branch; setting it INVISIBLE in
            // readonly mode makes it take up space again.
            if (isReadOnly) {
                mIvButton.setVisibility(View.INVISIBLE);
            }
        } else {
            // The adapter is created over the current list. Each delete removes from that list and
            // calls this method again, which builds a new adapter for the remaining nodes.
            tagFlowLayout.setAdapter(new TagAdapter<Node>(multiSelectNodes) {
                @Override
                public View getView(FlowLayout parent, int position, Node node) {
                    LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_layout_text_memberpicker, tagFlowLayout, false);
                    TextView tvText = itemLayout.findViewById(R.id.tv_node_text);
                    ImageView ivReplace = itemLayout.findViewById(R.id.iv_node_del);

                    // 只读模式下，不可以删除
                    if (isReadOnly) {
                        // Readonly tags have no delete icon, and the click handler checks
                        // isReadOnly again because the flag can change after the tag is built.
                        ivReplace.setVisibility(GONE);
                    } else {
                        ivReplace.setVisibility(View.VISIBLE);
                    }

                    if (node != null) {
                        tvText.setText(isShowPosName ? node.getText() : node.getName());
                        ivReplace.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 只读模式下，不可以删除
                                if (!isReadOnly) {
                                    // The node is unchecked first so that the picker, which
                                    // receives the same node objects, sees it as unselected.
                                    node.setChecked(false);

                                    multiSelectNodes.remove(node);
                                    // Redraws the tags before onMultiDelListener is told about the
                                    // deletion, so the listener sees the shortened list.
                                    setMultiSelectNodes(multiSelectNodes);
                                    if (onMultiDelListener != null) {
                                        onMultiDelListener.onDelete(node);
                                    }
                                }
                            }
                        });
                    }
                    return itemLayout;
                }
            });
        }
    }

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }

    private void gotoMemberPickerActivity() {
        // 只读模式下，不可以进入
        if (!isReadOnly) {
            // The picker gets its settings from this bundle under the keys "title", "scene",
            // "multiSelectAble", "searchAble" and "displaySetting".
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("scene", scene);
            bundle.putBoolean("multiSelectAble", multiSelectAble);
            bundle.putBoolean("searchAble", searchAble);
            bundle.putString("displaySetting", displaySetting);

            // Passes the stored maps, nodes and current selections, so setNodes, setOrgNodeMap and
            // setMemberNodeMap must be called before the user taps.
            MemberPickerService.INSTANCE.startMemberPickerActivity(getContext(), orgNodeMap, memberNodeMap, nodes, singleSelectNode, multiSelectNodes, bundle, selectListener);
            // Registers this view with the service after the start call.
            MemberPickerService.INSTANCE.setPickerView(this);
        }
    }

    public void setOrgNodeMap(Map<String, Node> orgNodeMap) {
        this.orgNodeMap = orgNodeMap;
    }

    public void setMemberNodeMap(Map<String, Node> memberNodeMap) {
        this.memberNodeMap = memberNodeMap;
    }

    @Override
    public void refresh(FormViewData formViewData) {

    }

    @Override
    public void refreshViewAfterValidate(boolean isLegal, String errorText) {
        // The error text is set in both cases but is shown, together with the error line, only
        // when the value is not legal.
        errorTextView.setVisibility(isLegal ? GONE : VISIBLE);
        errorTextView.setText(errorText);

        //显示或隐藏错误样式
        errorLineView.setVisibility(isLegal ? GONE : VISIBLE);
    }

    public void setBizRequestListener(BizRequestListener bizRequestListener) {
        this.bizRequestListener = bizRequestListener;
    }

    /**
     * Passes the call straight to bizRequestListener; when no listener is set the request is
     * dropped without notice.
     */
    public void requestMembers(@Nullable String name, @Nullable String orgId, @Nullable String scope, @NonNull RequestType requestType) {
        if (bizRequestListener != null) {
            bizRequestListener.requestMembers(name, orgId, scope, requestType);
        }
    }

    /**
     * With no listener this returns false, so every department counts as not yet fetched.
     */
    public boolean isRepeatRequest(String orgId) {
        if (bizRequestListener != null) {
            return bizRequestListener.isRepeatRequest(orgId);
        }
        return false;
    }

    public interface BizRequestListener {
        /**
         * 获取部门, 成员通用方法
         *
         * @param name        校验关键字
         * @param orgId       部门id
         * @param scope       校验范围
         * @param requestType 请求类型
         */
        void requestMembers(@Nullable String name, @Nullable String orgId, @Nullable String scope, RequestType requestType);

        /**
         * 判断该部门是否被获取过了, 防止重复加载
         *
         * @param orgId 部门id
         */
        boolean isRepeatRequest(@Nullable String orgId);
    }

    /**
     * Fields that are never set stay false or null. uiMode must be set, because resetLayout
     * switches on it.
     */
    public static class Builder {
        private Context context;
        private boolean multiSelectAble;
        private boolean searchAble;
        private String placeholder;
        private boolean require;
        private boolean readonly;
        private String title;
        private String scene;
        private String uiMode;
        private String displaySetting;
        private MemberPickerSelectListener selectListener;
        private OnMultiDelListener onMultiDelListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMultiSelectAble(boolean multiSelectAble) {
            this.multiSelectAble = multiSelectAble;
            return this;
        }

        public Builder setSearchAble(boolean searchAble) {
            this.searchAble = searchAble;
            return this;
        }

        public Builder setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder setRequire(boolean require) {
            this.require = require;
            return this;
        }

        public Builder setReadonly(boolean readonly) {
            this.readonly = readonly;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setScene(String scene) {
            this.scene = scene;
            return this;
        }

        public Builder setUiMode(String uiMode) {
            this.uiMode = uiMode;
            return this;
        }

        public Builder setDisplaySetting(String displaySetting) {
            this.displaySetting = displaySetting;
            return this;
        }

        public Builder setOnMultiDelListener(OnMultiDelListener onDeleteListener) {
            this.onMultiDelListener = onDeleteListener;
            return this;
        }

        public Builder setOnDataTreeSelectListener(MemberPickerSelectListener selectListener) {
            this.selectListener = selectListener;
            return this;
        }

        public FormMemberPickerView create() {
            return new FormMemberPickerView(context, this);
        }

        /**
         * Copies this builder's settings onto an existing view. initView(true) returns at once, so
         * the displayed views are not reconfigured. A null view is returned as null.
         */
        public FormMemberPickerView viewReuse(FormMemberPickerView memberPickerView) {
            if (memberPickerView != null) {
                memberPickerView.build(this);
                memberPickerView.initView(true);
            }
            return memberPickerView;
        }
    }

    @Override
    public FormViewData<List<Node>> getData() {
        return null;
    }

    @Nullable
    @Override
    public View getView() {
        return this;
    }
}
