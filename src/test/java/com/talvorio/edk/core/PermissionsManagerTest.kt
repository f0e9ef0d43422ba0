/*
 * Drives PermissionsManager through Robolectric's package manager and the activity's permission
 * callback, which stand in for the system dialog, and checks the messages the game receives. Each
 * test gets a new activity and an initialized manager, which is destroyed after it. A denial
 * carries the permission and a reason joined by a bar.
 */
package com.talvorio.edk.core

import android.Manifest.permission.CAMERA
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.provider.Settings
import com.talvorio.edk.sent
import com.talvorio.edk.startGame
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsManagerTest {
    private val activity = startGame()
    private val permissions = PermissionsManager("Permissions").apply { initialize() }

    @After
    fun destroy() = permissions.destroy()

    /**
     * Sets whether Android would show a rationale for the camera. Both requestPermission and the
     * denial path consult this.
     */
    private fun rationaleDue(due: Boolean) =
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(CAMERA, due)

    /**
     * Plays Android's answer to the request with the given code. It enters through EDiPActivity,
     * so this also checks the forwarding.
     */
    private fun answer(requestCode: Int, result: Int) =
        activity.onRequestPermissionsResult(requestCode, arrayOf(CAMERA), intArrayOf(result))

    private fun denied(reason: String) = Triple("Permissions", "PermissionDenied", "$CAMERA|$reason")

    @Test
    fun `checkForPermission is false until the permission is granted`() {
        assertFalse(permissions.checkForPermission(CAMERA))
        shadowOf(activity.application).grantPermissions(CAMERA)
        assertTrue(permissions.checkForPermission(CAMERA))
    }

    @Test
    fun `requestPermission asks Android with code 123 and the grant reaches the game`() {
        permissions.requestPermission(CAMERA, false)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(123, request.requestCode)
        assertArrayEquals(arrayOf(CAMERA), request.requestedPermissions)
        // The request itself sends nothing; the game hears about it only once the answer comes.
        assertEquals(emptyList<Any>(), sent())

        answer(123, PERMISSION_GRANTED)
        assertEquals(listOf(Triple("Permissions", "PermissionGranted", CAMERA)), sent())
    }

    @Test
    fun `a due rationale is sent at once instead of asking, unless skipped`() {
        rationaleDue(true)
        permissions.requestPermission(CAMERA, false)
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(listOf(denied("PermissionRationale")), sent())

        // Passing true skips the rationale check, so the same state now reaches Android.
        permissions.requestPermission(CAMERA, true)
        assertEquals(123, shadowOf(activity).lastRequestedPermission.requestCode)
    }

    @Test
    fun `a denial asks for the rationale, or for settings once Android shows none, and other codes are ignored`() {
        // The same denial gives PermissionRationale while Android would still show a rationale,
        // and RationaleToOpenSettings once it would not. Code 124 is not the manager's 123, so it
        // sends nothing.
        rationaleDue(true)
        answer(123, PERMISSION_DENIED)
        rationaleDue(false)
        answer(123, PERMISSION_DENIED)
        answer(124, PERMISSION_GRANTED)
        assertEquals(listOf(denied("PermissionRationale"), denied("RationaleToOpenSettings")), sent())
    }

    @Test
    fun `openAppPermissionWindow opens this package's details in a new task`() {
        permissions.openAppPermissionWindow()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals(Uri.fromParts("package", activity.packageName, null), intent.data)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
