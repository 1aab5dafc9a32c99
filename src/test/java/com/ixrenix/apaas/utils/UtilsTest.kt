/*
 * Checks the shared utilities through their public calls under Robolectric. Files are written,
 * copied, read and deleted under the app's files directory. Timestamps are resolved and formatted.
 * A payload encrypted by the local LoginRoutes is decrypted. The permission helper runs an action
 * with the user's answer.
 */
package com.ixrenix.apaas.utils

import android.Manifest
import android.app.Activity
import backend.LoginRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Calendar

/** The shared utilities other parts call: files, dates, the settings payload, permissions. */
@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun filesAreWrittenCopiedAndDeleted() {
        // The path t/u does not exist yet, so a true result from writeFile means it created the
        // parent folders; the same holds for the copy into b.
        val dir = File(ApplicationContext.context.filesDir, "t/u").absolutePath
        assertTrue(FileUtil.writeFile("$dir/a.txt", "hello"))
        assertTrue(FileUtil.copy("$dir/a.txt", "$dir/b/c.txt"))
        assertEquals("hello", FileUtil.readFile("$dir/b/c.txt"))
        // Copying from a missing source reports false.
        assertFalse(FileUtil.copy("$dir/missing.txt", "$dir/d.txt"))
        assertTrue(FileUtil.deleteDir(dir))
        // After deleteDir the whole tree is gone, and readFile on a missing file gives null.
        assertNull(FileUtil.readFile("$dir/a.txt"))
    }

    @Test
    fun datesAreResolvedAndFormatted() {
        // Calendar months count from zero, so 4 is May: the base instant is 6 May 2024 at
        // 15:30:00.000 in the default time zone.
        val day = Calendar.getInstance().apply { set(2024, 4, 6, 15, 30, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        // getCompareTime keeps the base day and sets the time of day from the string, here
        // 08:05:00.
        val eight = DateUtil.getCompareTime(day, "8:05")
        assertEquals("2024-05-06 08:05:00", formatTimestamp(eight.toString(), DateFormat.yMdHms))
        assertEquals("2024-05-06", eight.toString().formatTimestamp(DateFormat.yMd))
        // A time string that cannot be parsed leaves the base instant unchanged.
        assertEquals(day, DateUtil.getCompareTime(day, "bad"))
        // A timestamp that is not a number gives null instead of a date.
        assertNull(formatTimestamp("not a time", DateFormat.yMd))
        // Seven days before 6 May is 29 April.
        assertEquals("2024-04-29", formatTimestamp(DateUtil.getDaysAgoTime(day, 7).toString(), DateFormat.yMd))
    }

    @Test
    fun settingsPayloadOfTheServerIsDecrypted() {
        // A round trip: LoginRoutes encrypts the JSON as the server sends it, and
        // decryptWithDefault must give back the same text with its default key.
        assertEquals("{\"a\":1}", DesUtil.decryptWithDefault(LoginRoutes.desEncrypt("{\"a\":1}")))
    }

    @Test
    fun permissionActionRunsWithTheUsersAnswer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val answers = mutableListOf<Boolean>()
        // A fresh code ties the action registered below to the permission result that comes back
        // under that code.
        val code = PermissionRequestUtil.getRequestCode()
        PermissionRequestUtil.addRequestPermission(code, Manifest.permission.CAMERA) { granted, _ -> answers += granted }
            .ensurePermissionGranted(code, activity)
        // The camera permission is not granted yet, so ensurePermissionGranted asks the system
        // under the same code.
        assertEquals(code, shadowOf(activity).lastRequestedPermission.requestCode)
        // -1 is PackageManager.PERMISSION_DENIED, so the action runs with false.
        PermissionRequestUtil.handlePermissionResultsAndReset(code, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))

        // Once the permission is granted, the second request needs no result handling: the action
        // runs with true.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val next = PermissionRequestUtil.requestCode
        PermissionRequestUtil.addRequestPermission(next, Manifest.permission.CAMERA) { granted, _ -> answers += granted }
            .ensurePermissionGranted(next, activity)
        // The answers arrive in request order: denied first, then granted.
        assertEquals(listOf(false, true), answers)
    }
}
