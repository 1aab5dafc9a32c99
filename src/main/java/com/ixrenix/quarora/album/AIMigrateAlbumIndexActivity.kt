/*
 * Shows the device's images grouped into albums, lets the user open one album at a time for
 * picking, and returns the chosen file paths to the caller. onCreate asks for storage permission
 * and only then runs init, which builds the album list from MediaStore and binds it to the grid.
 * Tapping an album puts it in AlbumDataStoreUtil and starts AIMigrateAlbumChoiceActivity.
 * onActivityResult reads the edited album back, rebuilds the selected paths from every album, and
 * either refreshes the screen or finishes. Optional "mlTexts" strings replace the built-in title,
 * toast and button texts.
 */
package com.ixrenix.quarora.album

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ixrenix.apaas.aiphotolib.R
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.quarora.bean.AIImageUri
import com.ixrenix.apaas.photolib.album.AlbumIndexAdapter as AIMigrateAlbumIndexAdapter
import com.ixrenix.apaas.photolib.album.AlbumIndexItem as AIMigrateAlbumIndexItem
import com.ixrenix.apaas.photolib.album.AlbumPhotoItem as AIMigrateAlbumPhotoItem
import com.ixrenix.apaas.photolib.util.AlbumDataStoreUtil as AIMigrateAlbumDataStoreUtil
import com.ixrenix.quarora.utils.AIQuaroraPhotoService

class AIMigrateAlbumIndexActivity : AppCompatActivity() {

    private lateinit var adapter: AIMigrateAlbumIndexAdapter;
    private lateinit var albumList: List<AIMigrateAlbumIndexItem> ;
    private lateinit var gridview: GridView
    private lateinit var maxLimitText: TextView
    private lateinit var btnSubmit: Button
    private lateinit var layoutSubmit: View
    /**
     * Total number of images the caller allows; init reads it from the "maxLimit" extra, default
     * 1.
     */
    private var maxLimit = 1
    /**
     * File paths selected across all albums, rebuilt from scratch after each return from the
     * choice screen; returnUri sends it back as a String array.
     */
    private val uris = ArrayList<String>();
    private val ids = ArrayList<String>();
    /**
     * Images the caller had already chosen; only their count is used, to work out how many slots
     * are left.
     */
    private val originUris = ArrayList<AIImageUri>()
    /**
     * Caller-supplied texts by index: 0 title, 1 permission toast, 2 limit text, 3 empty submit
     * label, 4 submit label with count. In 2 and 4 the token "\(var)" is turned into %d before
     * formatting.
     */
    private var mlTexts:Array<String>? = null

    companion object {
        /**
         * Request code for the choice screen, checked in onActivityResult.
         */
        private val TagSelect = 1111

        /**
         * Column order matters: getPhotoAlbum reads by position, 0 name, 1 path, 3 id, 4 bucket
         * id, 5 bucket name; position 2 is not read.
         */
        private val STORE_IMAGES = arrayOf<String>(MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_migrate_albumindex)
        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        setSupportActionBar(toolbar)
        val actionbar: ActionBar? = supportActionBar
        actionbar?.setDisplayHomeAsUpEnabled(true);

        toolbar.navigationIcon = resources.getDrawable(R.drawable.img_nav_left_white)
        toolbar.setTitleTextColor(Color.WHITE)
        // Read before the title and permission texts below, since both depend on it.
        mlTexts = intent.getStringArrayExtra("mlTexts")
        toolbar.setNavigationOnClickListener(){
            onBackPressed()
        }

        if(!mlTexts.isNullOrEmpty()){
            supportActionBar?.title = mlTexts!![0]
        }else {
            supportActionBar?.title = "相册目录"
        }
        // The views are only looked up and filled once permission is granted; on denial a toast is
        // shown and the screen closes.
        checkPermission(this){
            if(!it){
                if(mlTexts!=null){
                    if(!mlTexts.isNullOrEmpty()){
                        Toast.makeText(this, mlTexts!![1], Toast.LENGTH_SHORT).show()
                    }else{
                        Toast.makeText(this, "未能获取读取相册权限", Toast.LENGTH_SHORT).show()
                    }
                }else{
                    Toast.makeText(this, "未能获取读取相册权限", Toast.LENGTH_SHORT).show()
                }

                finish()
            }else
                init()
        }

    }

    private fun init(){
        maxLimitText = findViewById(R.id.album_index_maxlimit)
        btnSubmit = findViewById(R.id.album_index_submit)
        layoutSubmit = findViewById(R.id.album_index_submitlayout)
        maxLimit = intent.getIntExtra("maxLimit", 1)
        val cacheUrls = ArrayList<String>()
        // A missing extra becomes an empty list, so the remaining-count math below still works.
        val selectedUris = intent.getSerializableExtra("uris") as ArrayList<AIImageUri>? ?: ArrayList()
        for (uri in selectedUris) {
            originUris.add(uri)
        }
        // cacheUrls is empty here, so getPhotoAlbum marks no photo as selected at start.
        albumList = getPhotoAlbum(cacheUrls);
        adapter = AIMigrateAlbumIndexAdapter(albumList,this)
        gridview = findViewById(R.id.album_index_gridview)
        gridview.adapter = adapter
        gridview.setOnItemClickListener(ClickListener)
        // The submit row only appears when more than one image may be picked.
        layoutSubmit.visibility = if (maxLimit > 1) View.VISIBLE else View.GONE
        btnSubmit.visibility = if (albumList.size > 1) View.GONE else View.VISIBLE
        if(!mlTexts.isNullOrEmpty()){
            // Shows the slots left, for example maxLimit 9 with 2 preselected gives 7.
            maxLimitText.text = String.format(mlTexts!![2].replace("\\(var)", "%d"),maxLimit - originUris.size)
        }else {
            maxLimitText.text = String.format("最多能选择%d张图片", maxLimit - originUris.size)
        }


        btnSubmit.setOnClickListener {
            returnUri()
        }

        // Sets each album's selected flag and seeds uris from the selectedItemUris each album
        // reports.
        for (albumIndexItem in albumList) {
            val selectedItemUris = albumIndexItem.selectedItemUris
            if (selectedItemUris.size == 0) {
                albumIndexItem.selected = false
            } else {
                albumIndexItem.selected = true
                uris.addAll(selectedItemUris)
            }
        }
        if (uris.size == 0) {
            if(!mlTexts.isNullOrEmpty()){
                btnSubmit.text = String.format(mlTexts!![3], uris.size)
            }else {
                btnSubmit.text = String.format("完成", uris.size)
            }
        } else {
            if(!mlTexts.isNullOrEmpty()){
                btnSubmit.text = String.format(mlTexts!![4].replace("\\(var)", "%d"), uris.size)
            }else {
                btnSubmit.text = String.format("完成(%d)", uris.size)
            }
        }
    }


    /**
     * Returns the current selected paths under "uris" with RESULT_OK and closes the screen.
     */
    protected fun returnUri() {

        val intent = Intent()
        val uri_array = uris.toTypedArray()
        intent.putExtra("uris", uri_array)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }



    /**
     * Passes the tapped album through AlbumDataStoreUtil rather than the intent; onActivityResult
     * reads it back from the same place.
     */
    var ClickListener: AdapterView.OnItemClickListener = OnItemClickListener { view, view1, i, l ->
        AIMigrateAlbumDataStoreUtil.setAlbumData(albumList[i])
        val intent = Intent(this, AIMigrateAlbumChoiceActivity::class.java)
        intent.putExtra("maxLimit", maxLimit)
        intent.putExtra("selectedTotal", uris.size)
        // Slots left after the caller's own picks, the same value shown in maxLimitText.
        intent.putExtra("unSelectedTotal", maxLimit - originUris.size)
        intent.putExtra("mlTexts",mlTexts)
        startActivityForResult(intent, TagSelect)
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE through PermissionRequestUtil and hands the outcome to
     * callback. An exception thrown by callback is printed and does not escape.
     */
    private fun checkPermission(context:Context,callback : (Boolean) -> Unit) {
        val requestCode = PermissionRequestUtil.getRequestCode();
        PermissionRequestUtil.addRequestPermission(requestCode,  Manifest.permission.WRITE_EXTERNAL_STORAGE){ isSuccess, resultMap ->
            try{
                callback(isSuccess)
            }catch (e:Exception){
                e.printStackTrace()
            }
            true
        }.ensurePermissionGranted(requestCode,context as Activity);
    }



    /**
     * Only a RESULT_OK reply to TagSelect is handled; any other result leaves the selection as it
     * was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TagSelect && resultCode == RESULT_OK) {
            // The stored album is read first and then reset, so a later tap starts from a clean
            // store.
            val tempData = AIMigrateAlbumDataStoreUtil.getAlbumData()
            AIMigrateAlbumDataStoreUtil.resetAlbumData()
            // Both lists are rebuilt from every album, not just the one edited, so picks in other
            // albums are kept.
            uris.clear()
            ids.clear()
            for (indexBarItem in albumList) {
                // Albums are matched by dir_id; the matched album's photo list is replaced by the
                // edited copy before its selection is read.
                if (indexBarItem.dir_id == tempData.dir_id) {
                    indexBarItem.bitList.clear()
                    indexBarItem.bitList.addAll(tempData.bitList)
                }
                val selectedItemUris = indexBarItem.selectedItemUris
                if (selectedItemUris.size == 0) {
                    indexBarItem.selected = false
                } else {
                    indexBarItem.selected = true
                    uris.addAll(selectedItemUris)
                }

                val selectedItemIds = indexBarItem.selectedItemIds
                if (selectedItemIds.size != 0) {
                    ids.addAll(selectedItemIds)
                }
            }
            // The choice screen sets "submit" when the user finished there; in that case the
            // result is delivered and this screen closes too.
            if (data!!.getBooleanExtra("submit", false)) {

                if (AIQuaroraPhotoService.onAlbumListener != null) {
                    // This local list shadows the uris field; it feeds only the listener, while
                    // returnUri still sends the path strings in the field.
                    val uris = java.util.ArrayList<AIImageUri>()
                    for (indexBarItem in albumList) {
                        if (indexBarItem.dir_id == tempData.dir_id) {
                            indexBarItem.bitList.clear()
                            indexBarItem.bitList.addAll(tempData.bitList)
                        }
                        for (indexItem in indexBarItem.bitList) {
                            if (indexItem.isSelect) {
                                val temp = AIImageUri()
                                temp.fileName = indexItem.name
                                temp.localPath = indexItem.path
                                // createtime is the current time when the result is built, not the
                                // file's own date.
                                temp.createtime = System.currentTimeMillis().toString() + ""
                                uris.add(temp)
                            }
                        }
                    }
                    AIQuaroraPhotoService.onAlbumListener?.onAlbum(uris)
                    // Cleared after one call, so the listener fires at most once.
                    AIQuaroraPhotoService.onAlbumListener = null
                }
                returnUri();
            }

            // Refreshes the label with the new count; this path always uses the built-in texts,
            // even when mlTexts is set.
            if (uris.size == 0) {
                btnSubmit.text = String.format("完成", uris.size)
            } else {
                btnSubmit.text = String.format("完成(%d)", uris.size)
            }
            adapter.notifyDataSetChanged()
        }

    }

    /**
     * 获取所有的相册
     * @param selectedUris  已经被选择的uri
     *
     * @return 返回相册列表
     */
    private fun getPhotoAlbum(selectedUris: List<String>): List<AIMigrateAlbumIndexItem> {
        // Scans every external image newest-id first and groups them by bucket id in hashMap. The
        // first row seen for a bucket creates its item and sets its cover path, and later rows add
        // photos and raise count. Album order follows HashMap key iteration, not the query order.
        val albums = java.util.ArrayList<AIMigrateAlbumIndexItem>();
        val cursor: Cursor = MediaStore.Images.Media.query(contentResolver,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES,
                null, "_id desc ")
        val hashMap = HashMap<String, AIMigrateAlbumIndexItem>();
        // count is kept as a string, so each increment parses it through SafeParser and writes it
        // back.
        while (cursor.moveToNext()) {
            val name = cursor.getString(0)
            val path = cursor.getString(1)
            val id = cursor.getString(3)
            val bucketId = cursor.getString(4)
            val bucketName = cursor.getString(5)
            // A photo counts as selected when its path is in selectedUris.
            val isSelect = selectedUris.contains(path)
            if (!hashMap.containsKey(bucketId)) {
                val albumIndexItem = AIMigrateAlbumIndexItem()
                albumIndexItem.name = bucketName
                albumIndexItem.dir_id = bucketId
                // Because rows come in descending _id order, the cover is the bucket's highest-id
                // image.
                albumIndexItem.bitmap = path
                albumIndexItem.count = "1"
                albumIndexItem.bitList.add(AIMigrateAlbumPhotoItem(SafeParser.safeToInt(id), name, path, isSelect))
                if (isSelect)
                    albumIndexItem.selected = true
                hashMap[bucketId] = albumIndexItem
            } else {
                val albumIndexItem = hashMap[bucketId]
                albumIndexItem!!.count = (SafeParser.safeToInt(albumIndexItem.count) + 1).toString()
                albumIndexItem.bitList.add(AIMigrateAlbumPhotoItem(SafeParser.safeToInt(id), name, path, isSelect))
            }
        }
        cursor.close();
        for (albumIndexItem in hashMap.keys) {
            albums.add(hashMap[albumIndexItem]!!)
        }
        return albums
    }

    /**
     * Passes results to PermissionRequestUtil, which is what runs the checkPermission callback.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionRequestUtil.handlePermissionResultsAndReset(requestCode,permissions,grantResults)
    }

    /**
     * Clears the shared listener so it is not called after this screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        AIQuaroraPhotoService.onAlbumListener = null
    }
}
