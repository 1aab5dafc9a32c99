/*
 * Shows the device's photos grouped by folder in a grid and lets the user open one folder to pick
 * images, up to a limit passed by the caller. onCreate sets up the toolbar and asks for storage
 * permission; only after it is granted does init read the limit and any earlier picks from the
 * intent and build the folder list from MediaStore. A tapped folder is put in AlbumDataStoreUtil
 * and AlbumChoiceActivity is started, and onActivityResult reads the edited folder back and
 * rebuilds the selection totals. The result goes out as path strings through setResult and, on
 * submit, as ImageUri objects to the static QuaroraPhotoService.onAlbumListener, which is cleared
 * after submit, back or destroy.
 */
package com.ixrenix.apaas.photolib.album

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.AlbumDataStoreUtil
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R
import java.util.HashMap

class AlbumIndexActivity : AppCompatActivity() {

    companion object {
        /**
         * Request code that onActivityResult checks to recognise results from AlbumChoiceActivity.
         */
        private const val TagSelect = 1111
        /**
         * getPhotoAlbum reads these columns by position (0, 1, 3, 4, 5), so reordering this array
         * changes what each read returns; index 2 is never read.
         */
        private val STORE_IMAGES = arrayOf(
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.LONGITUDE,// 经度
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,// dir id 目录
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME// dir name 目录名字
        )
    }

    private var gridview: GridView? = null
    private var maxLimitText: TextView? = null
    private var btnSubmit: Button? = null
    private var layoutSubmit: View? = null
    /**
     * Set only in init, which runs only after permission is granted; the later !! accesses rely on
     * that.
     */
    private var albumList: List<AlbumIndexItem>? = null
    private var adapter: AlbumIndexAdapter? = null
    /**
     * Paths of every selected photo across all folders, rebuilt from each item's selectedItemUris
     * whenever the selection changes.
     */
    private val uris = mutableListOf<String>()
    /**
     * Filled from selectedItemIds after each child result; returnUri sends only uris.
     */
    private val ids = mutableListOf<String>()
    /**
     * Items the caller passed in; their count is taken from maxLimit, e.g. maxLimit 9 with 3
     * passed in leaves 6.
     */
    private val originUris = mutableListOf<ImageUri>()
    private var maxLimit: Int = 1
    /**
     * Caller-supplied labels read by index: 0 title, 1 permission toast, 2 limit text, 3 submit
     * text, so a non-empty array needs at least four entries.
     */
    private var mlTexts: Array<String> = arrayOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_albumindex)
        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        if (null != toolbar) {
            setSupportActionBar(toolbar)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            toolbar.navigationIcon = resources.getDrawable(R.drawable.img_nav_left_white)
            toolbar.setTitleTextColor(Color.WHITE)
        }
        mlTexts = intent.getStringArrayExtra("mlTexts") ?: arrayOf()
        toolbar.setNavigationOnClickListener { onBackPressed() }
        if (mlTexts.isEmpty()) {
            supportActionBar!!.title = "相册目录".translate()
        } else {
            supportActionBar!!.title = mlTexts[0].translate()
        }
        // The grid is built only inside the granted branch; a denial shows a toast and closes the
        // screen.
        checkPermission(this) { has ->
            if (!has) {
                if (mlTexts.isEmpty()) {
                    Toast.makeText(
                        this@AlbumIndexActivity,
                        "未能获取读取相册权限".translate(),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(this@AlbumIndexActivity, mlTexts[1].translate(), Toast.LENGTH_SHORT).show()
                }
                finish()
            } else {
                init()
            }
        }
    }

    private fun init() {

        maxLimitText = findViewById(R.id.album_index_maxlimit)
        btnSubmit = findViewById(R.id.album_index_submit)
        layoutSubmit = findViewById(R.id.album_index_submitlayout)
        // With the default of 1 the submit layout stays hidden, so picking is single-select.
        maxLimit = intent.getIntExtra("maxLimit", 1)
        val lastUris = mutableListOf<String>()
        // Only non-null localPath values are kept, because they are matched against MediaStore
        // DATA paths to mark photos that were already picked.
        val tempUri = intent.getSerializableExtra("uris") as ArrayList<ImageUri>?
        tempUri?.apply {
            forEach {
                originUris.add(it)
                it.localPath?.let { path -> lastUris.add(path) }
            }
        }

        // 获取相册列表
        albumList = getPhotoAlbum(lastUris)
        adapter = AlbumIndexAdapter(albumList, this)

        gridview = findViewById<GridView>(R.id.album_index_gridview)
        gridview?.adapter = adapter
        gridview?.onItemClickListener = ClickListener

        layoutSubmit?.visibility = if (maxLimit > 1) View.VISIBLE else View.GONE
        // The submit button shows only when there is at most one folder.
        btnSubmit?.visibility = if (albumList!!.size <= 1) View.VISIBLE else View.GONE

        if (mlTexts.isEmpty()) {
            maxLimitText?.text = "最多能选择\\(var)张图片".translate("${maxLimit - originUris.size}")
        } else {
            maxLimitText?.text = mlTexts[2].translate("${maxLimit - originUris.size}")
        }

        btnSubmit?.setOnClickListener { returnUri() }

        // 获取已选中的
        for (item in albumList!!) {
            val temLists = item.selectedItemUris
            if (temLists.size == 0) {
                item.isSelected = false
            } else {
                item.isSelected = true
                uris.addAll(temLists)
            }
        }
        // With zero picks the count goes through String.format; otherwise it is passed as the
        // argument of translate.
        if (uris.size == 0) {
            if (mlTexts.isEmpty()) {
                btnSubmit?.text = String.format("完成".translate(), uris.size)
            } else {
                btnSubmit?.text = String.format(mlTexts[3].translate(), uris.size)
            }
        } else {

            if (mlTexts.isEmpty()) {
                btnSubmit?.text = "完成(\\(var))".translate("${uris.size}")
            } else {
                btnSubmit?.text = mlTexts[3].translate("${uris.size}")
            }
        }

    }

    /**
     * Takes a fresh request code, registers the storage permission with a callback under it, then
     * asks for the grant. Exceptions thrown by the callback are caught and printed so they do not
     * reach PermissionRequestUtil, and the lambda always returns true.
     */
    private fun checkPermission(context: Context, callback: (Boolean) -> Unit)  {
            val RequestCode = PermissionRequestUtil.getRequestCode()
            PermissionRequestUtil.addRequestPermission(RequestCode, "android.permission.WRITE_EXTERNAL_STORAGE") { has, _ ->
                try {
                    callback(has)
                } catch(e: Exception) {
                    e.printStackTrace()
                }
                true
            } .ensurePermissionGranted(RequestCode, context as Activity)
    }

    /**
     * The folder is handed over through AlbumDataStoreUtil rather than intent extras, and the
     * child returns its edited copy there.
     */
    var ClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        // 设置到数据缓存区
        AlbumDataStoreUtil.setAlbumData(albumList!![position])

        val i = Intent(this@AlbumIndexActivity, AlbumChoiceActivity::class.java)
        i.putExtra("maxLimit", maxLimit)//将最大可选张数传入子目录
        i.putExtra("selectedTotal", uris.size)
        // Remaining capacity after the caller's items, the same number shown in the limit text.
        i.putExtra("unSelectedTotal", maxLimit - originUris.size)
        i.putExtra("mlTexts", mlTexts)
        startActivityForResult(i, TagSelect)
    }

    protected fun returnUri() {
        val intent = Intent()
        // The result holds only path strings, as an array under "uris".
        intent.putExtra("uris", uris.toTypedArray())
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TagSelect) {
            if (resultCode == RESULT_OK) {
                // The folder is read before the store is reset, because the reset would lose the
                // child's edits.
                val dir = AlbumDataStoreUtil.getAlbumData()
                AlbumDataStoreUtil.resetAlbumData()
                uris.clear()
                ids.clear()
                // Copies the child's photo list into the folder with the same dir_id, then
                // rebuilds uris and ids from all folders, so the totals cover every folder and not
                // just the edited one.
                for (item in albumList!!) {
                    // 点开自目录后点确定返回一级目录，更新一级目录数据
                    if (item.dir_id == dir.dir_id) {
                        item.bitList.clear()
                        item.bitList.addAll(dir.bitList)
                    }
                    val temLists = item.selectedItemUris
                    if (temLists.size == 0) {
                        item.isSelected = false
                    } else {
                        item.isSelected = true
                        uris.addAll(temLists)
                    }
                    val ids = item.selectedItemIds
                    if (ids.size != 0) {
                        this.ids.addAll(ids)
                    }
                }
                // Set by the child when the user confirmed the whole pick; data is only read when
                // resultCode is RESULT_OK.
                if (data!!.getBooleanExtra("submit", false)) {
                    // Builds an ImageUri for each selected photo in each folder and hands the list
                    // to the listener once, then clears it. createtime is the time of this call,
                    // not when the photo was taken. returnUri runs whether or not a listener was
                    // set.
                    QuaroraPhotoService.onAlbumListener?.apply {
                        val result = arrayListOf<ImageUri>()
                        for (item in albumList!!) {
                            // 点开自目录后点确定默认会返回一级目录，更新一级目录数据
                            if (item.dir_id == dir.dir_id) {
                                item.bitList.clear()
                                item.bitList.addAll(dir.bitList)
                            }

                            for (pItem in item.bitList) {
                                if (pItem.isSelect) {
                                    val uri = ImageUri()
                                    uri.fileName = pItem.name
                                    uri.localPath = pItem.path
                                    uri.createtime = "${System.currentTimeMillis()}"
                                    result.add(uri)
                                }
                            }
                        }
                        onAlbum(result)
                        QuaroraPhotoService.onAlbumListener = null
                    }
                    returnUri()
                }
                if (uris.size == 0) {
                    btnSubmit!!.text = String.format("完成".translate(), uris.size)
                } else {
                    btnSubmit!!.text = "完成(\\(var))".translate("${uris.size}")
                }
                // Redraws the grid so the folders' selected flags show.
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * 获取相册目录列表
     */
    private fun getPhotoAlbum(uris: List<String>): List<AlbumIndexItem> {
        // Rows come newest first (_ID descending) and are grouped by BUCKET_ID, so the first row
        // seen in a folder becomes its cover image. count is a string raised per row, e.g. a
        // folder with three photos goes "1", "2", "3".
        val albumList = ArrayList<AlbumIndexItem>()
        val cursor = MediaStore.Images.Media.query(contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, MediaStore.Images.Media._ID + " desc ")

        val bucketMap = HashMap<String, AlbumIndexItem>()
        while (cursor.moveToNext()) {
            val name = cursor.getString(0)
            val path = cursor.getString(1)
            val photoId = cursor.getString(3)
            val dirId = cursor.getString(4)
            val dirName = cursor.getString(5)

            // A linear lookup in the caller's paths for each row; a photo whose path matches is
            // pre-marked.
            val isSelect = uris.contains(path)
            if (!bucketMap.containsKey(dirId)) {
                val item = AlbumIndexItem()
                item.setName(dirName)
                item.dir_id = dirId
                item.setBitmap(path)
                item.count = "1"
                val photoItem = AlbumPhotoItem(SafeParser.safeToInt(photoId), name, path, isSelect)
                item.bitList.add(photoItem)

                // Only the folder's first photo can set this flag here; init recomputes it from
                // selectedItemUris anyway.
                if (isSelect) {
                    item.isSelected = true
                }
                bucketMap[dirId] = item
            } else {
                val item = bucketMap[dirId]
                var count = SafeParser.safeToInt(item!!.count)
                item.count = (++count).toString()
                val photoItem = AlbumPhotoItem(SafeParser.safeToInt(photoId), name, path, isSelect)
                item.bitList.add(photoItem)
            }
        }
        cursor.close()
        // Folders come out in HashMap key order, so the grid order is not sorted by name or date.
        for (bucketId in bucketMap.keys) {
            albumList.add(bucketMap[bucketId]!!)
        }
        return albumList
    }

    override fun onBackPressed() {
        // Tells the listener the pick was cancelled, then clears it so it is called only once.
        QuaroraPhotoService.onAlbumListener?.apply {
            onAlbumCancel()
            QuaroraPhotoService.onAlbumListener = null
        }
        super.onBackPressed()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on to PermissionRequestUtil, keyed by the request code that
        // checkPermission registered.
        PermissionRequestUtil.handlePermissionResultsAndReset(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the listener whether or not it was called, so a later pick starts without one.
        QuaroraPhotoService.onAlbumListener = null
    }
}
