// Stand-in for Firebase ML Vision's FirebaseVisionBarcode: one barcode found in an image.
package com.google.firebase.ml.vision.barcode

class FirebaseVisionBarcode(val rawValue: String?) {
    companion object {
        const val FORMAT_QR_CODE = 256
    }
}
