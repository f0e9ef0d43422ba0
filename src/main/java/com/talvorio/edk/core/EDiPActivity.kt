/*
 * Each override lets UnityPlayerActivity handle the callback first and then passes the same
 * arguments to EDiPSDKObject, with no filtering by request code.
 */
package com.talvorio.edk.core

import android.content.Intent
import com.unity3d.player.UnityPlayerActivity

/**
 * The game's activity: hands Android's activity and permission results on to every registered
 * EDiP SDK object.
 */
open class EDiPActivity : UnityPlayerActivity()
{
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes on, whatever its code; the tests show each receiver ignoring codes
        // that are not its own.
        EDiPSDKObject.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EDiPSDKObject.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
