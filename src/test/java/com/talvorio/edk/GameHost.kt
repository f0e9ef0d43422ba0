/*
 * Test helpers: one starts the activity with an empty message log, and the other flushes the main
 * looper and returns a snapshot of that log.
 */
package com.talvorio.edk

import android.os.Looper
import com.talvorio.edk.core.EDiPActivity
import com.unity3d.player.UnityPlayer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the game's activity as Android does, with no message sent to the game yet. */
fun startGame(): EDiPActivity {
    // The list is static and shared, so clearing it first keeps an earlier test's messages out of
    // this one.
    UnityPlayer.messages.clear()
    return Robolectric.buildActivity(EDiPActivity::class.java).setup().get()
}

/** The messages that reached the game once the main looper has run what was posted to it. */
fun sent(): List<Triple<String, String, String>> {
    shadowOf(Looper.getMainLooper()).idle()
    return UnityPlayer.messages.toList()
}
