/*
 * Holds one player's entry for each sheet row and derives the upper subtotal, the 35-point bonus
 * and the grand total from those fields. Any field equal to 1337 is stored unchanged but left out
 * of every sum.
 */
package brarevex.yatzysheets

/**
 * Simple container for a player's scores
 */
open class PlayerScore {
    var col = 0
    var name = ""
    var ones = 0
    var twos = 0
    var threes = 0
    var fours = 0
    var fives = 0
    var sixes = 0
    var threeX = 0
    var fourX = 0
    var fh = 0
    var ss = 0
    var ls = 0
    var yatzy = 0
    var chance = 0

    /**
     * Any value other than 0 or 1337 becomes 25, so setFH(3) gives fh = 25. The straight setters
     * below do the same with 30 and 40. Assigning fh directly skips this mapping.
     */
    fun setFH(fh: Int) {
        if (fh == 0) { this.fh = 0 } else if (fh == 1337) { this.fh = 1337 } else { this.fh = 25 }
    }

    fun setSS(ss: Int) {
        if (ss == 0) { this.ss = 0 } else if (ss == 1337) { this.ss = 1337 } else { this.ss = 30 }
    }

    fun setLS(ls: Int) {
        if (ls == 0) { this.ls = 0 } else if (ls == 1337) { this.ls = 1337 } else { this.ls = 40 }
    }

    fun getUpperScore(): Int {
        var score = 0
        if (ones != 1337) score += ones
        if (twos != 1337) score += twos
        if(threes != 1337) score += threes
        if(fours != 1337) score += fours
        if(fives != 1337) score += fives
        if(sixes != 1337) score += sixes
        return score
    }

    fun getBonus() : Int {
        // The upper subtotal must reach 63: 3+6+9+12+15+18 = 63 earns 35, while 62 earns 0.
        return if (getUpperScore() > 62) 35 else 0
    }

    fun getTotalScore() : Int {
        // The upper rows are already filtered inside getUpperScore, so only the lower rows are
        // checked for 1337 here.
        var tot = getUpperScore() + getBonus()
        if (threeX != 1337) tot += threeX
        if (fourX != 1337) tot += fourX
        if (fh != 1337) tot += fh
        if (ss != 1337) tot += ss
        if (ls != 1337) tot += ls
        if (yatzy != 1337) tot += yatzy
        if (chance != 1337) tot += chance
        return tot
    }
}
