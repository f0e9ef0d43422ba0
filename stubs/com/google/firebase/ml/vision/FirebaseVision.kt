// Stand-in for Firebase ML Vision's FirebaseVision, which no registry here serves: it hands out
// the ZXing-backed barcode detector of this folder.
package com.google.firebase.ml.vision

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions

class FirebaseVision private constructor() {
    fun getVisionBarcodeDetector(options: FirebaseVisionBarcodeDetectorOptions) =
        FirebaseVisionBarcodeDetector(options)

    companion object {
        private val instance = FirebaseVision()

        // Firebase's getInstance needs an initialized FirebaseApp; this one needs none.
        @JvmStatic
        fun getInstance() = instance
    }
}
