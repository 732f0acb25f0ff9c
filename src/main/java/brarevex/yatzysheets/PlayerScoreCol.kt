/*
 * Pairs a copy of a player's scores with the TextViews that display the upper subtotal, bonus and
 * total.
 */
package brarevex.yatzysheets

import android.widget.TextView

class PlayerScoreCol() : PlayerScore() {
    lateinit var upperScoreView: TextView
    lateinit var bonusScoreView: TextView
    lateinit var totalScoreView: TextView

    /**
     * Copies every field, including col and name, but leaves the three views unset; reading one
     * before it is assigned throws.
     */
    constructor(ps: PlayerScore) : this() {
        col = ps.col
        name = ps.name
        ones = ps.ones
        twos = ps.twos
        threes = ps.threes
        fours = ps.fours
        fives = ps.fives
        sixes = ps.sixes
        threeX = ps.threeX
        fourX = ps.fourX
        fh = ps.fh
        ss = ps.ss
        ls = ps.ls
        yatzy = ps.yatzy
        chance = ps.chance
    }
}
