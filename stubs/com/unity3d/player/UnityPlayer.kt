// Stand-in for Unity's player (com.unity3d.player.UnityPlayer): the engine is not rebuilt here.
// A plain view that says so takes its place, and takes the calls that UnityPlayerActivity forwards.
package com.unity3d.player

import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.InputEvent
import android.widget.TextView

class UnityPlayer(context: Context) : TextView(context) {
    init {
        text = "Dice roll: the Unity player is not part of this build"
        gravity = Gravity.CENTER
        isFocusable = true
    }

    /**
     * These do nothing here, unlike Unity's player.
     */
    fun quit() {}
    fun pause() {}
    fun resume() {}
    fun lowMemory() {}
    fun configurationChanged(newConfig: Configuration) {}
    fun windowFocusChanged(hasFocus: Boolean) {}
    fun injectEvent(event: InputEvent): Boolean = false
}
