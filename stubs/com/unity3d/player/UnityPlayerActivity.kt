// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity: a plain Activity that makes itself
// UnityPlayer.currentActivity when it is created, as the engine's activity does.
package com.unity3d.player

import android.app.Activity
import android.os.Bundle

open class UnityPlayerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unity's activity also builds and shows its player view here.
        UnityPlayer.currentActivity = this
    }
}
