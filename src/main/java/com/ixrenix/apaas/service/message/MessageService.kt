/*
 * Keeps one shared Message instance for the logged-in user in a volatile companion field;
 * userLogin creates it from the user's unique ID and userLogout disposes and clears it. Companion
 * functions pass refresh, fetch-by-ID and clear requests on to that instance. Refresh and
 * fetch-by-ID report an error through the callback's completion when no instance exists, while
 * clear then does nothing. The nested Msg object reads stored messages through the instance's
 * messageRepository and returns null or an empty list when there is no instance. userLogin must
 * therefore run before any of these calls return data.
 */
package com.ixrenix.apaas.service.message

import android.content.Context
import com.ixrenix.apaas.service.message.db.MessageRepository
import com.ixrenix.apaas.service.message.model.MessageBean
import java.util.ArrayList

class MessageService {

    companion object {

        /**
         * Volatile so an instance set or cleared on one thread by login or logout is seen by calls
         * on other threads.
         */
        @Volatile
        private var message: Message? = null

        /**
         * 消息刷新
         * @param callback 消息回调
         */
        fun refreshMessage(context: Context, callback: MessageCallback) {
            // Without an instance the callback still gets exactly one completion, carrying an
            // exception instead of a null success.
            if (message == null) {
                callback.completion(Exception("message instance is empty"))
                return
            }
            message?.refreshMessage(context, callback)
        }

        /**
         * 根据消息ID获取消息
         * @param context Context
         * @param msgID String
         * @param callback MessageCallback
         */
        fun getMessageTicketById(context: Context, msgID: String, callback: MessageCallback) {
            if (message == null) {
                callback.completion(Exception("message instance is empty"))
                return
            }
            message?.getMessageTicketById(context, msgID, callback)
        }

        /**
         * 清空消息记录
         */
        fun clearMessage() {
            // Has no callback, so with no instance it returns without any signal.
            message?.clearMessage()
        }
    }

    /**
     * An instance method that writes the companion field, so calling it on any MessageService
     * object changes the shared state for every caller.
     */
    fun userLogin(userUniqueId: String) {
        message = Message(userUniqueId = userUniqueId)
    }

    fun userLogout() {
        // Disposed before the field is cleared, so the old instance can release its resources
        // while it is still reachable here.
        message?.dispose()
        message = null
    }

    /**
     * Query results are read only from the logged-in user's repository; there is no network access
     * on this path.
     */
    object Msg {
        /**
         * 根据消息类型查最新一条消息
         * @param messageTypes List<String>
         * @return MessageBean?
         */
        fun findLastMessage(messageTypes: List<String>): MessageBean? {
            // A null result can mean either that no user is logged in or that no stored message
            // matches.
            return message?.messageRepository?.findLastMessage(messageTypes)
        }

        /**
         * 根据消息类型查消息
         * @param messageTypes ArrayList<String>
         * @param index 页码
         * @return List<MessageBean>
         */
        fun findMessageByType(messageTypes: ArrayList<String>, index: Int): List<MessageBean> {
            // Returns an empty list when logged out, so callers can iterate without a null check.
            return message?.messageRepository?.findMessageByType(messageTypes, index) ?: listOf()
        }


        /**
         * 根据消息二级分类查消息
         * @param msgTypes ArrayList<String>
         * @return List<MessageBean>
         */
        fun findCustomerMessageByTypes(msgTypes: ArrayList<String>): List<MessageBean> {
            return message?.messageRepository?.findCustomerMessageByTypes(msgTypes) ?: listOf()
        }

        /**
         * 根据消息二级分类查消息，可根据关键字搜索
         * @param msgType 消息主类型
         * @param msgSubType 消息子类
         * @param keyWord 消息关键字
         * @param index 页码
         * @return List<MessageBean>
         */
        fun findCustomerMessageByKeyWord(
            msgType: String,
            msgSubType: String,
            keyWord: String,
            index: Int
        ): List<MessageBean> {
            // Falls back to an empty ArrayList, so a logged-out caller gets the same result as a
            // search with no hits.
            return message
                ?.messageRepository
                ?.findCustomerMessageByKeyWord(
                    msgType,
                    msgSubType,
                    keyWord,
                    index
                ) ?: arrayListOf()
        }


        /**
         * 根据二级消息分类取最新的一条消息
         * @param msgTypes ArrayList<String>
         * @param msgSubType String
         * @return MessageBean?
         */
        fun findLastCustomerMessageByType(
            msgTypes: ArrayList<String>,
            msgSubType: String
        ): MessageBean? {
            return message?.messageRepository?.findLastCustomerMessageByType(msgTypes, msgSubType)
        }

        /**
         * 查未读消息，可根据关键字搜索
         * @param msgType 消息主类型
         * @param msgSubType 消息子类
         * @param keyWord 消息关键字
         * @param index 页码
         * @return List<MessageBean>
         */
        fun findUnReadMessageByTypes(
            msgType: String,
            msgSubType: String,
            keyWord: String,
            index: Int
        ): List<MessageBean> {
            return message?.messageRepository?.findUnReadMessageByTypes(
                msgType,
                msgSubType,
                keyWord,
                index
            ) ?: arrayListOf()
        }
    }
}
