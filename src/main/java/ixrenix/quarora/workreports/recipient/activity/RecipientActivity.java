/*
 * Hosts the recipient picker: a pager with a contact tab and an organization tab, and a bar with
 * the selected count, confirm and clear. The tree, the flat list, the selection and the callback
 * are read from static ActivityInnerService fields when the activity is constructed, and onDestroy
 * nulls those fields. The caller therefore has to fill them before each launch. Each tab reports
 * selection changes through a listener interface; the activity updates the count and pushes the
 * new selection to the other tab. Confirm hands selectNodes to the callback and closes the screen.
 */
package ixrenix.quarora.workreports.recipient.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.activity.NavigationActivity;

import java.util.List;
import java.util.Stack;

import ixrenix.quarora.workreports.ActivityInnerService;
import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.recipient.NoSlideViewPage;
import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.adapter.TabFragmentAdapter;
import ixrenix.quarora.workreports.recipient.interfaces.IContactSelectedDataListener;
import ixrenix.quarora.workreports.recipient.interfaces.IOrganSelectedDataListener;
import ixrenix.quarora.workreports.recipient.interfaces.RecipientSelectListener;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

public class RecipientActivity extends NavigationActivity implements IContactSelectedDataListener, IOrganSelectedDataListener {

    private TabLayout tabLayout;
    private TabFragmentAdapter tabFragmentAdapter;
    private NoSlideViewPage viewPager;
    private ImageView back;
    private TextView mtvDetermine ;  //确定
    private TextView mtvSelectResult ;//已选
    private TextView mtvCancel ;  //清空

    private String token ;  // token
    private String tenantCode; //租户

    /**
     * These fields refer to the same list objects as the static fields. Clearing those lists in
     * onDestroy therefore empties these as well.
     */
    public List<Node<RecipientBean>> allRecipient = ActivityInnerService.recipientBeanList;  //所有备选联系人
    public List<Node<RecipientBean>> selectNodes = ActivityInnerService.selectNodes;  //已选人员
    public Node<RecipientBean> rootNode = ActivityInnerService.rootNode; //备选联系人树的根

    /**
     * Must be set before launch, since the confirm handler calls it with no null check.
     */
    private RecipientSelectListener recipientSelectListener = ActivityInnerService.selectListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recipient_tabview);

        tabLayout = findViewById(R.id.sliding_tabs);
        TextView titleName =  findViewById(R.id.tv_title);
        titleName.setText(MultiLanguageKt.translate("接收人"));
        navigationBar.setTitle(MultiLanguageKt.translate("接收人"));
        viewPager = findViewById(R.id.viewpager);
        back = findViewById(R.id.recipent_back);

        // getStringExtra yields null for a missing extra, and the value is passed on to the
        // adapter as is.
        token = getIntent().getStringExtra("token");
        tenantCode = getIntent().getStringExtra("tenantCode");
        tabFragmentAdapter = new TabFragmentAdapter(this.getSupportFragmentManager(),this,token,tenantCode);
        viewPager.setAdapter(tabFragmentAdapter);
        // Both listeners are registered on the fragment instances the adapter exposes. The tabs'
        // selection changes come back through notifyContactDataSelect and notifyOrgDataSelect.
        tabFragmentAdapter.getContactFragment().setIContactSelectedDataListener(this);
        tabFragmentAdapter.getOrganFragment().setIOrganSelectedDataListener(this);

        //将TabLayout和ViewPager关联起来
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);


        //返回操作
        back.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });

        //当前已选示例
        mtvSelectResult = findViewById(R.id.tv_select_result);
        mtvDetermine = findViewById(R.id.tv_ok);
        mtvDetermine.setText(MultiLanguageKt.translate("确定"));
        mtvCancel = findViewById(R.id.tv_cancel);
        mtvCancel.setText(MultiLanguageKt.translate("清空"));
        // The highlight starts just after the first colon. If the label translates to "Selected"
        // with 3 picked, the text is "Selected:3", the colon is at index 8, and the count "3" is
        // styled from index 9.
        String curSelectTxt = MultiLanguageKt.translate("已选")+":"+(selectNodes == null?"0":selectNodes.size());
        setSelectedResultDisplay(curSelectTxt,curSelectTxt.indexOf(":")+1 );

        mtvDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recipientSelectListener.onRecipientSelect(selectNodes);

                finish();
            }
        });

        mtvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes adapter position 0 is the contact tab and position 1 the organization
                // tab; any other order makes these casts throw.
                RecipientContactFragment contactFragment= (RecipientContactFragment) tabFragmentAdapter.getItem(0);
                contactFragment.cancelSelectNodes();
                RecipientOrganFragment organFragment = (RecipientOrganFragment) tabFragmentAdapter.getItem(1);
                organFragment.cancelOrgStructSelected();
                // Unlike the other count texts, this one has a space after the colon, so the
                // highlighted part is " 0".
                String curSelectTxt = MultiLanguageKt.translate("已选")+": "+0;
                setSelectedResultDisplay(curSelectTxt,curSelectTxt.indexOf(":")+1 );
                cancelSelectNodes();//将所有节点的选择状态置为 false
                //清空已选所有节点
                if(selectNodes != null){
                    // Empties whichever list selectNodes currently points at. After a tab
                    // callback, that is the tab's list rather than the static one.
                    selectNodes.clear();
                }
            }
        });

        // Always called with true here, so confirm starts enabled even with nothing selected.
        setDetermineClickStatus(true);
    }
//TODO 设置 已选 提示信息
    public void setSelectedResultDisplay(String strdest , int startHightLight){
        final SpannableString mspanStr = hightLightDisplayString(strdest,startHightLight,this);
        mtvSelectResult.setText(mspanStr,TextView.BufferType.SPANNABLE);

    }

    //生成分段高亮显示的文本
    public static SpannableString hightLightDisplayString(String strdest , int startHightLight,Context context){
        // The text before startHightLight gets the title style and the rest gets the subtitle
        // style. startHightLight must lie between 0 and the text length, or setSpan throws.
        final SpannableString mspanStr = new SpannableString(strdest);

        mspanStr.setSpan(new TextAppearanceSpan(context,R.style.title_name_style),0 , startHightLight ,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mspanStr.setSpan(new TextAppearanceSpan(context,R.style.subtitle_name_style),startHightLight , strdest.length() ,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return  mspanStr;

    }

    //TODO 确定 字体颜色设置 确认点击事件状态
    public void  setDetermineClickStatus(boolean status){
        // True makes confirm clickable and shows clear. False disables confirm, greys its
        // background and hides clear.
        if(status){
            mtvDetermine.setClickable(true);
            mtvDetermine.setBackgroundResource(R.drawable.bg_selector_orange);
            mtvCancel.setVisibility(View.VISIBLE);
        }else {
            mtvDetermine.setClickable(false);
            mtvDetermine.setBackgroundColor(getResources().getColor(R.color.gray_color));
            mtvCancel.setVisibility(View.GONE);
        }
    }
//TODO 将选择节点置为 false 所有非选中状态
    private void cancelSelectNodes(){
        // Uses the same stack walk as RecipientConvertModel.getSelectNodes, but resets every node
        // below the root. The root and any nodes not linked into the tree keep their flags.
        if(rootNode != null && rootNode.getChildren() != null && rootNode.getChildren().size() > 0){
            Stack<Node<RecipientBean>> nodestack = new Stack<>();//用于深度递归遍历的栈
            for(Node<RecipientBean> item : rootNode.getChildren()){
                nodestack.push(item);
                while (!nodestack.isEmpty()){
                    Node<RecipientBean> recipientBeanNode = nodestack.pop();
                    recipientBeanNode.getData().setSelectStatus(false);
                    List<Node<RecipientBean>> childrenList = recipientBeanNode.getChildren();
                    if(childrenList.size() > 0){
                        for(Node temp : childrenList){
                            nodestack.push(temp);
                        }
                    }
                }
                nodestack.clear();
            }
        }
    }

    public List<Node<RecipientBean>> getAllRecipient() {
        return allRecipient;
    }

    public List<Node<RecipientBean>> getSelectNodes() {
        return selectNodes;
    }

    public Node<RecipientBean> getRootNode() {
        return rootNode;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击的是返回键
            // Back on the first tab closes the screen. On any other tab it sends the whole task to
            // the background instead. Either way super is skipped for this key.
            if (viewPager.getCurrentItem() == 0){
                finish();
            } else {
                moveTaskToBack(false);//将任务退到后台
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Confirm calls the callback before finish, so dropping it here does not affect a
        // selection already delivered.
        ActivityInnerService.selectListener = null;

        if(ActivityInnerService.recipientBeanList != null){
            // If selectNodes still refers to the static list, the list handed to onRecipientSelect
            // is emptied below as well. The receiver keeps the contents only if it copied them.
            ActivityInnerService.recipientBeanList.clear();
        }
        ActivityInnerService.recipientBeanList = null;



        if(ActivityInnerService.selectNodes != null){
            ActivityInnerService.selectNodes.clear();
        }
        ActivityInnerService.selectNodes = null;

        ActivityInnerService.rootNode = null;
    }

    @Override
    public void notifyContactDataSelect(List<Node<RecipientBean>> selectNodes) {
        // Switches the field to the tab's own list. The confirm and clear handlers then work on
        // that list, not on the static one.
        this.selectNodes = selectNodes;
        String curSelectTxt = MultiLanguageKt.translate("已选")+":"+selectNodes.size();
        setSelectedResultDisplay(curSelectTxt,curSelectTxt.indexOf(":")+1 );
        //同步更新组织机构中的已选信息
        tabFragmentAdapter.getOrganFragment().refreshView(selectNodes);
    }

    //TODO 更新已选人员总数
    @Override
    public void notifyOrgDataSelect(List<Node<RecipientBean>> selectNodes) {
        // Does the same as notifyContactDataSelect, but refreshes the contact tab instead of the
        // organization tab.
        this.selectNodes = selectNodes;
        String curSelectTxt = MultiLanguageKt.translate("已选")+":"+selectNodes.size();
        setSelectedResultDisplay(curSelectTxt,curSelectTxt.indexOf(":")+1 );
        //同步更新联系人中的已选信息
        tabFragmentAdapter.getContactFragment().refreshView(selectNodes);
    }

    @Override
    public void onClickLeftButton() {
        super.onClickLeftButton();
        // The navigation bar's left button closes the screen, just as the back image does.
        finish();
    }
}
