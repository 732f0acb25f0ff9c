/*
 * Hosts the navigation drawer and swaps screens into one content frame. On creation it publishes
 * its game sheet through App.dgs, reads the stored username and initials, and opens the game sheet
 * only when both are set; otherwise it opens user settings. Drawer choices either replace the
 * fragment, open the new-game dialog over the sheet, or launch another activity. A battery
 * receiver registered on the application context lives from onCreate until onDestroy.
 */
package brarevex.yatzysheets

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

import org.jetbrains.anko.toast

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    internal lateinit var res: Resources
    internal lateinit var FBAnalytics: FirebaseAnalytics

    /**
     * Read once when the activity is constructed and read again in onCreate, so the start-screen
     * choice and header text use the values present at creation.
     */
    var username = App.instance.db.getUsername()
    var initials = App.instance.db.getInitial()

    /**
     * A new sheet is made for each activity instance, and onCreate stores it in App.dgs for other
     * screens.
     */
    val dgs = DynGameSheet()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Firebase is set up before super.onCreate, so it is ready before any restored fragment
        // runs.
        FirebaseApp.initializeApp(this)

        res = resources
        // This replaces any sheet left by an earlier instance, so NewGameDialogFragment, which
        // reads App.dgs, works on this activity's sheet.
        App.dgs = dgs

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)


        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer.setDrawerListener(toggle)
        toggle.syncState()
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)

        MobileAds.initialize(
            App.instance,
            String.format(res.getString(R.string.app_id_admob))
        )

        username = App.instance.db.getUsername()
        initials = App.instance.db.getInitial()

        // Registered on the application context and unregistered in onDestroy, so only a live
        // activity receives them.
        App.instance.registerReceiver(
            BR, IntentFilter(Intent.ACTION_BATTERY_LOW)
        )
        App.instance.registerReceiver(
            BR, IntentFilter(Intent.ACTION_BATTERY_OKAY)
        )


        // The sheet opens only when both values are non-empty; if either is missing, the user is
        // sent to the settings screen first.
        if (username != "" && initials != ""){
            changeFragment(App.dgs)
        } else {
            changeFragment(UserSettings())
        }

    }

    /**
     * One receiver handles both battery actions by checking the intent action; other actions are
     * ignored.
     */
    val BR  = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action) {
                Intent.ACTION_BATTERY_LOW -> {
                    toast("Your running low on battery!")
                }

                Intent.ACTION_BATTERY_OKAY -> {
                    toast("Your battery is feeling better!")
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregisters the receiver from the same application context it was registered on in
        // onCreate.
        App.instance.unregisterReceiver(BR)
        super.onDestroy()
    }

    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Used only to refresh the header text. Returning false means no options menu is shown.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        try {
            val playerName = findViewById<TextView>(R.id.player_name)
            playerName.text = "$username playing as $initials"
        } catch (e: NullPointerException){
            Log.d("null ex", "$e in MainActivity.onPrepareOptionsMenu()")
        }
        return false
    }


    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when(item.itemId) {
            R.id.nav_current_game -> {
                title = String.format(res.getString(R.string.nav_current_game))
                changeFragment(App.dgs)
            }
            // The sheet is shown first so the dialog opens over it; the dialog then starts the
            // game on the shared App.dgs.
            R.id.nav_new_game -> {
                changeFragment(App.dgs)
                val newGameDialog = NewGameDialogFragment()
                newGameDialog.show(supportFragmentManager, "NoticeDialogFragment")
                title = String.format(res.getString(R.string.nav_current_game))
            }
            R.id.nav_roll -> {
                // Starts the dice-rolling activity as a new task.
                val i = Intent(this,UnityPlayerActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(i)
            }
            R.id.nav_statistics -> changeFragment(Statistics())
            R.id.nav_saved -> changeFragment(PreviousGames())
            R.id.nav_rules -> changeFragment(Rules())
            R.id.nav_settings -> changeFragment(UserSettings())
            R.id.nav_rate -> {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse("https://play.google.com/store/apps/details?id=brarevex.yatzysheets")
                startActivity(i)
            }
        }

        // The drawer closes after every choice, and returning true marks the item as selected.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    //   Helper function for replacing the fragment on the content_frame
    fun changeFragment(f: Fragment){
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.content_frame, f)
        ft.commit()
    }
}
