/*
 * Feeds the reader synthetic 200x200 NV21 frames and checks which texts reach the game, then
 * checks the debug PNG written to disk. The activity is started as each test instance is built, so
 * every test begins with an empty message log.
 */
package com.talvorio.edk.barcode

import android.os.Environment
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.talvorio.edk.sent
import com.talvorio.edk.startGame
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class BarcodeReaderTest {
    private val activity = startGame()
    private val reader = BarcodeReader("Reader")
    private val size = 200

    /** An NV21 frame: the code black on white as the luminance plane, then neutral chroma. */
    private fun frame(text: String?): ByteArray {
        val code = text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, size, size) }
        // Pixels on the code's black modules become 0 and all others become -1 (255). The last
        // size*size/2 bytes are neutral chroma 128, and a null text gives an all-white frame.
        return ByteArray(size * size * 3 / 2) { i ->
            if (i >= size * size) 128.toByte() else if (code?.get(i % size, i / size) == true) 0 else -1
        }
    }

    @Test
    fun `a frame holding a QR code sends its text to the game, until destroy`() {
        reader.initialize()
        reader.detect(frame("table 7"), size, size, 90)
        // A blank frame sends nothing, so the one expected message comes from the first frame,
        // which is read even at rotation 90.
        reader.detect(frame(null), size, size, 0)
        assertEquals(listOf(Triple("Reader", "BarCodeDetected", "table 7")), sent())

        reader.destroy()
        reader.detect(frame("table 8"), size, size, 0)
        assertEquals(1, sent().size)
    }

    @Test
    fun `SaveDebugImage writes a PNG of the frame's size under the app's external folder`() {
        reader.SaveDebugImage(4, 3, ByteArray(12), "frame.png")
        val png = File(Environment.getExternalStorageDirectory(), "Android/data/${activity.packageName}/frame.png").readBytes()
        assertArrayEquals(byteArrayOf(-119, 80, 78, 71), png.copyOf(4))
        // The PNG header chunk stores width and then height as big-endian ints from byte 16, after
        // the 8-byte signature and the chunk's length and type.
        val header = ByteBuffer.wrap(png, 16, 8)
        assertEquals(4 to 3, header.int to header.int)
    }
}
