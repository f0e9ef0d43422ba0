// Stand-in for Firebase ML Vision's FirebaseVisionImageMetadata: a frame's size.
package com.google.firebase.ml.vision.common

class FirebaseVisionImageMetadata private constructor(val width: Int, val height: Int) {
    class Builder {
        private var width = 0
        private var height = 0

        fun setWidth(width: Int) = apply { this.width = width }
        fun setHeight(height: Int) = apply { this.height = height }

        // The detector reads only the luminance plane, which leads both NV21 and YV12 frames, and
        // finds QR codes at any rotation, so format and rotation are taken and not kept.
        fun setFormat(format: Int) = this
        fun setRotation(rotation: Int) = this
        fun build() = FirebaseVisionImageMetadata(width, height)
    }

    companion object {
        const val ROTATION_0 = 0
        const val ROTATION_90 = 1
        const val ROTATION_180 = 2
        const val ROTATION_270 = 3
    }
}
