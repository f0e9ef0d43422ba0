/*
 * Checks the picker round trip: pickFile starts an open-document request with code 33333,
 * Robolectric plays the picker's answer back through EDiPActivity, and the picked URI reaches the
 * game as a string. It also checks that a URI is read into bytes, and that initialize and destroy
 * control whether results are delivered.
 */
package com.talvorio.edk.saf

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import com.talvorio.edk.sent
import com.talvorio.edk.startGame
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StorageAccessFrameworkTest {
    private val activity = startGame()
    private val files = StorageAccessFramework("Files").apply { initialize() }
    /**
     * A content URI that nothing resolves; the tests only pass it through and never read it.
     */
    private val picked = Uri.parse("content://documents/document/7")

    @After
    fun destroy() = files.destroy()

    @Test
    fun `pickFile opens a document of the type and the picked URI reaches the game`() {
        files.pickFile("text/plain")
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(33333, started.requestCode)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
        assertTrue(started.intent.hasCategory(Intent.CATEGORY_OPENABLE))
        assertEquals("text/plain", started.intent.type)

        shadowOf(activity).receiveResult(started.intent, RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(Triple("Files", "OnUriSelected", picked.toString())), sent())
    }

    @Test
    fun `a cancelled pick and another request's result send nothing`() {
        files.pickFile("*/*")
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        // A cancelled pick sends nothing, even with data attached.
        shadowOf(activity).receiveResult(pick, RESULT_CANCELED, Intent().setData(picked))
        val other = Intent(Intent.ACTION_GET_CONTENT)
        // Request code 1 is not the picker's, so its OK result must also be ignored.
        activity.startActivityForResult(other, 1)
        shadowOf(activity).receiveResult(other, RESULT_OK, Intent().setData(picked))
        assertEquals(emptyList<Any>(), sent())
    }

    @Test
    fun `getAllBytesFromUri reads a document, and gives no bytes for one that can't be read`() {
        val document = File.createTempFile("document", ".txt").apply { writeText("chapter one") }
        assertArrayEquals("chapter one".toByteArray(), files.getAllBytesFromUri(Uri.fromFile(document).toString()))
        document.delete()
        // Once the file is gone the read fails, and an empty array is returned instead of an
        // exception.
        assertEquals(0, files.getAllBytesFromUri(Uri.fromFile(document).toString()).size)
    }

    @Test
    fun `initializing twice still gives one callback, and destroy stops them`() {
        // A second initialize with no destroy in between must not double the delivery: one result
        // gives one message.
        files.initialize()
        files.pickFile("*/*")
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(pick, RESULT_OK, Intent().setData(picked))
        assertEquals(1, sent().size)

        files.destroy()
        files.pickFile("*/*")
        // pick is the earlier intent, reused here. After destroy its result sends nothing, even
        // though pickFile ran again.
        shadowOf(activity).receiveResult(pick, RESULT_OK, Intent().setData(picked))
        assertEquals(1, sent().size)
    }
}
