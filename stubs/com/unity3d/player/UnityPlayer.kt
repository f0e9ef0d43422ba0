// Stand-in for Unity's com.unity3d.player.UnityPlayer: the engine is not rebuilt here. It keeps
// the current activity and hands each message for the game to `messages`, in order, and prints it.
package com.unity3d.player

import android.app.Activity

class UnityPlayer {
    companion object {
        @JvmField
        var currentActivity: Activity? = null

        /** Every message sent to the game so far, as (object, method, message). */
        @JvmField
        val messages = ArrayList<Triple<String, String, String>>()

        @JvmStatic
        fun UnitySendMessage(objectName: String, methodName: String, message: String) {
            synchronized(messages) { messages.add(Triple(objectName, methodName, message)) }
            println("UnitySendMessage $objectName.$methodName: $message")
        }
    }
}
