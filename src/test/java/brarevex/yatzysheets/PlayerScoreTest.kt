/*
 * Checks PlayerScore sums: 1337 adds nothing, so twos 10 and sixes 52 give upper 62, no bonus and
 * total 82, while ones 1 reaches 63 and 35 bonus, for 118.
 */
package brarevex.yatzysheets

import org.junit.Assert.assertEquals
import org.junit.Test

class PlayerScoreTest {
    @Test
    fun sumsSkipExplicitZeroAndBonusStartsAt63() {
        val ps = PlayerScore().apply { ones = 1337; twos = 10; sixes = 52; fh = 1337; chance = 20 }
        assertEquals(listOf(62, 0, 82), listOf(ps.getUpperScore(), ps.getBonus(), ps.getTotalScore()))
        ps.ones = 1
        assertEquals(listOf(63, 35, 118), listOf(ps.getUpperScore(), ps.getBonus(), ps.getTotalScore()))
    }
}
