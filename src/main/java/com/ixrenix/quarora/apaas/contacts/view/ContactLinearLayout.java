/*
 * Shows the contact directory: a search box, a recycler list of contacts, an alphabet side bar and
 * a row that opens the organisation-structure activity. getContactBeanList loads data through
 * Dispatcher, keeps only type "1" entries, sorts them with NodePinyinComparator and stores them in
 * newContactlist. That list then feeds both the adapter and the side bar. The search watcher
 * filters the same field after a 300 ms delay and pushes the matches to the adapter, and an empty
 * query restores the full list. recycleData empties the shared list in place.
 */
package com.ixrenix.quarora.apaas.contacts.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.quarora.apaas.contacts.ContactsDataGenerator;
import com.ixrenix.quarora.apaas.contacts.NodePinyinComparator;
import com.ixrenix.quarora.apaas.contacts.activity.ContactOrganStructActivity;
import com.ixrenix.quarora.apaas.contacts.adapter.ContactsRecycleAdapter;
import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 联系人下通讯录页列表展示页
 * 包含组织架构选项的LinearLayout
 */
public class ContactLinearLayout extends LinearLayout {

    /**
     * mContext and the adapter are assigned before initView because initView inflates with
     * mContext and installs this adapter on the list.
     */
    public ContactLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mContactsAdapter = new ContactsRecycleAdapter(context);
        initView();
    }

    /**初始化组件*/
    private void initView(){
        // Inflating must come first: every findViewById below, and FirstAlphaBar.init, which looks
        // up its hint view through this layout, need the inflated children.
        LayoutInflater.from(mContext).inflate(R.layout.layout_contacts, this, true);
        EditText searchEditText = findViewById(R.id.search);
        firstAlphaBar = findViewById(R.id.alpha);
        RelativeLayout enterOrganStruct = findViewById(R.id.enter_org);
        RecyclerView contactsListView = findViewById(R.id.contacts_listview);
        contactsListView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));

        /**标题栏显示*/
        TextView temp_title = findViewById(R.id.tv_group);
        temp_title.setText(MultiLanguageKt.translate("企业组织架构"));

        progressBar = findViewById(R.id.progressbar);

        // init must run before any touch reaches the bar because it sets the bar's hint view and
        // handler; setListView below gives the bar the list it scrolls.
        firstAlphaBar.init(this);
        //设置适配器
        contactsListView.setAdapter(mContactsAdapter);
        //关联列表
        firstAlphaBar.setListView(contactsListView);

        //可见性设置
        firstAlphaBar.setVisibility(VISIBLE);

        /**跳转到组织架构页事件*/
        enterOrganStruct.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 事件 跳转Activity
                Intent tempIntent = new Intent(mContext, ContactOrganStructActivity.class);
                mContext.startActivity(tempIntent);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Each edit posts its own Runnable and none is cancelled, so each one runs 300 ms
                // after its edit and reads the Editable's current text at that moment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Matching is a case-sensitive substring test on name, phone or full name,
                        // and phone and full name are skipped when null. Example: typing "13"
                        // keeps every contact whose phone contains "13".
                        if(!TextUtils.isEmpty(s)) {
                            List<ContactBean> searchList = new ArrayList<>();
                            for (ContactBean bean : newContactlist) {
                                if (bean.getBeanName().contains(s) ||
                                        (bean.getPhonenumber() != null && bean.getPhonenumber().contains(s)) ||
                                        (bean.getFullname() != null && bean.getFullname().contains(s))) {
                                    searchList.add(bean);
                                }
                            }
                            refreshContactView(searchList);
                        }else{
                            refreshContactView(newContactlist);
                        }
                    }
                }, 300);
            }
        });

    }
    /**刷新联系人列表*/
    public void refreshContactView(List<ContactBean> contactBeanList){
        // Only the adapter is refreshed; the side bar keeps the index built by
        // setContactsList2FirstAlphaBar.
        mContactsAdapter.setContactlist(contactBeanList);
    }

    /**
     * 排序联系人 参数和方法
     */
    @SuppressWarnings("rawtypes")
    private NodePinyinComparator comparator;
    private ArrayList<Map<String, String>> mark_list;

    /**
     * 对mContactsList取首字母 联系人名字
     */
    public void setContactsList2FirstAlphaBar(List<ContactBean> mContactsList){
        // The mark list is reused across loads, and entry i describes contact i of mContactsList,
        // so an index the side bar finds is a list position. Example: with sorted contacts Ann,
        // Ben, Bob, the first "B" mark is at index 1, so touching B scrolls to position 1.
        if(mark_list == null)
            mark_list = new ArrayList<>();
        else mark_list.clear();
        for (ContactBean bean : mContactsList) {
            Map<String, String> mark = new HashMap<>();
            mark.put("firstalpha",bean.getFirstAlpha());
            mark.put("name",bean.getBeanName());
            mark_list.add(mark);
        }
        // The side bar receives this list object itself, so later in-place changes such as
        // recycleData also show up there.
        firstAlphaBar.setNewContactlist(mContactsList);
        firstAlphaBar.setAlphaIndexer(mark_list);
    }
    /**
     * 获取联系人列表
     */
    public void getContactBeanList(){
        // The progress bar is shown before the load and hidden in the main callback whether or not
        // any data came back.
        progressBar.setVisibility(VISIBLE);
        Dispatcher.Companion.thread(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // The fetch runs inside the Dispatcher.thread callback, and all view work is
                // handed to the Dispatcher.main callback.
                final List contactBeanlist= ContactsDataGenerator.getContactData();
                Dispatcher.Companion.main(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        progressBar.setVisibility(GONE);
                        // On a null or empty result, the previous newContactlist and the views are
                        // left as they were.
                        if(contactBeanlist != null && contactBeanlist.size()>0){
                            // A new list replaces the field instead of the old one being refilled,
                            // so the search watcher, which reads the field when it runs, filters
                            // the newest data.
                            newContactlist = new ArrayList<>();
                            for(ContactBean bean : (List<ContactBean>) contactBeanlist){
                                if(bean.getType().equals("1"))
                                    newContactlist.add(bean);
                            }
                            comparator = new NodePinyinComparator();
                            // Sorting before both refreshes keeps the adapter order and the
                            // mark-list order identical, which the side bar's position lookup
                            // relies on.
                            Collections.sort(newContactlist, comparator);
                            refreshContactView(newContactlist);
                            setContactsList2FirstAlphaBar(newContactlist);
                        }
                        return null;
                    }
                });
                return null;
            }
        });

    }

    public void recycleData(){
        // The list is cleared in place, so the list held by the side bar also becomes empty, and
        // the adapter is then given the empty list.
        newContactlist.clear();
        mContactsAdapter.setContactlist(newContactlist);
    }

    /**
     * 定义成员变量
     */
    private Context mContext;
    private ContactsRecycleAdapter mContactsAdapter;
    private ProgressBar progressBar;
    private FirstAlphaBar firstAlphaBar;
    /**
     * Initialised at construction, so search and recycleData have a list to work on even before
     * the first load.
     */
    private List<ContactBean> newContactlist=new ArrayList<>();
}
