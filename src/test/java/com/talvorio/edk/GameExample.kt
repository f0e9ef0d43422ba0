/*
 * Runs one pass through the three SDK objects as a game would: it asks for the camera, picks the
 * document and scans the picture, printing whatever comes back. The activity is started before the
 * objects are created, so it is already UnityPlayer.currentActivity when they initialize. Every
 * answer reaches the game only through UnityPlayer.messages, which sent() reads after the main
 * looper has run. The objects are destroyed last, in reverse order of creation.
 */
package com.talvorio.edk

import android.Manifest.permission.CAMERA
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import com.talvorio.edk.barcode.BarcodeReader
import com.talvorio.edk.core.PermissionsManager
import com.talvorio.edk.saf.StorageAccessFramework
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import javax.imageio.ImageIO

/**
 * Plays the part of the game's C# scripts, and of the user in the system dialogs, on the given
 * files: mvn -B test -Dtest=GameExample -Dpicture=PATH -Ddocument=PATH
 */
@RunWith(RobolectricTestRunner::class)
class GameExample {
    /**
     * Returns the file named by the -D system property. fail always throws, so the cast to Nothing
     * is never reached and only makes the elvis branch type-check as File.
     */
    private fun input(name: String): File =
        System.getProperty(name)?.let(::File)?.takeIf { it.isFile }
            ?: fail("Give -D$name=PATH, the path of an existing file") as Nothing

    @Test
    fun play() {
        val picture = input("picture")
        val document = input("document")
        val activity = startGame()
        // Names such as "Permissions" are the object names that head each message sent back to the
        // game.
        val permissions = PermissionsManager("Permissions").apply { initialize() }
        val files = StorageAccessFramework("Files").apply { initialize() }
        val reader = BarcodeReader("QRReader").apply { initialize() }

        val allowed = permissions.checkForPermission(CAMERA)
        println("checkForPermission($CAMERA): $allowed")
        // A request is made only when the camera is not yet allowed. Robolectric records it
        // instead of showing a dialog, so the grant and the callback are played by hand.
        if (!allowed) {
            permissions.requestPermission(CAMERA, false)
            // The user allows it in the system dialog, and Android hands the answer to the activity.
            shadowOf(activity).lastRequestedPermission?.let {
                shadowOf(activity.application).grantPermissions(*it.requestedPermissions)
                activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
            }
        }

        files.pickFile("*/*")
        // The picker returns the given document.
        val pick = shadowOf(activity).nextStartedActivityForResult
        // Delivers the result to onActivityResult with the request code the pick was started with,
        // as Android would.
        shadowOf(activity).receiveResult(pick.intent, RESULT_OK, Intent().setData(Uri.fromFile(document)))
        // Takes the last URI sent to the game, if any, and reads it back whole. If no URI was
        // sent, nothing is printed.
        sent().lastOrNull { it.second == "OnUriSelected" }?.let {
            println("getAllBytesFromUri: ${files.getAllBytesFromUri(it.third).size} bytes")
        }

        // The camera hands the picture on as an NV21 frame: its luminance, then neutral chroma.
        val image = ImageIO.read(picture)
        val width = image.width
        // NV21 holds width*height luminance bytes, then width*height/2 chroma bytes, and 128 means
        // no colour. For example, a 4x2 picture gives 12 bytes.
        val frame = ByteArray(width * image.height * 3 / 2) { 128.toByte() }
        for (i in 0 until width * image.height) {
            val rgb = image.getRGB(i % width, i / width)
            // Luminance uses the 0.299, 0.587 and 0.114 weights in thousandths. White
            // (255,255,255) gives 255000/1000 = 255, which is stored as byte -1.
            frame[i] = ((rgb shr 16 and 255) * 299 + (rgb shr 8 and 255) * 587 + (rgb and 255) * 114).div(1000).toByte()
        }
        reader.detect(frame, width, image.height, 0)
        // Called only to idle the main looper, so any message the reader posts there is delivered
        // before the objects are destroyed.
        sent()

        reader.destroy()
        files.destroy()
        permissions.destroy()
    }
}
