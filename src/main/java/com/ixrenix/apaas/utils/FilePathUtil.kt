/*
 * Resolves app-specific storage paths and opens JPEG streams in the shared Downloads or Pictures
 * areas. On Android Q and later this goes through MediaStore; on older releases it uses plain file
 * paths under the public Downloads directory. The read functions look for rows whose DISPLAY_NAME
 * is the given name plus ".jpg", build content URIs from the _ID column, and open the first match
 * read-only. The write functions reuse the first matching row or insert a new one, then open it in
 * "w" mode. The string extensions at the end split and join slash-separated paths and dot
 * extensions.
 */
package com.ixrenix.apaas.utils

import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Log
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

fun isExternalStorageEnable(): Boolean {
    // Read-only mounts also count, so a true result does not mean writes can succeed.
    return setOf(Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY).contains(Environment.getExternalStorageState())
}

fun appExternalPath() : String {
    // When getExternalFilesDir returns null, the result is an empty string; the path is logged
    // under the FilePath tag either way.
    return (ApplicationContext.context.getExternalFilesDir(null)?.absolutePath ?: "").also { Log.d("FilePath", it) }
}

/**
 * A call with no arguments resolves to the parameterless overload above, because Kotlin prefers
 * the candidate that needs no default values.
 */
fun appExternalPath(type: String? = null) : String {
    return (ApplicationContext.context.getExternalFilesDir(type)?.absolutePath ?: "").also { Log.d("FilePath", it) }
}

fun appFilesDirPath() : String {
    return ApplicationContext.context.filesDir.absolutePath ?: ""
}

fun appDatabasePath(dbName: String) : String {
    return ApplicationContext.context.getDatabasePath(dbName).absolutePath ?: ""
}

fun appDatabasePath() : String {
    // getDatabasePath only builds a path, so cutting the placeholder name leaves the databases
    // directory, e.g. ".../databases/dummy.db" becomes ".../databases".
    return appDatabasePath("dummy.db").deletePathLastComponet()
}

@Throws(IOException::class)
fun getDownloadFileIntputStream(fileName: String, subDir: String) : FileInputStream? {
    // On Q and later only the display name is matched and subDir plays no part.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val resolver = ApplicationContext.context.contentResolver
        val collection =
            MediaStore.Downloads.EXTERNAL_CONTENT_URI

        val selection = "${MediaStore.Downloads.DISPLAY_NAME}=?"
        // The ".jpg" suffix is added here, so callers pass the base name, e.g. "photo" matches a
        // row named "photo.jpg".
        val selectionArgs = arrayOf("$fileName.jpg")
        val projection = arrayOf(MediaStore.Downloads._ID, MediaStore.Downloads.DISPLAY_NAME)

        val urilist = arrayListOf<Uri>()

        // A null cursor leaves the list empty, and the function then returns null.
        resolver.query(collection, projection, selection, selectionArgs, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val idColumn = cursor.getColumnIndex(MediaStore.Downloads._ID)
                val name = cursor.getString(cursor.getColumnIndex(MediaStore.Downloads.DISPLAY_NAME))
                val id = cursor.getLong(idColumn)

                Log.d("TEST_MD", "ID: $id Name: $name")

                val contentUri = ContentUris.withAppendedId(
                    collection,
                    id
                )
                // Every matching row is collected, but only the first is opened; with no sort
                // order given, which one is first is up to the provider.
                urilist.add(contentUri)
            }
            cursor.close()
        }

        var inputStream: FileInputStream? = null
        if (!urilist.isEmpty()) {
            // If openFileDescriptor returns null, the !! throws NullPointerException instead of
            // returning null.
            inputStream = resolver.openFileDescriptor(urilist[0], "r").run {
                FileInputStream(this!!.fileDescriptor)
            }
        }

        return inputStream
    } else {
        val file : File?
        try {
            // Legacy layout is <public Downloads>/<subDir>/<fileName>.jpg, e.g. subDir "app" and
            // name "photo" give ".../Download/app/photo.jpg".
            val filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/" + subDir +"/" + fileName +".jpg"
            file = File(filepath)

        } catch (e : Exception) {
            e.printStackTrace()
            return null
        }

        // A missing file yields null instead of letting FileInputStream throw
        // FileNotFoundException.
        if (file != null && file.exists()) {
            return FileInputStream(file)
        } else {
            return null
        }

    }
}


/**
 * Uses the same lookup as the Q branch above, but against MediaStore.Images.Media, with no SDK
 * check and no subdirectory.
 */
@Throws(IOException::class)
fun getMediaFileIntputStream(fileName: String) : FileInputStream? {

        val resolver = ApplicationContext.context.contentResolver
        val collection =
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val selection = "${MediaStore.Images.Media.DISPLAY_NAME}=?"
        val selectionArgs = arrayOf("$fileName.jpg")
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME)

        val urilist = arrayListOf<Uri>()

        resolver.query(collection, projection, selection, selectionArgs, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID)
                val name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
                val id = cursor.getLong(idColumn)

                Log.d("TEST_MD", "ID: $id Name: $name")

                val contentUri = ContentUris.withAppendedId(
                    collection,
                    id
                )
                urilist.add(contentUri)
            }
            cursor.close()
        }

        var inputStream: FileInputStream? = null
        if (!urilist.isEmpty()) {
            inputStream = ApplicationContext.context.contentResolver.openFileDescriptor(urilist[0], "r").run {
                FileInputStream(this!!.fileDescriptor)
            }
        }

        return inputStream

}


@Throws(FileNotFoundException::class, Exception::class)
fun getSaveToDownloadsOutputStream(fileName: String, subDir: String?) : FileOutputStream {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val resolver = ApplicationContext.context.contentResolver
        val collection =
                MediaStore.Downloads.EXTERNAL_CONTENT_URI

        val selection = "${MediaStore.Downloads.DISPLAY_NAME}=?"
        val selectionArgs = arrayOf("$fileName.jpg")
        val projection = arrayOf(MediaStore.Downloads._ID, MediaStore.Downloads.DISPLAY_NAME)

        var documentUri : Uri? = null
        // Only the first matching row is taken, so an existing entry with the same name is
        // reopened for writing rather than duplicated.
        resolver.query(collection, projection, selection, selectionArgs, null)?.use { cursor ->
            if (cursor.moveToNext()) {
                val idColumn = cursor.getColumnIndex(MediaStore.Downloads._ID)
                val name = cursor.getString(cursor.getColumnIndex(MediaStore.Downloads.DISPLAY_NAME))
                val id = cursor.getLong(idColumn)

                Log.d("TEST_MD", "ID: $id Name: $name")

                val contentUri = ContentUris.withAppendedId(
                        collection,
                        id
                )

                documentUri = contentUri

            }
            cursor.close()
        }

        if (documentUri == null) {
            // We need to save a new file

            val contentValues = ContentValues()

            contentValues.put(MediaStore.DownloadColumns.DISPLAY_NAME, fileName)
            contentValues.put(MediaStore.DownloadColumns.MIME_TYPE, "image/jpeg")
            // RELATIVE_PATH places the new entry under Download/<subDir> in shared storage.
            contentValues.put(MediaStore.DownloadColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + subDir)

            // If insert returns null, the !! below throws NullPointerException.
            documentUri = resolver.insert(collection, contentValues)

        }

        val parcelFileDescriptor: ParcelFileDescriptor? =
                ApplicationContext.context.contentResolver.openFileDescriptor(
                        documentUri!!,
                        "w"
                )
        val fileDescriptor: FileDescriptor = parcelFileDescriptor!!.fileDescriptor
        return FileOutputStream(fileDescriptor)
    } else {
        // Builds the same layout as the legacy read branch, so getDownloadFileIntputStream finds
        // this file with the same fileName and subDir.
        val filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/" + subDir +"/" + fileName +".jpg"
        val file : File?
        try {
            Log.d("DeviceUtil", "local devicecode path " + filepath)
            // Failures from FileUtil.createFile are printed and then rethrown, so the caller still
            // receives them.
            file = FileUtil.createFile(filepath)
        } catch (e : Exception) {
            e.printStackTrace()
            throw e
        }

        // The legacy branch opens in overwrite mode, so any existing contents are replaced.
        return FileOutputStream(file, false)
    }
}

@Throws(FileNotFoundException::class, IOException::class)
fun getSaveToMediaOutputStream(fileName: String, subDir: String?) : FileOutputStream {

    val resolver = ApplicationContext.context.contentResolver
    val collection =
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    val selection = "${MediaStore.Images.Media.DISPLAY_NAME}=?"
    val selectionArgs = arrayOf("$fileName.jpg")
    val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME)

    var documentUri : Uri? = null
    // This query runs on every SDK level; only RELATIVE_PATH below depends on Q.
    resolver.query(collection, projection, selection, selectionArgs, null)?.use { cursor ->
        if (cursor.moveToNext()) {
            val idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID)
            val name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
            val id = cursor.getLong(idColumn)

            Log.d("TEST_MD", "ID: $id Name: $name")

            val contentUri = ContentUris.withAppendedId(
                    collection,
                    id
            )

            documentUri = contentUri

        }
        cursor.close()
    }

    if (documentUri == null) {
        // We need to save a new file

        val contentValues = ContentValues()

        contentValues.put(MediaStore.DownloadColumns.DISPLAY_NAME, fileName)
        contentValues.put(MediaStore.DownloadColumns.MIME_TYPE, "image/jpeg")
        // Before Q the entry is inserted without RELATIVE_PATH, so subDir has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.DownloadColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + subDir)
        }

        // As in the Downloads variant, a null result from insert makes the !! below throw.
        documentUri = ApplicationContext.context.contentResolver.insert(collection, contentValues)

    }

    val parcelFileDescriptor: ParcelFileDescriptor? =
            ApplicationContext
                    .context
                    .contentResolver
                    .openFileDescriptor(
                            documentUri!!,
                            "w"
                    )
    val fileDescriptor: FileDescriptor = parcelFileDescriptor!!.fileDescriptor
    return FileOutputStream(fileDescriptor)
}

val String.fileExt: String
    get() {
        // Returns the text after the last dot, e.g. "a/b.tar.gz" gives "gz"; with no dot the whole
        // string comes back, so "README" gives "README".
        val index = lastIndexOf(".")
        if (index <= -1)
            return this
        return substring(index + 1)
    }

val String.fileName: String
    get() {
        // For example "/sdcard/x/photo.jpg" gives "photo.jpg"; a trailing slash gives an empty
        // string.
        val index = lastIndexOf("/")
        if (index <= -1)
            return this
        return substring(index + 1)
    }

fun String.deleteFileExt(): String {
    // Dots in directory names count too, so "dir.v2/file" becomes "dir".
    val index = lastIndexOf(".")
    if (index <= -1)
        return this
    return substring(0, index)
}


fun String.deletePathLastComponet(): String {
    // "/a/b/c.db" becomes "/a/b"; a path whose only slash is the leading one, such as "/a",
    // becomes an empty string.
    val index = lastIndexOf("/")
    if (index <= -1)
        return this
    return substring(0, index)
}


// Joins with a single "/" unless one side already provides it
infix fun String.appendPathComponet(pathComponet : String?) : String {

    if (pathComponet.isNullOrEmpty()) {
        return this
    }
    var component = pathComponet
    // When both sides carry a slash, both are kept, so "a/" and "/b" give "a//b"; an empty
    // receiver makes this[length-1] throw.
    if (pathComponet[0] != '/' && this[length-1] != '/') {
        component = "/$pathComponet"
    }
    return this + component
}

fun String.appendPathComponets(vararg pathComponets: String): String {
    // reduce joins the components left to right before appending them, e.g. "root" with "a", "b"
    // gives "root/a/b"; with no components, reduce throws UnsupportedOperationException.
    return appendPathComponet(pathComponets.reduce { acc, s -> acc appendPathComponet s})
}

fun String.appendFileExt(ext: String) : String {
    // "jpg" and ".jpg" both give "name.jpg"; an empty ext makes ext[0] throw.
    if (ext[0] == '.') {
        return this + ext
    } else {
        return this + "." + ext
    }
}
