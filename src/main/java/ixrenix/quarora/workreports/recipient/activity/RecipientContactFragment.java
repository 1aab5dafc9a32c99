/*
 * Shows a searchable list of the recipient nodes whose data type is "1", sorted with
 * NodePinyinComparator and indexed by a letter bar. onAttach takes the full node list and the
 * current selection from the hosting RecipientActivity, so it must run before initContentView,
 * which binds the views and then builds, sorts and shows the list. Typing in the search box
 * filters by name after a 500 ms delay, and clearing it restores the sorted list. The adapter
 * reports selection changes back through notifyContactSelect, which mirrors them into
 * contactSelectList and forwards them to IContactSelectedDataListener.
 */
package ixrenix.quarora.workreports.recipient.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixrenix.apaas.widget.view.QuaroraBaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixrenix.quarora.workreports.R;
import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.NodePinyinComparator;
import ixrenix.quarora.workreports.recipient.adapter.RecipientContactListAdapter;
import ixrenix.quarora.workreports.recipient.interfaces.IContactSelectedDataListener;
import ixrenix.quarora.workreports.recipient.interfaces.ISelectedUpdateListener;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;
import ixrenix.quarora.workreports.recipient.view.FirstAlphaBar;

public class RecipientContactFragment extends QuaroraBaseFragment implements ISelectedUpdateListener {

    private RecipientContactListAdapter contactListAdapter;
    private EditText searchView;
    private SwipeRefreshLayout swipeReLayout;
    private ListView contactsListView;
    private String token, tenantCode;
    private NodePinyinComparator comparator;
    private IContactSelectedDataListener iContactSelectedDataListener;
    private FirstAlphaBar firstAlphaBar; //字母索引
    private ArrayList<Map<String, String>> mark_list; //字母索引集合
    /**
     * Selected nodes; it starts as the activity's list and is refilled in place by
     * notifyContactSelect.
     */
    private List<Node<RecipientBean>> contactSelectList;
    private List<Node<RecipientBean>> recipientBeanList; //传递过来的所有数据
    /**
     * Only the type "1" nodes from recipientBeanList, sorted; shown when the search text is empty.
     */
    private List<Node<RecipientBean>> newContactlist;//所有人员keylist

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, null);
        init(view);
        initData();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a RecipientActivity, or this cast throws ClassCastException.
        recipientBeanList = ((RecipientActivity) getActivity()).getAllRecipient();
        contactSelectList = ((RecipientActivity) getActivity()).getSelectNodes();
    }

    private void init(View view) {
        searchView = view.findViewById(R.id.contact_namesearch);
        firstAlphaBar = view.findViewById(R.id.alpha);
        swipeReLayout = view.findViewById(R.id.contacts_refresh);
        contactsListView = view.findViewById(R.id.contacts_listview);

        contactListAdapter = new RecipientContactListAdapter(getContext());
        // token and tenantCode are read here, so setUserInfo has to be called before the view is
        // created; otherwise the adapter receives nulls.
        contactListAdapter.setUserInfo(token, tenantCode);

        contactsListView.setAdapter(contactListAdapter);
        contactsListView.setDivider(null);

        firstAlphaBar.init(view);
        firstAlphaBar.setListView(contactsListView);
        firstAlphaBar.setVisibility(View.VISIBLE);

        //下拉刷新
        swipeReLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_purple);
        swipeReLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture only redraws the current adapter contents; it does not reload
                // any data.
                contactListAdapter.notifyDataSetChanged();
                swipeReLayout.setRefreshing(false);// stop animation
            }
        });

        //搜索监听
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(final Editable s) {
                // Each edit posts its own runnable and none is cancelled, so a burst of typing
                // causes one refresh per keystroke, each 500 ms after its edit.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(s)) {
                            List<Node<RecipientBean>> newlist = new ArrayList<Node<RecipientBean>>();
                            // The search runs over recipientBeanList rather than newContactlist,
                            // so nodes of any type can match and the results keep their source
                            // order instead of the pinyin order.
                            for (Node<RecipientBean> item : recipientBeanList) {
                                // Nodes with a null name are skipped. The match is a
                                // case-sensitive substring test, so "an" matches "Dan".
                                if (item.getData().getName() != null) {
                                    if (item.getData().getName().contains(s)) {
                                        newlist.add(item);
                                    }
                                }
                            }
                            refreshContactView(newlist, contactSelectList);
                        } else {
                            refreshContactView(newContactlist, contactSelectList);

                        }
                    }
                }, 500);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });


    }

    /**
     * Replaces the adapter's data and selection and registers this fragment as the adapter's
     * selection callback before the redraw.
     */
    public void refreshContactView(List<Node<RecipientBean>> data, List<Node<RecipientBean>> selectlist) {
        contactListAdapter.setContactlist(data);
        contactListAdapter.setSelectedlist(selectlist);
        contactListAdapter.setSelectedUpdateListener(this);
        contactListAdapter.notifyDataSetChanged();
    }

    public void setUserInfo(String token, String tenantCode) {
        this.token = token;
        this.tenantCode = tenantCode;
    }

    private void initData() {
        getContactBeanList();
    }

    /**
     * 绑定字母索引
     */
    public void setContactsList2FirstAlphaBar(List<Node<RecipientBean>> data) {
        // The same mark_list object is reused across calls. Its entries follow the order of data,
        // so index positions in the alpha bar line up with list rows when data is the sorted list.
        if (mark_list == null) {
            mark_list = new ArrayList<Map<String, String>>();
        } else {
            mark_list.clear();
        }
        for (Node<RecipientBean> contact : data) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("firstalpha", contact.getData().getFirstApha());
            map.put("name", contact.getName());
            mark_list.add(map);
        }
        firstAlphaBar.setNewContactlist(data);
        firstAlphaBar.setAlphaIndexer(mark_list);
    }


    private void getContactBeanList() {
        newContactlist = new ArrayList<>();
        for (Node<RecipientBean> node : recipientBeanList) {
            // A node whose type is null throws NullPointerException here.
            if (node.getData().getType().equals("1")) {
                newContactlist.add(node);
            }
        }
        comparator = new NodePinyinComparator();
        Collections.sort(newContactlist, comparator);
        refreshContactView(newContactlist, contactSelectList);
        // The index is built from the same sorted list that was just shown, so its letter
        // positions match the rows.
        setContactsList2FirstAlphaBar(newContactlist);
    }

    /**
     * Clears the select flag on every node in the full list, not only on type "1" nodes, then
     * empties the adapter's selected list and redraws.
     */
    public void cancelSelectNodes() {
        for (Node<RecipientBean> node : recipientBeanList) {
            node.getData().setSelectStatus(false);
        }
        contactListAdapter.getSelectedlist().clear();
        contactListAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyContactSelect(List<Node<RecipientBean>> selectNodes) {
        if (null == contactSelectList) {
            contactSelectList = new ArrayList<>();
        }
        // The list is cleared and refilled in place rather than replaced, so any other holder of
        // this reference sees the new selection.
        contactSelectList.clear();
        contactSelectList.addAll(selectNodes);
        if (iContactSelectedDataListener != null) {
            iContactSelectedDataListener.notifyContactDataSelect(selectNodes);
        }
    }

    @Override
    public void notifyUpdateMultiSelect() {

    }

    public void setIContactSelectedDataListener(IContactSelectedDataListener iContactSelectedDataListener) {
        this.iContactSelectedDataListener = iContactSelectedDataListener;
    }

    /**
     * A null or empty list is ignored, so this method never clears the adapter's selection.
     */
    public void refreshView(List<Node<RecipientBean>> data) {
        if (data != null && data.size() > 0) {
            contactListAdapter.setSelectedlist(data);
            contactListAdapter.notifyDataSetChanged();
        }
    }
}
