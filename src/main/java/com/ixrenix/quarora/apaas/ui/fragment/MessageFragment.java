package com.ixrenix.quarora.apaas.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ixrenix.apaas.app.R;
import com.ixrenix.apaas.engine.message.approval.InfomationNoticeMessage;
import com.ixrenix.apaas.engine.message.approval.StorePerformanceMessage;
import com.ixrenix.apaas.engine.message.approval.WorkMessage;
import com.ixrenix.apaas.engine.message.ui.MessageListView;
import com.ixrenix.apaas.engine.persistence.PageNavigation;
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel;
import com.ixrenix.apaas.service.message.MessageUnReadCenter;
import com.ixrenix.apaas.service.message.UnreadObserveResult;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.SegmentedGroup;
import com.ixrenix.apaas.widget.lazytabview.LazyTabViewPagerFragment2;
import com.ixrenix.apaas.widget.navigationbar.NavigationBar;
import com.ixrenix.quarora.apaas.contacts.view.ContactLinearLayout;
import com.ixrenix.quarora.apaas.ui.base.SherlockStructActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class MessageFragment extends LazyTabViewPagerFragment2 {

    private ContactLinearLayout contactLayout;
    private MessageListView messageList;
    private int lastSelected = 0;
    List<PageNavigationModel> pageNavigationModels;


    public boolean isMessageListPage = false;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root layout params are ignored.
        return inflater.inflate(R.layout.quarora_fragment_message_list, null);
    }

    /**
     * Position 0 shows the message list and 1 shows contacts; any other position changes nothing.
     * Either view may still be unbound, so each is null-checked.
     */
    protected void onSegmentSelected(String title, int position) {

        if (position == 0) {
            if (messageList != null) {
                messageList.setVisibility(View.VISIBLE);
            }
            if (contactLayout != null) {
                contactLayout.setVisibility(View.GONE);
            }
        } else if (position == 1) {

            if (messageList != null) {
                messageList.setVisibility(View.GONE);
            }
            if (contactLayout != null) {
                contactLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This only swaps visibility. It does not update lastSelected or the segmented control's
     * highlighted item.
     */
    public void switchToContact() {
        onSegmentSelected(MultiLanguageKt.translate(getResources().getString(R.string.contacts)), 1);
    }


    public void updateData() {
        if (contactLayout != null) {
            contactLayout.getContactBeanList();
        }
    }

    /**
     * Pager index 1 loads contacts; every other index releases contact data. Nothing happens
     * before the contact view is bound.
     */
    public void onPageSelected(int position) {
        if (contactLayout == null) {
            return;
        }
        if (position != 1) {
            contactLayout.recycleData();
        } else {
            contactLayout.getContactBeanList();
        }
    }

    public void onContactShow(boolean isShow) {
        if (isShow) {
            if (contactLayout != null) {
                contactLayout.getContactBeanList();
            }
        } else {
            if (contactLayout != null) {
                contactLayout.recycleData();
            }
        }
    }

    /**
     * The navigation node is looked up by "messagecontacts" plus the current position ID. Any
     * failure, even a non-Exception Throwable, gives null, which callers treat as "show both
     * sections".
     */
    private List<PageNavigationModel> getSegmentPages() {
        try {
            String node = "messagecontacts";
            String posID = UserInfo.Companion.getPosition().getPositionID();
            return PageNavigation.INSTANCE.getNavigationNode(new String[]{node, posID});
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return null;
    }


    /**
     * Views are bound only on the first load; later resumes return without touching them.
     */
    @Override
    public void onResumeLoadData(boolean isFirstLoad) {
        if (!isFirstLoad) {
            return;
        }
        View view = getView();
        pageNavigationModels = getSegmentPages();
        //消息列表直接进人
        if (isMessageListPage) {
            messageList = view.findViewById(R.id.messege_list);
        } else {
            if (pageNavigationModels != null && pageNavigationModels.size() != 0) {
                for (PageNavigationModel pageNavigationModel : pageNavigationModels) {
                    // Titles are matched against the literal config strings, not the translated
                    // labels. Entries with any other title are skipped, so a non-empty list with
                    // no matching titles binds neither view.
                    if (pageNavigationModel.getTitle().equals("消息")) {
                        messageList = view.findViewById(R.id.messege_list);
                    } else if (pageNavigationModel.getTitle().equals("通讯录")) {
                        contactLayout = view.findViewById(R.id.contact_list);
                    }
                }
            } else {
                // With no configuration, both sections are bound, as the default.
                contactLayout = view.findViewById(R.id.contact_list);
                messageList = view.findViewById(R.id.messege_list);
            }
        }
        if (contactLayout != null) {
            contactLayout.getContactBeanList();
            // When exactly one page is configured there is no segment switch, so the contact view
            // must be made visible here to show at all.
            if (pageNavigationModels != null && pageNavigationModels.size() == 1) {
                contactLayout.setVisibility(View.VISIBLE);
            }
        }
        if (messageList != null) {
            messageList.setVisibility(View.VISIBLE);
            initMessageViewData(messageList);
        }
    }


    /**
     * Observers are keyed by tag. onDestroy removes them by these same three strings, so a renamed
     * tag here must be renamed there too. All three observers only reload the list, whichever
     * message group changed.
     */
    public void initMessageViewData(final MessageListView listView) {


        MessageUnReadCenter.INSTANCE.addObserver("messageList-work", WorkMessage.msgTypes, new Function1< UnreadObserveResult, Unit>() {
            @Override
            public Unit invoke(UnreadObserveResult unreadObserveResult) {
                //刷新数据
                listView.refreshMessage();
                return null;
            }
        });

        MessageUnReadCenter.INSTANCE.addObserver("messageList-info", InfomationNoticeMessage.msgTypes,  new Function1< UnreadObserveResult, Unit>() {
            @Override
            public Unit invoke(UnreadObserveResult unreadObserveResult) {
                //刷新数据
                listView.refreshMessage();
                return null;
            }
        });

        MessageUnReadCenter.INSTANCE.addObserver("messageList-store", StorePerformanceMessage.msgTypes,  new Function1< UnreadObserveResult, Unit>() {
            @Override
            public Unit invoke(UnreadObserveResult unreadObserveResult) {
                //刷新数据
                listView.refreshMessage();
                return null;
            }
        });



        listView.initData();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These must match the tags registered in initMessageViewData.
        String[] tags = new String[]{"messageList-work","messageList-info","messageList-store"};
        MessageUnReadCenter.INSTANCE.removeObserver(tags);
    }

    /**
     * This reads pageNavigationModels as onResumeLoadData left it; while it is null, both items
     * are listed. Items follow the config order, but onSegmentSelected treats index 0 as messages
     * and 1 as contacts.
     */
    @Override
    public void onResumeUpdateNavigationBar() {
        NavigationBar navigationBar = getNavigationBar();
        if (navigationBar == null) return;
        navigationBar.setHiddenRightButton(true);

        List<String> items = new ArrayList<>();
        //消息列表直接进入
        if (isMessageListPage) {
            items.add(MultiLanguageKt.translate(getResources().getString(R.string.message)));
        } else {
            if (pageNavigationModels != null && pageNavigationModels.size() != 0) {
                for (PageNavigationModel pageNavigationModel : pageNavigationModels) {
                    if (pageNavigationModel.getTitle().equals("消息")) {
                        items.add(MultiLanguageKt.translate(getResources().getString(R.string.message)));
                    } else if (pageNavigationModel.getTitle().equals("通讯录")) {
                        items.add(MultiLanguageKt.translate(getResources().getString(R.string.contacts)));
                    }
                }
            } else {
                items.add(MultiLanguageKt.translate(getResources().getString(R.string.message)));
                items.add(MultiLanguageKt.translate(getResources().getString(R.string.contacts)));
            }
        }

        // A single section gets a plain title instead of a segmented control.
        if (items.size() == 1) {
            navigationBar.setTitle(items.get(0));
        } else {
            SegmentedGroup group = new SegmentedGroup(getActivity());
            group.setTitles(items);
            // The group is rebuilt on each resume, so lastSelected restores the previously chosen
            // segment.
            group.setDefaultPosition(lastSelected);
            group.setOnSegmentClickListener(new SegmentedGroup.OnSelectedListener() {
                @Override
                public void onSelected(String title, int position) {
                    lastSelected = position;
                    onSegmentSelected(title, position);
                }
            });
            navigationBar.setNavCenterView(group);
        }
    }

    /**
     * Only a SherlockStructActivity host provides a bar; with any other host, or before attach,
     * this returns null.
     */
    private NavigationBar getNavigationBar() {
        FragmentActivity activity = getActivity();
        if (activity instanceof SherlockStructActivity) {
            return ((SherlockStructActivity) activity).getNavigationBar();
        }
        return null;
    }


    public MessageListView getMessageList() {
        return messageList;
    }

    /**
     * Contacts are loaded while this tab is visible and released when it leaves.
     */
    @Override
    public void onSelectedResume() {
        onContactShow(true);
    }

    @Override
    public void onSelectedPause() {
        onContactShow(false);
    }


    public void setMessageListPage(boolean messageListPage) {
        isMessageListPage = messageListPage;
    }
}
