// Stand-in for Firebase ML Vision's FirebaseVisionBarcodeDetectorOptions: the formats to look for.
package com.google.firebase.ml.vision.barcode

class FirebaseVisionBarcodeDetectorOptions private constructor(val barcodeFormats: Int) {
    class Builder {
        /**
         * Left unset, this stays 0 and the detector finds nothing; Firebase then looks for all
         * formats.
         */
        private var formats = 0

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int) =
            apply { formats = moreFormats.fold(format) { all, more -> all or more } }

        fun build() = FirebaseVisionBarcodeDetectorOptions(formats)
    }
}
