/*
 * A tab that shows either the contacts list or the message list, chosen once in onCreateView from
 * setContactsPage. For messages, the first resume loads the groups and registers an unread
 * observer. Every resume and every observer call re-reads the messages and passes the summed
 * unread count to the listener, and onDestroy unregisters the observer.
 */
package com.ixrenix.quarora.apaas.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ixrenix.apaas.engine.message.ui.AppMsgListener
import com.ixrenix.apaas.engine.message.ui.MessageListView
import com.ixrenix.apaas.service.message.MessageUnReadCenter
import com.ixrenix.apaas.widget.lazytabview.LazyTabViewPagerFragment2
import com.ixrenix.quarora.apaas.contacts.view.ContactLinearLayout
import com.ixrenix.quarora.apaas.ui.base.SherlockStructActivity

/**
 * A message or contacts tab built from a navigation node: the contacts list for the contacts
 * page, otherwise the message groups, whose unread total goes to the tab's listener.
 */
class CustomerMessageFragment : LazyTabViewPagerFragment2() {

    private var contactsPage = false
    private var customerPage = false
    private var appMsgListener: AppMsgListener? = null
    private var messageList: MessageListView? = null
    private var contactLayout: ContactLinearLayout? = null

    /**
     * Must be called before onCreateView; a later change does not swap the view already built.
     */
    fun setContactsPage(isContactsPage: Boolean) {
        contactsPage = isContactsPage
    }

    fun setCustomerPage(isCustomerPage: Boolean) {
        customerPage = isCustomerPage
    }

    fun setAppMsgListener(listener: AppMsgListener) {
        appMsgListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val frame = FrameLayout(inflater.context)
        if (contactsPage) {
            contactLayout = ContactLinearLayout(inflater.context, null).also { frame.addView(it) }
        } else {
            messageList = MessageListView(inflater.context).also { frame.addView(it) }
        }
        return frame
    }

    override fun onResumeLoadData(isFirst: Boolean) {
        if (contactsPage) {
            // Contacts load on the first resume only and never report an unread count.
            if (isFirst) contactLayout?.getContactBeanList()
            return
        }
        val list = messageList ?: return
        if (isFirst) {
            // initData runs first, so the models exist when their message types are collected for
            // the observer.
            list.initData()
            MessageUnReadCenter.addObserver(OBSERVER_TAG, list.models.flatMap { it.messageTypes }.toTypedArray()) {
                refresh()
            }
        }
        // Also refreshes on every resume, so the count is current even if no notification arrived
        // while the tab was away.
        refresh()
    }

    private fun refresh() {
        val list = messageList ?: return
        list.refreshMessage()
        // Groups with 2 and 3 unread messages report 5.
        appMsgListener?.onUnreadCountChanged(list.models.sumOf { it.unreadCount })
    }

    override fun onResumeUpdateNavigationBar() {
        (activity as? SherlockStructActivity)?.navigationBar?.apply {
            setTitle(fTag?.toString() ?: "")
            setHiddenRightButton(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters by the constant tag, so this fragment's refresh is no longer called after
        // destruction.
        MessageUnReadCenter.removeObserver(arrayOf(OBSERVER_TAG))
        contactLayout?.recycleData()
    }

    private companion object {
        const val OBSERVER_TAG = "CustomerMessageFragment"
    }
}
