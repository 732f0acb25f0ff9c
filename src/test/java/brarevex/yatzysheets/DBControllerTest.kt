/*
 * Runs DBController on a database that each test expects to start empty, covering user rows,
 * time-keyed game rows, and player score rows per game and column.
 */
package brarevex.yatzysheets

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DBControllerTest {
    private val db get() = App.instance.db

    private fun score(col: Int, name: String, ones: Int = 0) = PlayerScore().also { it.col = col; it.name = name; it.ones = ones }

    /**
     * Counts raw user rows, to show that updateUser changes the row instead of adding a second
     * one.
     */
    private fun userRows() = db.readableDatabase.rawQuery("SELECT * FROM user", null).count

    @Test
    fun usersGamesAndScoreRows() {
        db.insertUser("Anna", "AN")
        db.updateUser("Anne", "AE")
        assertEquals(listOf("Anne", "AE", 1), listOf(db.getUsername(), db.getInitial(), userRows()))
        db.insertUser("Bo", "B")
        assertEquals("Bo", db.getUsername())

        val older = db.insertGame()
        // getGameTime below shows that game ids are millisecond times, so the pause keeps the two
        // ids distinct and in order.
        Thread.sleep(5)
        val newer = db.insertGame()
        assertEquals(newer, db.getLastGameId())
        assertEquals(listOf(newer, older), db.getGames())
        assertEquals(java.sql.Timestamp(older).toString(), db.getGameTime(older))
        // An id that matches no game gives an empty string.
        assertEquals("", db.getGameTime(1))

        db.insertPlayerScore(newer, score(1, "Bo"))
        db.insertPlayerScore(newer, score(0, "AN"))
        // The rows go in as column 1 then 0 but come back ordered by column.
        assertEquals(listOf("AN", "Bo"), db.getPlayerScores(newer).map { it.name })
        assertEquals(setOf("AN", "Bo"), db.getPlayers(newer).map { db.getPlayerScore(it).name }.toSet())
        assertEquals(2, db.getPSCount())

        db.emptyDB()
        assertEquals(listOf<Any>("", 0L, 0), listOf(db.getUsername(), db.getLastGameId(), db.getPSCount()))
    }

    @Test
    fun updatePlayerScoreTouchesOnlyThatGameAndColumn() {
        db.insertPlayerScore(1, score(0, "A"))
        db.insertPlayerScore(1, score(1, "B"))
        db.insertPlayerScore(2, score(1, "C"))
        // Only game 1's column 1 row changes, so column 0 and game 2's column 1 row keep ones at
        // 0.
        db.updatePlayerScore(1, score(1, "B", ones = 4))
        assertEquals(listOf(0, 4, 0), (db.getPlayerScores(1) + db.getPlayerScores(2)).map { it.ones })
    }
}
