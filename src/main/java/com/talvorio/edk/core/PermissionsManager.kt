package com.talvorio.edk.core

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat

class PermissionsManager(_unityObjectName: String) : EDiPSDKObject(_unityObjectName) {

    val TAG = "PermissionsManager"

    fun initialize(): Boolean
    {
        registerEDiPSDKObject(this)

        return true
    }

    fun destroy()
    {
        unregisterEDiPSDKObject(this)
    }

    /**
     * Results are matched on this code, so a result sent with any other code is ignored here.
     */
    val PERMISSION_REQUEST_CODE = 123

    fun openAppPermissionWindow()
    {
        val intent = Intent()

        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", edipActivity.packageName, null)

        intent.data = uri
        // NEW_TASK opens the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        unityActivity.startActivity(intent)
    }

    fun checkForPermission(permissionName: String): Boolean
    {
        val permissionStatus = ActivityCompat.checkSelfPermission(edipActivity, permissionName)

        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            return true
        }

        return false
    }

    /**
     * Request runtime permission
     */
    fun requestPermission(permissionName: String, skipRationaleCheck: Boolean) {
        // Permission has not been granted and must be requested.
        if (!skipRationaleCheck &&
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName)
        ) {
            // A permission that needs a rationale is not requested yet; Unity is told instead, and
            // can call again with skipRationaleCheck set to true.
            showRequestPermissionRationale(permissionName)
        } else {
            requestPermissionInternal(permissionName)
        }
    }

    /**
     * Request the permissions at a runtime.
     */
    private fun requestPermissionInternal(permissionName: String) {
        val permissionsToRequest: Array<String> = arrayOf(permissionName)

        // Below API 23 no request is made and no result comes back, since those versions grant
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            edipActivity.requestPermissions(
                permissionsToRequest,
                PERMISSION_REQUEST_CODE
            )
        }
    }

    /**
     * Handle the result of the permission request
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
        if (requestCode != PERMISSION_REQUEST_CODE)
            return

        if (permissions == null) {
            return
        }

        if (permissions.isEmpty())
            return

        // Requests carry a single permission, so only the first entry is read.
        val permissionName = permissions[0]

        if (permissionName.isEmpty())
            return

        // An empty or null grant array counts as a denial.
        if (grantResults == null || grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // Permission request was denied.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    permissionName
                )
            ) {
                // Denied permission with ask never again
                // Need to go to the settings
                showRequestPermissionRationaleToOpenSettings(permissionName)
            } else {
                // Denied permission without ask never again
                showRequestPermissionRationale(permissionName)
            }
        } else {
            // Permission has been granted.
            unitySendMessage(unityObjectName, "PermissionGranted", permissionName)
        }
    }

    /**
     * Tells Unity that the permission was denied and that
     * a rationale should be shown.
     */
    private fun showRequestPermissionRationale(permissionName: String) {
        // The message joins the permission name and the reason with '|', e.g.
        // "android.permission.CAMERA|PermissionRationale".
        unitySendMessage(unityObjectName, "PermissionDenied", "$permissionName|PermissionRationale")
    }

    /**
     * Tells Unity that the permission was denied and that
     * the user should be asked to give it in the settings.
     */
    private fun showRequestPermissionRationaleToOpenSettings(permissionName: String) {
        unitySendMessage(unityObjectName, "PermissionDenied", "$permissionName|RationaleToOpenSettings")
    }
}
