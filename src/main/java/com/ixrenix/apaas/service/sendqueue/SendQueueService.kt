/*
 * Keeps a per-user persistent send queue of form submissions with attachments. init creates a
 * per-user folder under the app files directory and a SendQueueManager on a per-user database, and
 * it must run before addTask. addTask checks each attachment, either copying it into a folder for
 * the task or confirming it exists remotely, then packs the form content and copied files into a
 * SendQueueBean and stores it, recording every step on a trace span. The other operations pass
 * straight to the manager; without one they do nothing or return empty lists. After destory both
 * fields are null, so isAvailable is false and addTask throws.
 */
package com.ixrenix.apaas.service.sendqueue

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import com.ixrenix.apaas.sendqueue.SendQueueBean
import com.ixrenix.apaas.sendqueue.SendQueueException
import com.ixrenix.apaas.sendqueue.core.SendQueueManager
import com.ixrenix.apaas.sendqueue.core.addTask
import com.ixrenix.apaas.sendqueue.core.clearHistory
import com.ixrenix.apaas.sendqueue.core.deleteTask
import com.ixrenix.apaas.sendqueue.core.querySendQueueList
import com.ixrenix.apaas.sendqueue.core.querySuccessList
import com.ixrenix.apaas.sendqueue.core.resendTask
import com.ixrenix.apaas.service.sendqueue.model.SingleSubmitSQModel
import com.ixrenix.apaas.service.sendqueue.model.data.SingleUnit
import com.ixrenix.apaas.service.sendqueue.ui.SendQueueListActivity
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeSpan
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.probe.TraceParam
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.appFilesDirPath
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.appendPathComponets
import com.ixrenix.apaas.utils.getFileName
import com.ixrenix.apaas.utils.FileUtil
import java.io.File
import java.util.Date
import java.util.UUID

object SendQueueService {

    /**
     * Root folder for per-task attachment copies; addTask treats null here as not initialized.
     */
    @Volatile
    private var fileDir: String? = null

    /**
     * Volatile so unsynchronized reads of the getter see the latest manager; only init and destory
     * assign it because the setter is private.
     */
    @Volatile
    var sendQueueManager: SendQueueManager? = null
        private set

    /**
     * 初始化发送队列
     * @param userUniqueId 唯一标识
     */
    @Synchronized
    fun init(userUniqueId: String) {
        // For userUniqueId "u1" this gives <files>/u1/sendqueue, and addTask creates one subfolder
        // per queue id below it.
        fileDir = appFilesDirPath().appendPathComponets(userUniqueId, "sendqueue")
        FileUtil.createDirIfNeed(fileDir)
        // Each user gets a separate database, for example "sendqueue-u1.db" for "u1".
        val dbName = "sendqueue-%s.db".format(userUniqueId) //数据库名称
        val modelCreator = SendQueueModelCreator() //创建者
        sendQueueManager = SendQueueManager(ApplicationContext.context, dbName, modelCreator)
        sendQueueManager!!.resume()
    }

    /**
     * 展示发送队列列表页面
     *
     * @param activity 当前页面
     * @param emptyTips 异常时候的提示项
     */
    fun showQueueUi(activity: Activity, queueType: String, emptyTips: Array<String>) {
        // The queue type and the tips are passed to the list screen as intent extras under the
        // keys queueType and emptyTips.
        activity.startActivity(Intent(activity, SendQueueListActivity::class.java).apply {
            putExtra("queueType", queueType)
            putExtra("emptyTips", emptyTips)
        })
    }

    /**
     * 销毁数据库对象
     */
    @Synchronized
    fun destory() {
        // Clearing the fields after dispose turns later delete, resend, clear and query calls into
        // no-ops and makes addTask throw.
        sendQueueManager?.dispose()
        sendQueueManager = null
        fileDir = null
    }

    /**
     * 添加到发送队列
     * @param label 标题
     * @param modelCode 模块标识
     * @param logicCode 表单标识
     * @param contents 数据
     * @param uploadFileInfos 图片及其他附件
     */
    @Synchronized
    @Throws(SendQueueException::class)
    fun addTask(
        label: String,
        modelCode: String,
        logicCode: String,
        contents: Map<String, Any>,
        uploadFileInfos: List<UploadFileInfo>,
        traceParam: Map<String, String>? = null
    ) {
        // The span may be null, so every use below goes through safe calls; a null traceParam
        // becomes an empty map.
        val span = FlyEye.makeSpan("addTask", TraceParam(traceParam ?: emptyMap()))

        try {
            span?.setAttribute("groupid", "")
            span?.setAttribute(
                mutableMapOf(
                    "modelCode" to modelCode,
                    "logicCode" to logicCode
                )
            )
            // The id and sendtime attributes are set again at the end, once the bean has real
            // values.
            span?.setAttribute(
                mutableMapOf(
                    "id" to "",
                    "sendtime" to "",
                    "title" to label,
                    "content" to contents
                )
            )
            // 检查发送队列是否已初始化
            if (sendQueueManager == null || fileDir == null) {
                throw SendQueueException("发送队列没有初始化")
            }
            // 生成队列唯一id
            val queueId = UUID.randomUUID().toString().replace("-", "")
            // A UUID without dashes is 32 hex characters; the task's files go into
            // fileDir/<queueId>.
            val queueDir = fileDir!!.appendPathComponet(queueId)
            // 校验上传的文件，并复制到队列文件目录
            var tempUploadFileInfos = ArrayList<UploadFileInfo>()
            // Any attachment that fails either check throws, so the task never reaches the
            // database.
            uploadFileInfos.forEach { fileInfo ->
                //这里考虑支持下旧有格式的前缀
                var checkFilePath = fileInfo.filePath
                var checkFileExists = File(checkFilePath).exists()
                if (checkFileExists.not()) {
                    // If the path is missing, every segment such as "w_100h_200/" is removed and
                    // the file is checked again, so ".../w_100h_200/a.jpg" is retried as
                    // ".../a.jpg".
                    val pattern = Regex("w_[0-9]+h_[0-9]+/")
                    if (pattern.containsMatchIn(checkFilePath)) {
                        checkFilePath = checkFilePath.replace(pattern, "")
                        checkFileExists = File(checkFilePath).exists()
                    }
                }

                // A missing file counts as length 0, so both missing and empty local files go to
                // the remote check.
                val checkFileSizeLength = if (checkFileExists) File(checkFilePath).length() else 0L
                span?.addEvent(
                    "localCheck", mutableMapOf(
                        "checkExist" to checkFileExists,
                        "checkLength" to checkFileSizeLength,
                        "fileName" to fileInfo.filePath.getFileName(),
                        "filePath" to fileInfo.filePath,
                        "reFilePath" to checkFilePath,
                    )
                )
                if (checkFileExists && checkFileSizeLength > 0) {
                    val dest = queueDir.appendPathComponet(fileInfo.getFileName())
                    val ret = FileUtil.copy(checkFilePath, dest)
                    if (ret) {
                        // Comparing sizes catches a copy that reported success but wrote fewer
                        // bytes than the source.
                        if (File(dest).length() == checkFileSizeLength) {
                            // The new entry keeps the original storage and dateTime but points at
                            // the copy inside the queue folder.
                            val newInfo =
                                UploadFileInfo(fileInfo.storage, fileInfo.dateTime, dest)
                            tempUploadFileInfos.add(newInfo)
                        } else {
                            throw SendQueueException(
                                "文件复制后大小不一致: " + "${checkFileSizeLength}；${File(
                                    dest
                                ).length()}"
                            )
                        }
                    } else {
                        throw SendQueueException("文件复制错误: ${fileInfo.filePath}；${dest}")
                    }
                } else {
                    // Files that are not usable locally are checked by storage, dateTime and file
                    // name. They are not added to tempUploadFileInfos, so the stored images list
                    // holds only the locally copied files.
                    val checkRet = try {
                        val exists = OSSStorageService.checkFileIsExist(
                            fileInfo.storage, fileInfo.dateTime, fileInfo.getFileName()
                        )
                        span?.addEvent(
                            "ossCheck", mutableMapOf(
                                "checkExist" to exists,
                                "fileName" to fileInfo.filePath.getFileName()
                            )
                        )
                        exists
                    } catch (r: Exception) {
                        // Errors from the remote check are wrapped together with the file path,
                        // and the whole task is aborted.
                        throw SendQueueException("文件OSS检查错误: ${fileInfo.filePath}", r)
                    }
                    if (!checkRet) {
                        throw SendQueueException("文件不存在: ${fileInfo.filePath}")
                    }
                }
            }
            // 根据参数生成表单内容
            val jsonObj = Gson().toJsonTree(contents).asJsonObject
            // 根据文件列表生成文件列表
            val jsonArr =
                Gson().toJsonTree(tempUploadFileInfos.map { it.toMap() }).asJsonArray
            // 生成参数实体对象
            val unit = SingleUnit.builder(modelCode, logicCode).addContent(jsonObj).addImages(jsonArr).setTitle(label).setTrace(span?.nextSpan()?.toMap()).build()
            // 转化为JSON内容
            val content = Gson().toJson(unit.toJsonObject())
            // The bean stores the model class as a name string rather than a Class reference,
            // alongside the serialized unit JSON.
            val sendQueueBean = SendQueueBean().apply {
                this.queueid = queueId
                this.content = content
                this.title = label
                this.modelClazz = SingleSubmitSQModel::class.java.name
                // The send time is in epoch milliseconds.
                this.sendtime = Date().time
            }
            span?.setAttribute(
                mutableMapOf(
                    "id" to sendQueueBean.queueid,
                    "sendtime" to sendQueueBean.sendtime,
                    "title" to sendQueueBean.title,
                    "content" to sendQueueBean.content,
                )
            )
            // 存入数据库
            val ret = sendQueueManager!!.addTask(sendQueueBean)
            // A false result from the manager becomes an exception, so callers only ever learn of
            // failure through SendQueueException.
            if (!ret) {
                throw SendQueueException("发送队列添加任务失败")
            }
        } catch (e: Exception) {
            // Other errors, such as a Gson failure when contents does not serialize to a JSON
            // object, are wrapped so callers only see SendQueueException. Each error is recorded
            // on the span, logged and rethrown, including the not-initialized error thrown inside
            // the try.
            val err = if (e is SendQueueException) {
                e
            } else {
                SendQueueException("添加到发送队列异常", e)
            }
            span?.recordException(err)?.setErrorStatus()
            err.printStackTraceAndLog()
            throw err
        } finally {
            // The span is ended on both success and failure.
            span?.end()
        }
    }

    /**
     * 删除任务
     *
     * @param bean 任务
     */
    @Synchronized
    fun deleteTask(bean: SendQueueBean) {
        // Does nothing when the queue has not been initialized.
        sendQueueManager?.let {
            it.deleteTask(bean)
        }
    }

    /**
     * 重新发送
     *
     * @param bean 任务
     */
    @Synchronized
    fun resendTask(bean: SendQueueBean) {
        sendQueueManager?.let { it.resendTask(bean, true) }
    }

    /**
     * 清除所有发送成功的历史记录
     *
     */
    @Synchronized
    fun clearHistory() {
        // clearHistory returns the queue ids it removed, and each id's attachment folder
        // fileDir/<id> is then deleted.
        val queueIds = sendQueueManager?.let { it.clearHistory() }
        queueIds?.forEach {
            FileUtil.deleteDir(fileDir?.appendPathComponet(it))
        }
    }

    /**
     * 查询存在未发送成功的任务
     *
     */
    @Synchronized
    fun querySendQueueList() = sendQueueManager?.let { it.querySendQueueList() } ?: emptyList()

    /**
     * 查询已经发送成功的列表
     *
     */
    @Synchronized
    fun querySuccessList() = sendQueueManager?.let { it.querySuccessList() } ?: emptyList()

    /**
     * 是否可以使用
     * @return
     */
    @Synchronized
    fun isAvailable() = sendQueueManager != null && fileDir != null
}
