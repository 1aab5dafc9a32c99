package com.ixrenix.apaas.service.message.db

import com.ixrenix.apaas.sendqueue.DaoMaster
import com.ixrenix.apaas.service.message.model.MessageBean
import com.ixrenix.apaas.service.message.model.MessageBeanDao
import com.ixrenix.apaas.service.message.model.MessageTimeBean
import com.ixrenix.apaas.service.message.model.MessageUnreadBean
import com.ixrenix.apaas.utils.ApplicationContext
import org.greenrobot.greendao.query.QueryBuilder

/**
 * The messages of one user, kept in "message-<user>.db" (the shared greenDAO schema): the
 * messages themselves, when they were last fetched, and the unread count of each type.
 * Lists are newest first; paged queries return [PAGE_SIZE] messages for page index 0, 1, ...
 */
class MessageRepository(userUniqueId: String) {
    private val helper = DaoMaster.DevOpenHelper(ApplicationContext.context, "message-$userUniqueId.db")
    private val session = DaoMaster(helper.writableDatabase).newSession()
    private val messages = session.messageBeanDao

    private fun query(types: Collection<String>, subType: String? = null, keyWord: String? = null, unreadOnly: Boolean = false): QueryBuilder<MessageBean> {
        val q = messages.queryBuilder().where(MessageBeanDao.Properties.Msgtype.`in`(types))
        if (!subType.isNullOrEmpty()) q.where(MessageBeanDao.Properties.Msgsubtype.eq(subType))
        if (!keyWord.isNullOrEmpty()) q.whereOr(MessageBeanDao.Properties.Title.like("%$keyWord%"), MessageBeanDao.Properties.Content.like("%$keyWord%"))
        if (unreadOnly) q.where(MessageBeanDao.Properties.Isread.eq(false))
        return q.orderDesc(MessageBeanDao.Properties.Sendtime)
    }

    private fun QueryBuilder<MessageBean>.page(index: Int) = offset(index * PAGE_SIZE).limit(PAGE_SIZE).list()

    @Synchronized
    fun save(list: List<MessageBean>) = messages.insertOrReplaceInTx(list)

    @Synchronized
    fun findLastMessage(types: List<String>): MessageBean? = query(types).limit(1).list().firstOrNull()

    @Synchronized
    fun findMessageByType(types: ArrayList<String>, index: Int): List<MessageBean> = query(types).page(index)

    @Synchronized
    fun findCustomerMessageByTypes(types: ArrayList<String>): List<MessageBean> = query(types).list()

    @Synchronized
    fun findCustomerMessageByKeyWord(msgType: String, msgSubType: String, keyWord: String, index: Int): List<MessageBean> =
        query(listOf(msgType), msgSubType, keyWord).page(index)

    @Synchronized
    fun findLastCustomerMessageByType(types: ArrayList<String>, msgSubType: String): MessageBean? =
        query(types, msgSubType).limit(1).list().firstOrNull()

    @Synchronized
    fun findUnReadMessageByTypes(msgType: String, msgSubType: String, keyWord: String, index: Int): List<MessageBean> =
        query(listOf(msgType), msgSubType, keyWord, unreadOnly = true).page(index)

    @Synchronized
    fun lastGetTime(userId: String): String? = session.messageTimeBeanDao.load(userId)?.lastgettime

    @Synchronized
    fun saveLastGetTime(userId: String, time: String) = session.messageTimeBeanDao.insertOrReplace(MessageTimeBean(userId, time))

    @Synchronized
    fun unreadCount(type: String): Int = session.messageUnreadBeanDao.load(type)?.count ?: 0

    @Synchronized
    fun setUnreadCount(type: String, count: Int) = session.messageUnreadBeanDao.insertOrReplace(MessageUnreadBean(type, count))

    @Synchronized
    fun clear() {
        messages.deleteAll()
        session.messageTimeBeanDao.deleteAll()
        session.messageUnreadBeanDao.deleteAll()
    }

    fun close() = helper.close()

    companion object {
        const val PAGE_SIZE = 20
    }
}
