/*
 * Drives MainActivity under Robolectric the way a user would: launch builds it, choose fires a
 * drawer item, and texts and sheetCell read the screen back. Each step that posts work is followed
 * by idling the main looper, so fragment swaps and dialogs exist before the asserts. The database
 * and the sheet held in App.dgs outlive a launch, so a second launch in one test reads what the
 * first saved.
 */
package brarevex.yatzysheets

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Each job as a user reaches it: App, then MainActivity and its drawer, on one database. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val db get() = App.instance.db

    private fun launch(): MainActivity {
        // setup() takes the activity through creation to resumed and visible, and a second call in
        // one test builds a fresh activity over the same database.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    private fun MainActivity.choose(item: Int) {
        // Fires the item by id through the NavigationView's own menu, as a tap on it would.
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        ShadowLooper.idleMainLooper()
    }

    private fun MainActivity.content() = supportFragmentManager.findFragmentById(R.id.content_frame)

    /**
     * Collects the text of every TextView, EditTexts and Buttons included, depth first in child
     * order; other views and null text add nothing.
     */
    private fun texts(view: View): List<String> =
            if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else listOfNotNull((view as? TextView)?.text?.toString())

    /**
     * Child 0 of each table row is skipped, so col 0 is the first player's column, as the names in
     * row 0 show.
     */
    private fun sheetCell(row: Int, col: Int) =
            (App.dgs.view!!.findViewById<TableLayout>(R.id.gameSheetTable).getChildAt(row) as TableRow).getChildAt(col + 1) as TextView

    /**
     * The cast throws if the tag NoticeDialogFragment holds nothing or another type.
     */
    private fun newGameDialog(activity: MainActivity) =
            (activity.supportFragmentManager.findFragmentByTag("NoticeDialogFragment") as NewGameDialogFragment).dialog

    @Test
    fun start() {
        val first = launch()
        assertTrue(first.content() is UserSettings)
        assertEquals("Welcome to Yatzy Sheets", first.title)

        // With no user the first launch opens settings under the welcome title; once a user
        // exists, a fresh launch opens the game sheet.
        db.insertUser("Anna", "AN")
        val again = launch()
        assertTrue(again.content() is DynGameSheet)
        assertEquals("Anna playing as AN", again.findViewById<TextView>(R.id.player_name).text.toString())
    }

    @Test
    fun settingsSaveInsertsThenUpdates() {
        val activity = launch()
        val name = activity.findViewById<EditText>(R.id.setup_name)
        val initials = activity.findViewById<EditText>(R.id.setup_initials)
        val save = activity.findViewById<Button>(R.id.setup_save)
        name.setText("Anna")
        // Save stays disabled until both fields have text.
        assertFalse(save.isEnabled)
        initials.setText("AN")
        assertTrue(save.isEnabled)
        // The first save inserts the user, switches to the game sheet and opens the new game
        // dialog.
        save.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Anna", db.getUsername())
        assertTrue(activity.content() is DynGameSheet)
        assertTrue(newGameDialog(activity).isShowing)

        activity.choose(R.id.nav_settings)
        assertEquals("Settings", activity.title)
        val edit = activity.findViewById<EditText>(R.id.setup_name)
        assertEquals("Anna", edit.text.toString())
        edit.setText("Anne")
        val update = activity.findViewById<Button>(R.id.setup_save)
        // The fields come back filled, so this save updates in place: initials stay AN, and the
        // button turns green and reads Saved.
        update.performClick()
        assertEquals("Anne" to "AN", db.getUsername() to db.getInitial())
        assertEquals(Color.GREEN, (update.background as ColorDrawable).color)
        assertEquals("Saved", update.text.toString())
        edit.setText("")
        assertFalse(update.isEnabled)
    }

    @Test
    fun newGameStartsOnSheetAndDatabase() {
        db.insertUser("Anna", "AN")
        val activity = launch()
        activity.choose(R.id.nav_new_game)
        val dialog = newGameDialog(activity)
        val field = dialog.findViewById<EditText>(R.id.editTextPlayerName)
        val players = dialog.findViewById<TextView>(R.id.newGameDialogPlayersText)
        val add = dialog.findViewById<Button>(R.id.newGameDialogAddButton)
        val delete = dialog.findViewById<Button>(R.id.newGameDialogDelButton)
        val startButton = dialog.findViewById<Button>(R.id.newGameDialogStartButton)
        assertFalse(add.isEnabled)
        field.setText("Bo")
        add.performClick()
        // The list starts with the user's initials AN, and the field is emptied after each add.
        assertEquals("AN  vs. Bo ", players.text.toString())
        assertEquals("", field.text.toString())
        // Two deletes empty the list, which disables delete and start and brings up the hint.
        delete.performClick()
        delete.performClick()
        assertFalse(delete.isEnabled || startButton.isEnabled)
        assertEquals("Add at least one player", players.hint.toString())

        field.setText("Cy")
        add.performClick()
        // Di is typed but never added, yet start counts it, so the game holds Cy and Di and not
        // AN.
        field.setText("Di")
        startButton.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Cy", "Di"), db.getPlayerScores(db.getLastGameId()).map { it.name })
        assertEquals(Color.parseColor("#F44336"), sheetCell(0, 1).currentTextColor)
        // Starting also writes testuser under the Name key of FirebaseDatabase's tree.
        assertEquals("testuser", FirebaseDatabase.getInstance().tree["Name"])
    }

    @Test
    fun scoresAreSavedAndRestored() {
        db.insertUser("Anna", "AN")
        launch()
        // createGame builds the game without the dialog, and every cell edit below is saved at
        // once.
        App.dgs.createGame(arrayListOf("AN", "Bo"))
        val gameid = db.getLastGameId()
        (sheetCell(1, 0) as EditText).setText("0")
        // A typed 0 is stored as 1337 and a cleared cell as 0, so the two are kept apart.
        assertEquals(1337, db.getPlayerScores(gameid)[0].ones)
        (sheetCell(1, 0) as EditText).setText("")
        assertEquals(0, db.getPlayerScores(gameid)[0].ones)
        (sheetCell(1, 0) as EditText).setText("3")
        (sheetCell(6, 0) as EditText).setText("60")
        // 3 in row 1 and 60 in row 6 make 63, so row 7 reads 63/63, row 8 shows 35 and row 16 the
        // total 98.
        assertEquals(listOf("63/63", "35", "98"), listOf(7, 8, 16).map { sheetCell(it, 0).text.toString() })

        val fullHouse = sheetCell(11, 1)
        // Clicks step full house from empty to 25, then to 0 stored as 1337, then back to empty
        // stored as 0; the two further clicks leave it at 0.
        val cycle = (1..3).map { fullHouse.performClick(); fullHouse.text.toString() to db.getPlayerScores(gameid)[1].fh }
        assertEquals(listOf("25" to 25, "0" to 1337, "" to 0), cycle)
        fullHouse.performClick()
        fullHouse.performClick()

        // A new launch rebuilds the sheet from the database, restoring the names, the 3, the 98
        // and the full house 0.
        launch()
        assertEquals(listOf("AN", "Bo"), (0..1).map { sheetCell(0, it).text.toString() })
        assertEquals(listOf("3", "98", "0"), listOf(sheetCell(1, 0), sheetCell(16, 0), sheetCell(11, 1)).map { it.text.toString() })
    }

    @Test
    fun currentGameShowsSheetWithTitle() {
        db.insertUser("Anna", "AN")
        val activity = launch()
        activity.choose(R.id.nav_rules)
        activity.choose(R.id.nav_current_game)
        // Current game brings back the very fragment held in App.dgs, not a new one.
        assertTrue(activity.content() === App.dgs)
        assertEquals("Current game", activity.title)
    }

    @Test
    fun previousGamesListsNewestFirst() {
        db.insertUser("Anna", "AN")
        val activity = launch()
        App.dgs.createGame(arrayListOf("AN", "Bo"))
        Thread.sleep(5)
        App.dgs.createGame(arrayListOf("Cy"))
        activity.choose(R.id.nav_saved)
        // substring(0, 16) keeps a Timestamp string up to the minute, which is as much as the list
        // shows.
        val time = db.getGameTime(db.getGames()[1]).substring(0, 16)
        val shown = texts(activity.content()!!.view!!)
        // The newer game with only Cy comes first, then AN vs. Bo, each name and time in its own
        // view.
        assertEquals(listOf("Cy", db.getGameTime(db.getLastGameId()).substring(0, 16), "AN", " vs. ", "Bo", time), shown)
    }

    @Test
    fun statisticsClampsAtGoal() {
        db.insertUser("Anna", "AN")
        val activity = launch()
        // With seven players, the first figure is held at its goal of 6 for 100%, while 7 of 480
        // shows 1% and 1 of 4000 shows 0%.
        App.dgs.createGame(arrayListOf("A", "B", "C", "D", "E", "F", "G"))
        activity.choose(R.id.nav_statistics)
        val shown = texts(activity.content()!!.view!!)
        assertTrue(shown.containsAll(listOf("(6/6) 100%", "(7/480) 1%", "(1/4000) 0%")))
        assertEquals("Statistics", activity.title)
    }

    @Test
    fun rulesScreenShowsTheRules() {
        val activity = launch()
        activity.choose(R.id.nav_rules)
        assertTrue(activity.content() is Rules)
        assertTrue(texts(activity.content()!!.view!!).single().contains("Full house"))
    }

    @Test
    fun rollOpensUnityPlayerAndBackReturns() {
        val activity = launch()
        activity.choose(R.id.nav_roll)
        // The intent nav_roll started is replayed to build UnityPlayerActivity, whose content is a
        // UnityPlayer.
        val roll = shadowOf(activity).nextStartedActivity
        val controller = Robolectric.buildActivity(UnityPlayerActivity::class.java, roll).setup()
        val player = controller.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertTrue(player is UnityPlayer)
        // A full back press, down then up, makes the player activity start MainActivity with
        // FLAG_ACTIVITY_SINGLE_TOP.
        controller.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        controller.get().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        val back = shadowOf(controller.get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name to Intent.FLAG_ACTIVITY_SINGLE_TOP, back.component!!.className to back.flags)
        controller.pause().stop().destroy()
    }

    @Test
    fun rateOpensStorePage() {
        val activity = launch()
        activity.choose(R.id.nav_rate)
        val rate = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("https://play.google.com/store/apps/details?id=brarevex.yatzysheets", rate.dataString)
    }

    @Test
    fun batteryBroadcastsShowToastsUntilDestroyed() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Broadcasts sent through App.instance reach the activity's receiver BR, which turns each
        // into a toast.
        App.instance.sendBroadcast(Intent(Intent.ACTION_BATTERY_LOW))
        ShadowLooper.idleMainLooper()
        assertEquals("Your running low on battery!", ShadowToast.getTextOfLatestToast())
        App.instance.sendBroadcast(Intent(Intent.ACTION_BATTERY_OKAY))
        ShadowLooper.idleMainLooper()
        assertEquals("Your battery is feeling better!", ShadowToast.getTextOfLatestToast())
        controller.pause().stop().destroy()
        // After destroy, BR is no longer among the registered receivers.
        assertTrue(shadowOf(App.instance).registeredReceivers.none { it.broadcastReceiver === controller.get().BR })
    }

    @Test
    fun backClosesOpenDrawerFirst() {
        val activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // With the drawer open, back closes it and does not finish the activity.
        activity.onBackPressed()
        // Robolectric draws no frames, so the closing slide is finished as a frame would.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        drawer.computeScroll()
        ShadowLooper.idleMainLooper()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(activity.isFinishing)
    }
}
