// Stand-in for Firebase ML Vision's FirebaseVisionImage: a camera frame and its metadata.
package com.google.firebase.ml.vision.common

import java.nio.ByteBuffer

class FirebaseVisionImage private constructor(val buffer: ByteBuffer, val metadata: FirebaseVisionImageMetadata) {
    companion object {
        @JvmStatic
        fun fromByteBuffer(buffer: ByteBuffer, metadata: FirebaseVisionImageMetadata) =
            FirebaseVisionImage(buffer, metadata)
    }
}
