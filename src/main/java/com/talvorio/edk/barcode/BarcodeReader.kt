/*
 * Scans camera frames for QR codes and reports the first decoded value to the named Unity object.
 * initialize registers the instance in the shared EDiPSDKObject list and builds a QR-only
 * detector. detect wraps each NV21 frame with its size and rotation and hands it to that detector,
 * whose asynchronous success callback passes results to onReceivedDetections. destroy closes the
 * detector and unregisters the instance, while SaveDebugImage writes a greyscale byte buffer to a
 * PNG file.
 */
package com.talvorio.edk.barcode

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.os.Environment
import android.util.Log
import com.talvorio.edk.core.EDiPSDKObject
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

class BarcodeReader(val _unityObjectName: String) : EDiPSDKObject(_unityObjectName) {

    var m_detectorOptions: FirebaseVisionBarcodeDetectorOptions? = null
    /**
     * Null until initialize runs and again after destroy; while it is null, detect builds the
     * image but starts no detection.
     */
    var m_barcodeDetector: FirebaseVisionBarcodeDetector? = null

    fun initialize(): Boolean
    {
        EDiPSDKObject.registerEDiPSDKObject(this)

        // Because only QR codes are requested, other barcode formats in the frame are not
        // reported.
        m_detectorOptions = FirebaseVisionBarcodeDetectorOptions.Builder()
            .setBarcodeFormats(FirebaseVisionBarcode.FORMAT_QR_CODE)
            .build()

        m_barcodeDetector = FirebaseVision.getInstance()
            .getVisionBarcodeDetector(m_detectorOptions!!)

        return true
    }

    @Throws(IOException::class)
    fun destroy()
    {
        m_barcodeDetector?.close()
        m_barcodeDetector = null

        EDiPSDKObject.unregisterEDiPSDKObject(this)
    }

    /**
     * buff is read as one unsigned grey byte per pixel in row-major order, so it must hold at
     * least w*h bytes.
     */
    internal fun SaveDebugImage(w: Int, h:Int, buff:ByteArray, name: String)
    {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        for (y in 0 until h) {
            for (x in 0 until w) {
                // The unsigned byte is spread over the three colour channels, fully opaque
                val b = buff[y * w + x].toInt() and 0xFF
                // For example, byte 0x80 becomes 0xFF808080, a mid-grey pixel.
                bitmap.setPixel(x, y, b or ((0xFF shl 24) or (b shl 16) or (b shl 8)))
            }
        }

        var out: FileOutputStream? = null

        try {
            // The image is written under Android/data/<package name> on external storage, and that
            // folder is created if it is missing.
            val path = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + activity.packageName
            val fileName = path + "/" + name

            val dirFpiApp = File(path)
            if (!dirFpiApp.exists())
                dirFpiApp.mkdirs()

            Log.d("Unity", "Saving Debug File: $fileName")
            out = FileOutputStream(fileName)

            // PNG is a lossless format, the compression factor (100) is ignored
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        } catch (e: Exception) {
            // Errors are only printed, so the caller is not told when a save fails.
            e.printStackTrace()
        } finally {
            try {
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
   }

    val TAG = "BarcodeReader"

    fun detect(nv21Bytes: ByteArray, width: Int, height: Int, rotationDegree: Int)
    {
        // wrap shares nv21Bytes without copying it, so the array's contents are what the detector
        // reads.
        val buffer = ByteBuffer.wrap(nv21Bytes)

        val rotation: Int = rotationDegreeToRotation(rotationDegree)

        val metadata = FirebaseVisionImageMetadata.Builder()
            .setWidth(width)
            .setHeight(height)
            .setFormat(ImageFormat.NV21)
            .setRotation(rotation)
            .build()

        val image = FirebaseVisionImage.fromByteBuffer(buffer, metadata)

        // Detection runs asynchronously, so results reach onReceivedDetections later through the
        // success listener, not before detect returns.
        m_barcodeDetector?.detectInImage(image)?.addOnSuccessListener { barcodes ->
            onReceivedDetections(barcodes)
        }?.addOnFailureListener {

        }
    }

    private fun onReceivedDetections(barcodes: List<FirebaseVisionBarcode>) {
        if (barcodes.isEmpty()) return

        // Only the first barcode is forwarded, even when several are found; a barcode with no raw
        // value sends nothing.
        val code = barcodes[0].rawValue

        if (code != null)
        {
            unitySendMessage(unityObjectName, "BarCodeDetected", code)
        }
    }

    /**
     * Turns degrees into Firebase rotation constants: -90 and 270 both give ROTATION_270, and any
     * other value, such as 45, falls back to ROTATION_0.
     */
    private fun rotationDegreeToRotation(rotationDegree: Int): Int {
        when (rotationDegree) {
            0 -> {
                return FirebaseVisionImageMetadata.ROTATION_0
            }
            90 -> {
                return FirebaseVisionImageMetadata.ROTATION_90
            }
            180 -> {
                return FirebaseVisionImageMetadata.ROTATION_180
            }
            -90, 270 -> {
                return FirebaseVisionImageMetadata.ROTATION_270
            }
            else -> {
                return FirebaseVisionImageMetadata.ROTATION_0
            }
        }
    }
}
