/*
 * Holds process-wide singletons: onCreate publishes the application and its resources, and
 * MainActivity stores the shared game sheet in the companion.
 */
package brarevex.yatzysheets

import android.app.Application
import android.content.res.Resources

class App: Application() {
    override fun onCreate() {
        super.onCreate()

        instance = this
        res = this.resources
    }

    /**
     * Built when the application object is constructed, so every screen reaching App.instance
     * shares this one controller.
     */
    val db:DBController = DBController(this)

    companion object {
        internal lateinit var res:Resources
        lateinit var instance: App
            private set
        internal lateinit var dgs: DynGameSheet
    }
}
