package brarevex.yatzysheets

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Window
import com.unity3d.player.UnityPlayer

class UnityPlayerActivity : Activity() {
    protected lateinit var mUnityPlayer: UnityPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setFormat(PixelFormat.RGBX_8888)
        mUnityPlayer = UnityPlayer(this)
        setContentView(mUnityPlayer)
        mUnityPlayer.requestFocus()
    }

    // Keep the most recent intent available through getIntent()
    override fun onNewIntent(intent: Intent) {
        setIntent(intent)
    }

    // Quit Unity
    override fun onDestroy() {
        // The player is shut down before the activity finishes its own teardown.
        mUnityPlayer.quit()
        super.onDestroy()
    }

    // Pause Unity
    override fun onPause() {
        // On pause the activity is paused before the player; on resume it is resumed first, so the
        // player only runs while the activity is active.
        super.onPause()
        mUnityPlayer.pause()
    }

    // Resume Unity
    override fun onResume() {
        super.onResume()
        mUnityPlayer.resume()
    }

    // Low Memory Unity
    override fun onLowMemory() {
        super.onLowMemory()
        mUnityPlayer.lowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mUnityPlayer.configurationChanged(newConfig)
    }

    // Notify Unity of the focus change.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mUnityPlayer.windowFocusChanged(hasFocus)
    }

    // Back returns to the main activity; multiple key events are injected into Unity.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back, once per press on its key-up, also starts MainActivity with single-top, which
        // reuses it if it is already on top. The event still goes on to the checks below.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            val intent = Intent(this@UnityPlayerActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }
        // Only ACTION_MULTIPLE events reach the player here. Others go through normal dispatch and
        // end up in onKeyDown or onKeyUp.
        return if (event.action == KeyEvent.ACTION_MULTIPLE) mUnityPlayer.injectEvent(event) else super.dispatchKeyEvent(event)
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // The player's result is returned, so the system's default key handling runs only when the
        // player does not consume the event.
        return mUnityPlayer.injectEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return mUnityPlayer.injectEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return mUnityPlayer.injectEvent(event)
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        return mUnityPlayer.injectEvent(event)
    }
}
