// Stand-in for Firebase ML Vision's FirebaseVisionBarcodeDetector, which no registry here serves:
// it decodes QR codes from the frame's luminance plane with ZXing.
package com.google.firebase.ml.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.Closeable

class FirebaseVisionBarcodeDetector(private val options: FirebaseVisionBarcodeDetectorOptions) : Closeable {

    /**
     * Unlike Firebase, which completes its task later and reports every barcode of the chosen
     * formats, this returns an already finished task with at most one QR code.
     */
    fun detectInImage(image: FirebaseVisionImage): Task<List<FirebaseVisionBarcode>> {
        if (options.barcodeFormats and FirebaseVisionBarcode.FORMAT_QR_CODE == 0)
            return Tasks.forResult(emptyList())
        return try {
            val width = image.metadata.width
            val height = image.metadata.height
            val frame = ByteArray(image.buffer.remaining())
            image.buffer.duplicate().get(frame)
            // NV21 and YV12 frames both begin with the width*height luminance plane.
            val source = PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false)
            val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
            Tasks.forResult(listOf(FirebaseVisionBarcode(text)))
        } catch (e: ReaderException) {
            Tasks.forResult(emptyList())
        } catch (e: RuntimeException) {
            Tasks.forException(e)
        }
    }

    /** The detector holds nothing open. */
    override fun close() {}
}
