/*
 * Shows a Yatzy-style score sheet as a table built at runtime. createBoard adds one labelled row
 * per category, and addPlayerCol appends one coloured column per player, with a cell per category
 * tied to a setter on that player's PlayerScoreCol. Each edit or tap stores the value through the
 * setter, saves the player with updatePlayerScore under the current gameid, then refreshes the
 * upper score, bonus and total cells via updateView. Building rows needs the inflated view, so the
 * board is first built in onActivityCreated, which then reloads the latest stored game if there is
 * one.
 */
package brarevex.yatzysheets

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

class DynGameSheet : Fragment() {
    /**
     * Columns in display order; a player's index here becomes its col and picks its colour.
     */
    internal val players = ArrayList<PlayerScore>()
    var gameid: Long = 0
    val res = App.res
    var modified = false
    /**
     * Holds the 13 editable category rows in the order createBoard adds them, and addPlayerCol
     * fills them by index in that same order, so the two methods must change together.
     */
    internal val rows = ArrayList<TableRow>()
    internal lateinit var nameRow: TableRow
    internal lateinit var upperScoreRow: TableRow
    internal lateinit var bonusRow: TableRow
    internal lateinit var totalScoreRow: TableRow

    /**
     * Cycled per column, so the player at col 5 gets colors[5 % 5], the same colour as col 0.
     */
    val colors = arrayListOf(
            Color.parseColor("#3F51B5"),
            Color.parseColor("#F44336"),
            Color.parseColor("#4CAF50"),
            Color.parseColor("#9C27B0"),
            Color.parseColor("#FFC107")
            )
    var roundColors = colors
    val fontCasual = "casual"
    val fontNormal = "sans-serif-condensed"
    var textSize = 20f
    val leftPad = 50
    val handTFB = Typeface.create(fontCasual, Typeface.BOLD )!!
    val normalTF = Typeface.create(fontNormal, Typeface.NORMAL )!!

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.activity_dyn_game_sheet, container, false)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)
        // createBoard must run here and not earlier, because createRow finds the table through
        // view, which is only set after onCreateView.
        createBoard()
        gameid = App.instance.db.getLastGameId()
        // An id of 0 is taken to mean no saved game, which leaves only the labels on screen.
        if (gameid != 0L) loadGame(gameid)

    }
    /**
     * Rows are added to the table in screen order, so the upper score and bonus rows sit between
     * sixes and three of a kind while staying out of rows.
     */
    fun createBoard() {
        // Table Headers
        nameRow = createRow(String.format(res.getString(R.string.dgs_name))+" :", normalTF)
        // Each label starts with the Unicode die face for one through six.
        rows.add(createRow("\u2680´"+String.format(res.getString(R.string.dgs_plural)),normalTF))
        rows.add(createRow("\u2681´"+String.format(res.getString(R.string.dgs_plural)),normalTF))
        rows.add(createRow("\u2682´"+String.format(res.getString(R.string.dgs_plural)),normalTF))
        rows.add(createRow("\u2683´"+String.format(res.getString(R.string.dgs_plural)),normalTF))
        rows.add(createRow("\u2684´"+String.format(res.getString(R.string.dgs_plural)),normalTF))
        rows.add(createRow("\u2685´"+String.format(res.getString(R.string.dgs_plural)),normalTF))
        upperScoreRow = createRow(String.format(res.getString(R.string.dgs_score)),normalTF)
        bonusRow = createRow(String.format(res.getString(R.string.dgs_bonus)),normalTF)
        rows.add(createRow(String.format(res.getString(R.string.dgs_3x)),normalTF))
        rows.add(createRow(String.format(res.getString(R.string.dgs_4x)),normalTF))
        rows.add(createRow(String.format(res.getString(R.string.dgs_fh)),normalTF))
        rows.add(createRow(String.format(res.getString(R.string.dgs_ss)),normalTF))
        rows.add(createRow(String.format(res.getString(R.string.dgs_ls)),normalTF))
        rows.add(createRow(String.format(res.getString(R.string.dgs_yatzy)),normalTF))
        rows.add(createRow(String.format(res.getString(R.string.dgs_chance)),normalTF))
        totalScoreRow = createRow(String.format(res.getString(R.string.dgs_total)),normalTF)
    }
    fun createRow(label: String, tf: Typeface): TableRow  {
        val params = TableLayout.LayoutParams()
        // Every row gets weight 1, so all rows share the table height equally.
        params.weight = 1.0f
        val tr = TableRow(activity)
        tr.setLayoutParams(params)
        tr.setGravity(Gravity.BOTTOM)
        tr.setBackgroundResource (R.drawable.border)
        val tl = view!!.findViewById(R.id.gameSheetTable) as TableLayout
        tl.addView(tr)

        val tv = TextView(activity)
        tv.text = label
        tv.textSize = this.textSize
        tv.typeface = tf
        tv.setTextColor(android.graphics.Color.BLACK)
        // The label is the row's first child, so the player cells appended later appear to its
        // right.
        tr.addView(tv)

        return tr

    }
    /**
     * Resets both model and view before rebuilding the labels. createBoard alone would add a
     * second set of rows and leave the old cells in place.
     */
    fun clearBoard() {
        players.clear()
        val tl = view!!.findViewById(R.id.gameSheetTable) as TableLayout
        tl.removeAllViews()
        rows.clear()
        roundColors = colors
        createBoard()
    }
    fun loadGame (gameid: Long) {
        // Clears first so loaded columns never mix with those of a previous game.
        clearBoard()
        val psl = App.instance.db.getPlayerScores(gameid)
        for (ps in psl) {
            addPlayerCol(PlayerScoreCol(ps))
        }
    }
    fun addPlayer(name: String) {
        val ps = PlayerScoreCol()
        ps.name = name
        addPlayerCol(ps)
    }
    fun addPlayerCol(ps: PlayerScoreCol) {
        // Walks rows in step with createBoard's order; upper score and bonus go to their own rows
        // and do not advance it.
        var ridx = 0
        players.add(ps)
        ps.col = players.lastIndex
        val pcolor = colors[ps.col % colors.size]
        // Name
        nameRow.addView(createTVField(pcolor, ps.name,""))
        // Ones - sixes
        rows[ridx++].addView(createETField(ps, pcolor, ps.ones, {ps.ones = it}))
        rows[ridx++].addView(createETField(ps, pcolor, ps.twos, {ps.twos = it}))
        rows[ridx++].addView(createETField(ps, pcolor, ps.threes, {ps.threes = it}))
        rows[ridx++].addView(createETField(ps, pcolor, ps.fours, {ps.fours = it}))
        rows[ridx++].addView(createETField(ps, pcolor, ps.fives, {ps.fives = it}))
        rows[ridx++].addView(createETField(ps, pcolor, ps.sixes, {ps.sixes = it}))
        // Up Score + Bonus
        ps.upperScoreView = createTVField(pcolor, "0/63","")
        upperScoreRow.addView(ps.upperScoreView)
        // The hint "35" shows greyed out while the bonus cell is empty.
        ps.bonusScoreView = createTVField(pcolor, "","35")
        bonusRow.addView(ps.bonusScoreView)
        // Others
        rows[ridx++].addView(createETField(ps, pcolor, ps.threeX, {ps.threeX = it}))
        rows[ridx++].addView(createETField(ps, pcolor, ps.fourX, {ps.fourX = it}))
        rows[ridx++].addView(createToggleField(ps, pcolor, ps.fh, 25, {ps.fh = it}))
        rows[ridx++].addView(createToggleField(ps, pcolor, ps.ss, 30, {ps.ss = it}))
        rows[ridx++].addView(createToggleField(ps, pcolor, ps.ls, 40, {ps.ls = it}))
        rows[ridx++].addView(createETField(ps, pcolor, ps.yatzy, {ps.yatzy = it}, 3))
        rows[ridx++].addView(createETField(ps, pcolor, ps.chance, {ps.chance = it}))
        ps.totalScoreView = createTVField(pcolor, "","")
        totalScoreRow.addView(ps.totalScoreView)
        // Fills the computed cells at once, so a loaded player shows totals before any edit.
        updateView(ps)
    }
    fun createTVField (color: Int, label: String, hint: String ): TextView {
        val tv = TextView(activity)
        tv.text = label
        tv.textSize = this.textSize
        tv.typeface = handTFB
        tv.setTextColor(color)
        tv.hint = hint
        tv.setPadding(leftPad, 0, 0, 0)

        return tv
    }
    fun createToggleField (ps: PlayerScoreCol, color: Int, init: Int, value: Int, set:(Int)->Unit): TextView {
        val tv = TextView(activity)
        tv.textSize = this.textSize
        tv.typeface = handTFB
        tv.setTextColor(color)
        tv.hint = value.toString()
        // Same encoding as the edit fields: 0 leaves the cell empty so the hint value shows, and
        // 1337 shows an explicit "0".
        when (init) {
            0 -> {}
            1337 -> {
                tv.text = 0.toString()
            }
            else ->
                tv.text = init.toString()
        }
        tv.setBackgroundColor(Color.TRANSPARENT)
        tv.inputType = InputType.TYPE_CLASS_NUMBER
        tv.setPadding(leftPad, 0, 0, 0)
        val FilterArray = arrayOfNulls<InputFilter>(1)
        FilterArray[0] = InputFilter.LengthFilter(2)
        tv.filters = FilterArray
        // Each tap cycles empty, value and zero. For the large straight with 40, an empty cell
        // becomes 40, then "0" stored as 1337, then empty again stored as 0.
        tv.setOnClickListener(object: View.OnClickListener {
            override fun onClick(it: View) {
                when {
                    tv.text.toString() == "" -> { set(value); tv.text = value.toString() }
                    tv.text.toString() == value.toString() -> { set(1337); tv.text = 0.toString() }
                    else -> { set(0); tv.text = "" }
                }
                // gameid is read when the tap happens, not when the cell is made, so cells built
                // before createDBGame still save under the new game.
                App.instance.db.updatePlayerScore(gameid, ps)
                updateView(ps)
            }
        })

        return tv
    }
    fun createETField (ps: PlayerScoreCol, color: Int, init: Int, set:(Int)->Unit): EditText {
        return createETField(ps,color,init,set, 2)
    }
    fun createETField (ps: PlayerScoreCol, color: Int, init: Int, set:(Int)->Unit, length:Int): EditText {
        val et = EditText(activity)
        et.textSize = this.textSize
        et.typeface = handTFB
        et.setTextColor(color)
        et.hint = "0"
        // 1337 marks an explicitly entered zero, 0 means no entry
        when (init) {
            0    -> {}
            1337 -> { et.setText(0.toString())}
            else -> { et.setText(init.toString())}
        }
        et.setBackgroundColor(Color.TRANSPARENT)
        et.inputType = InputType.TYPE_CLASS_NUMBER
        et.setPadding(leftPad, 0, 0, 0)
        val FilterArray = arrayOfNulls<InputFilter>(1)
        FilterArray[0] = InputFilter.LengthFilter(length)
        et.filters = FilterArray

        // The watcher is attached after the initial setText, so showing a loaded value does not
        // trigger a save.
        et.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Typed text is mapped so that "0" stores 1337, clearing the cell stores 0 and
                // "17" stores 17. Digits only and the length filter keep toInt within two or three
                // digits.
                set ( when (s.toString()) {
                    "0"  -> 1337
                    ""   -> 0
                    else -> s.toString().toInt()
                } )
                App.instance.db.updatePlayerScore(gameid, ps)
                updateView(ps)
            }
        })

        return et
    }
    fun updateView(ps: PlayerScoreCol) {
        ps.upperScoreView.text = "${ps.getUpperScore()}/63"
        val bonus = ps.getBonus()
        // A zero bonus leaves the text empty, so the "35" hint shows instead.
        if  (bonus != 0)    ps.bonusScoreView.text = "$bonus"
        else                ps.bonusScoreView.text = ""
        ps.totalScoreView.text = "${ps.getTotalScore()}"
    }
    fun createGame(players : ArrayList<String>) {
        clearBoard()
        for (p in players) {
            addPlayer(p)
        }
        // Columns are built before the game row exists; the listeners pick up the gameid set here
        // when they next fire.
        createDBGame()
    }
    fun createDBGame() {
        val db = App.instance.db
        // The id of the new game becomes current, and each player's score row is stored under it.
        gameid = db.insertGame()
        for (p in players) {
            db.insertPlayerScore(gameid,p)
        }
    }
}
