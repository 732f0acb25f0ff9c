/*
 * Collects player names for a new game and starts it on the shared game sheet. The list begins
 * with the stored initials. Add appends the text field, Delete drops the last name, and each
 * change redraws the "vs." line. Start adds any unsaved text as a final player, passes the list to
 * createGame, closes the dialog, and writes a test value to Firebase. The Add button is enabled
 * only while the field has text, and an ad is loaded into the layout when it has an ad view.
 */
package brarevex.yatzysheets

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class NewGameDialogFragment: DialogFragment() {

    /**
     * The stored initials are always the first entry, so a new list already has one player before
     * anything is typed.
     */
    private val players = arrayListOf(App.instance.db.getInitial())

    private lateinit var playerNameEdit: EditText
    private lateinit var addBtn: Button
    private lateinit var delBtn: Button
    private lateinit var startBtn: Button
    /**
     * Read from App.dgs when the fragment is built, so MainActivity must already have set it.
     */
    val dgs: DynGameSheet = App.dgs
    private lateinit var playerNameText: TextView

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        val inflater = activity!!.layoutInflater
        val dialogView = inflater.inflate(R.layout.new_game_dialog, null)

        builder.setView(dialogView)

        dialogView.findViewById<Button>(R.id.newGameDialogCloseButton).setOnClickListener {
            this@NewGameDialogFragment.dismiss()
        }

        playerNameText = dialogView.findViewById(R.id.newGameDialogPlayersText)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            playerNameText.scrollBarDefaultDelayBeforeFade
        }

        addBtn = dialogView.findViewById(R.id.newGameDialogAddButton)
        addBtn.setOnClickListener{
            addPlayer()
        }

        delBtn = dialogView.findViewById(R.id.newGameDialogDelButton)
        delBtn.setOnClickListener{
            delPlayer()
        }

        startBtn = dialogView.findViewById(R.id.newGameDialogStartButton)
        startBtn.setOnClickListener{
            startGame()
        }

        playerNameEdit = dialogView.findViewById(R.id.editTextPlayerName)
        playerNameEdit.addTextChangedListener(object: TextWatcher {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
            override fun afterTextChanged(s: Editable) {
                // Add is enabled only while the field is non-empty, so a blank name cannot be
                // added through the button.
                addBtn.isEnabled = "" != s.toString()
            }
        })

        val adRequest = AdRequest.Builder().build()

        // The safe call skips the ad when the inflated layout has no adView.
        dialogView.findViewById<AdView>(R.id.adView)?.loadAd(adRequest)
        setPlayersText()

        return builder.create()
    }

    private fun addPlayer(){
        val playerName = playerNameEdit.text.toString()
        // The name is stored as typed; duplicates are allowed.
        players.add(playerName)

        delBtn.isEnabled = true
        startBtn.isEnabled = true
        // Clearing the field calls afterTextChanged with empty text, which disables Add again.
        playerNameEdit.setText("")

        setPlayersText()
    }

    /**
     * Removes the most recent name; with players [A, B, C], one press leaves [A, B].
     */
    private fun delPlayer(){

        players.removeAt(players.lastIndex)

        // When the list becomes empty, Delete and Start are disabled and the hint is shown again.
        if(players.size == 0){
            delBtn.isEnabled = false
            startBtn.isEnabled = false
            playerNameText.hint = context!!.getString(R.string.ngd_playerhint)
        }

        setPlayersText()
    }

    private fun startGame(){

        val context: Context = activity!!
        val fbdb = FBDBController(context)

        // Text left in the field counts as a final player, so a typed but unsaved name is not
        // lost.
        if(playerNameEdit.text.toString() != ""){
            addPlayer()
        }

        // The game is created before the dialog closes, using the list built in this dialog.
        dgs.createGame(players)
        this.dismiss()

        fbdb.test()
    }

    /**
     * Joins the names with "  vs. " into one line and shows an empty string when there are no
     * players.
     */
    private fun setPlayersText() {
        var currentPlayers = ""
        players.forEach{
            currentPlayers += it + "  vs. "
        }
        if (players.size > 0)
            // Drops the trailing five-character separator "  vs." and keeps one trailing space;
            // with players A and B the text is "A  vs. B ", and a single player shows "A ".
            currentPlayers = currentPlayers.subSequence(0, currentPlayers.length-5).toString()
        playerNameText.text = currentPlayers
    }
}
