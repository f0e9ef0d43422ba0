/*
 * Lets Unity pick a document through the Android open-document picker and read its bytes: pickFile
 * launches the picker, onActivityResult sends the chosen URI string to Unity, and Unity can pass
 * that string to getAllBytesFromUri.
 */
package com.talvorio.edk.saf

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.talvorio.edk.core.EDiPSDKObject
import java.io.InputStream

class StorageAccessFramework(_unityObjectName: String) : EDiPSDKObject(_unityObjectName) {
    companion object {
        const val OPEN_DOCUMENT_REQUEST_CODE = 33333
        const val UNITY_CALLBACK_OnUriSelected = "OnUriSelected"
    }

    fun initialize() {
        registerEDiPSDKObject(this)
    }

    fun destroy() {
        unregisterEDiPSDKObject(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results for this picker's request code that carry a URI are forwarded; cancelled
        // picks and other requests are silently ignored.
        if (requestCode == OPEN_DOCUMENT_REQUEST_CODE &&
            resultCode == Activity.RESULT_OK &&
            data?.data != null
        ) {
            val uri = data.data
            unitySendMessage(unityObjectName, UNITY_CALLBACK_OnUriSelected, uri!!.toString())
        }
    }

    fun pickFile(mime: String) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = mime
        activity.startActivityForResult(intent, OPEN_DOCUMENT_REQUEST_CODE)
    }

    fun getAllBytesFromUri(uriString: String): ByteArray {
        // Any exception yields an empty array, so callers cannot tell a failure from an empty
        // file.
        return try {
            val uri = Uri.parse(uriString)
            val inputStream: InputStream? =
                activity.contentResolver.openInputStream(uri)
            if (inputStream != null) {
                // use closes the stream after the whole content is read into memory.
                inputStream.use { it.readBytes() }
            } else ByteArray(0)
        } catch (ex: Exception) {
            //Todo: log error
            ByteArray(0)
        }
    }
}
