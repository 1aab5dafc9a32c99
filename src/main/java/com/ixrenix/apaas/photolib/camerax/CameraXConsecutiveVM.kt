/*
 * Drives the camera screen's consecutive-shot mode and leaves drawing and camera work to the
 * CameraXViewInterface it is given. initVM reads the shot limit and any images passed in, and
 * copies them into both lists. Each capture goes through handlePicture. It builds an ImageUri, may
 * compare perceptual hashes of the preview and saved files, and asks the global consecutive
 * listener whether to keep the shot. Kept shots are added to cachePhotoArray on the main thread.
 * originPhotoArray marks the passed-in images so that discarding removes only this session's
 * files. File work runs on IO coroutines, and view updates switch back to Main, where showDialog
 * is paired with closeDialog.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Intent
import android.graphics.BitmapFactory
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.bitmap.ImagePHash
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *
 * CameraX界面的连拍模式的业务逻辑处理类，主要是一些交互逻辑，具体的实现会去调用XViewImpl中的实现
 *
 * @param XVimpl 上述提到的XViewImpl
 */
class CameraXConsecutiveVM(val XVimpl: CameraXViewInterface) : CameraXVMInterface{

    /**
     * Kotlin runs initialisers in declaration order, so the list fields below are not yet set
     * while initCamera runs.
     */
    init {
        XVimpl.initCamera()

    }

    /**
     * 拍照的单张以及原始数量
     */
    var cachePhotoArray = mutableListOf<ImageUri>()
    /**
     * Holds the images passed in through the intent, so later steps can tell them apart from shots
     * taken on this screen.
     */
    var originPhotoArray = mutableListOf<ImageUri>()
    /**
     * Stays 1 until initVM reads "maxPhotoCount".
     */
    private var maxShotLimit = 1


    /**
     * 对于入参的一些初始化操作
     */
    override fun initVM(intent:Intent?)
    {
        XVimpl.modeSwitch(1)
        // A null intent and a missing extra both give 1.
        maxShotLimit = intent?.getIntExtra("maxPhotoCount",1)?:1
        originPhotoArray = if (intent!=null && intent.getSerializableExtra("imageUriList")!=null)
        {
            // An extra of any other type would throw ClassCastException here.
            intent.getSerializableExtra("imageUriList") as ArrayList<ImageUri>
        }
        else
        {
            ArrayList()
        }
        // The cache starts with the passed-in images, so they count toward the limit: with a limit
        // of 5 and 3 passed in, only 2 more shots are allowed.
        cachePhotoArray.addAll(originPhotoArray)
        XVimpl.updateAlbum(cachePhotoArray,"")
    }



    /**
     * Once the cache holds maxShotLimit items, a toast is shown and false is returned.
     */
    override fun checkShotCounterPermission(): Boolean {
        if (cachePhotoArray.size >= maxShotLimit)
        {
            XVimpl.showToast("已达到最大拍照数量，请删除部分照片或确认拍照结果")
            return false
        }
        return true
    }

    /**
     * 真正的照片缓存路径附于图片URI中，并交给连拍回调处理
     *
     * @param filedir 真正的生成文件文件夹
     * @param filename 生成的文件名称
     * @param previewName 预览的文件名称，主要是用于对真正生成文件与预览文件进行对比，得到一个简单的差值该图片的可信度
     * @param waterMarkBean
     */
    override fun handlePicture(
        filedir: String?,
        filename: String?,
        previewName: String?,
        waterMarkBean: WaterMarkBean
    )
    {
        //显示弹窗
        XVimpl.showDialog()
        // Decoding, hashing and the listener call all run off the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            val localPath = "$filedir/$filename"
            val imageUri = ImageUri()
            imageUri.localPath = localPath
            // Stores the creation time as epoch milliseconds in string form.
            imageUri.createtime = "" + Date().time
            imageUri.fileName = filename
            //如果存在预览临时文件,则检测相似度
            if (File("${PathConstant.AppPath}/tempCameraFiles/$previewName").exists()) {
                val imagePHash = ImagePHash()
                val timeBegin = System.currentTimeMillis()
                val bitmapPreview = BitmapFactory.decodeFile("${PathConstant.AppPath}/tempCameraFiles/$previewName")
                val calcPHash1 = bitmapPreview?.let { imagePHash.calcPHash(it) }
                val bitmapGenerate = BitmapFactory.decodeFile("${filedir}/$filename")
                val calcPHash2 = bitmapGenerate?.let { imagePHash.calcPHash(it) }
                // Gives -1 when either bitmap fails to decode.
                val dist = if (calcPHash1 == null || calcPHash2 == null) -1 else imagePHash.distance(calcPHash1, calcPHash2)
                val timeEnd = System.currentTimeMillis()
                bitmapPreview?.recycle()
                bitmapGenerate?.recycle()

                // Only a distance of exactly 0 (identical hashes) marks "1"; any other value,
                // including -1, marks "0".
                if (dist == 0)
                    imageUri.isTrick = "1"
                else
                    imageUri.isTrick = "0"
            }

            // With no listener the shot is neither added to the cache nor reported.
            if (QuaroraPhotoService.onCameraConsecutiveListener == null) {
                return@launch
            }

            try {
                // A null answer becomes an exception, so it takes the error path below.
                val result = QuaroraPhotoService.onCameraConsecutiveListener?.onPhotoTaken(imageUri, waterMarkBean)
                        ?: throw Exception("result is null")

                // The list change and the view calls are made on Main, where the other list edits
                // also happen.
                GlobalScope.launch(Dispatchers.Main) {
                    if (result) {
                        cachePhotoArray.add(imageUri)
                        XVimpl.updateImgPreview(imageUri)
                        XVimpl.updateAlbum(cachePhotoArray,"")
                    }
                    else
                    {
                        // A rejected shot only refreshes the album, with no message.
                        XVimpl.updateAlbum(null,"")
                    }

                    XVimpl.closeDialog()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    XVimpl.updateAlbum(null,"拍照错误: ${ex.message}")

                    XVimpl.closeDialog()
                }
            }

        }
    }

    /**
     * 对照片的数据做删除操作，删的同时看一下更新之前的需不需要拉上之前的原始数据
     *
     * @param number 需要删除的照片在数据源中的编号
     */
    override fun deletePic(number: Int) {
        XVimpl.showDialog()
        GlobalScope.launch(Dispatchers.IO) {
            try
            {
                // The index is read on the IO thread.
                FileUtil.deleteFile(cachePhotoArray[number].localPath)
            }
            catch (e:Exception)
            {
                withContext(Dispatchers.Main) {
                    XVimpl.updateAlbum(null,"照片删除出错: ${e.message}")
                    XVimpl.closeDialog()
                }
            }

            withContext(Dispatchers.Main) {
                // Removing the item from originPhotoArray as well keeps every original in
                // originPhotoArray also present in the cache.
                if (originPhotoArray.contains(cachePhotoArray[number])) {
                    originPhotoArray.remove(cachePhotoArray[number])
                }
                cachePhotoArray.removeAt(number)

                XVimpl.closeDialog()
            }

        }
    }

    /**
     * 回传数据，退出界面
     *
     * 连拍界面可能需要多次拍照之后统一的返回一次，所以单独独立了一个confirmPics。
     */
    override fun confirmPics()
    {
        // The listener receives every cached image, passed-in ones included; it is then cleared so
        // that no later callback reaches this session.
        if(QuaroraPhotoService.onCameraConsecutiveListener != null){
            QuaroraPhotoService.onCameraConsecutiveListener!!.onCamera(cachePhotoArray)
        }
        QuaroraPhotoService.onCameraConsecutiveListener = null
        XVimpl.exitCamera()
    }

    /**
     * 退出界面并删除已经拍摄的照片
     */
    override fun deletePicsAndExit()
    {
        // Deletes only files captured on this screen and leaves passed-in images on disk.
        GlobalScope.launch(Dispatchers.IO) {
            try
            {
                for (imageUri in cachePhotoArray)
                {
                    if (!originPhotoArray.contains(imageUri))
                    {
                        FileUtil.deleteFile(imageUri.localPath)
                    }
                }
            }
            catch (e:Exception)
            {
                e.printStackTrace()
                XVimpl.exitCamera()
            }
            finally {
                // The cache is emptied whether or not a deletion threw.
                cachePhotoArray.clear()
            }
            withContext(Dispatchers.Main)
            {
                XVimpl.exitCamera()
            }
        }
    }


}
