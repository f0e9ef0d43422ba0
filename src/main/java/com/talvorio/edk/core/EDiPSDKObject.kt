/*
 * Links SDK objects to the Unity player. Subclasses register themselves in a shared list, and
 * activity callbacks passed to the companion are sent on to every registered object. Messages go
 * to Unity through unitySendMessage, and the getters expose Unity's current activity as its
 * concrete types.
 */
package com.talvorio.edk.core

import android.app.Activity
import android.content.Intent
import com.unity3d.player.UnityPlayer
import com.unity3d.player.UnityPlayerActivity

// All EDiP SDK References must be derived from this class
open class EDiPSDKObject(val unityObjectName: String)
{
    companion object {

        /**
         * All instances share this list, and each companion method locks on the list itself.
         */
        private var sm_EDiPSDKObjectsArray: ArrayList<EDiPSDKObject> = ArrayList<EDiPSDKObject>()

        fun registerEDiPSDKObject(edipSDKObject: EDiPSDKObject)
        {
            synchronized(sm_EDiPSDKObjectsArray)
            {
                // The contains check stops an object from being registered twice, so it receives
                // each callback only once.
                if (!sm_EDiPSDKObjectsArray.contains(edipSDKObject))
                    sm_EDiPSDKObjectsArray.add(edipSDKObject)
            }
        }

        fun unregisterEDiPSDKObject(edipSDKObject: EDiPSDKObject)
        {
            synchronized(sm_EDiPSDKObjectsArray)
            {
                if (sm_EDiPSDKObjectsArray.contains(edipSDKObject))
                    sm_EDiPSDKObjectsArray.remove(edipSDKObject)
            }
        }

        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            synchronized(sm_EDiPSDKObjectsArray)
            {
                // The lock is held for the whole loop, so register and unregister calls from other
                // threads wait until every object has been called.
                for (edipSDKObj in sm_EDiPSDKObjectsArray)
                    edipSDKObj.onActivityResult(requestCode, resultCode, data)
            }
        }

        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
            synchronized(sm_EDiPSDKObjectsArray)
            {
                for (edipSDKObj in sm_EDiPSDKObjectsArray)
                    edipSDKObj.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }

        fun unitySendMessage(objectName: String, methodName: String, message: String)
        {
            UnityPlayer.UnitySendMessage(objectName, methodName, message)
        }
    }

    /**
     * Empty by default, so subclasses override only the callbacks they handle.
     */
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {

    }

    val unityActivity: UnityPlayerActivity
    get()
        {
            // The cast throws ClassCastException if Unity's current activity is not a
            // UnityPlayerActivity; edipActivity likewise needs an EDiPActivity.
            return UnityPlayer.currentActivity as UnityPlayerActivity
        }

    val edipActivity: EDiPActivity
        get() {
            return unityActivity as EDiPActivity
        }
    val activity: Activity
        get() {
            return unityActivity
        }
}
