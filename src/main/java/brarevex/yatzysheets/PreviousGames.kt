/*
 * Builds a scrolling list of past games in code through Anko's UI DSL, with one card for each game
 * id the app database returns. Each card shows the players' names in a wrapping row, separated by
 * " vs. " and tinted from a five-color cycle. Below the names it shows the game's stored time, cut
 * to 16 characters. The database is queried once for the game list, then again for each game to
 * get its players and its time.
 */
package brarevex.yatzysheets

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout

import org.jetbrains.anko.padding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.support.v4.UI

class PreviousGames : Fragment() {
    /**
     * Refilled on every onCreateView, so the list reflects the database at the moment the view is
     * built.
     */
    internal lateinit var games: LongArray

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        games = App.instance.db.getGames().toLongArray();
        return UI {
                scrollView {
                    verticalLayout {
                        padding = 10

                        for (game in games) {
                            // Elevation is set only on Lollipop and later, where View.elevation
                            // exists; compat padding reserves room for the card's shadow.
                            val card = CardView(activity).also {
                                it.useCompatPadding = true
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    it.elevation = 5.0f
                                }
                            }
                            val ll = LinearLayout(activity).also {
                                it.orientation = LinearLayout.VERTICAL
                                it.padding = 5
                            }
                            val flexBox = FlexboxLayout(activity).also {
                                it.flexWrap = FlexWrap.WRAP
                            }
                            val players = App.instance.db.getPlayerScores(game)
                            // isFirst suppresses the separator before the first name, so three
                            // players render as A vs. B vs. C.
                            var isFirst = true
                            var ci = 0
                            var colors = arrayListOf(
                                    Color.parseColor("#3F51B5"),
                                    Color.parseColor("#F44336"),
                                    Color.parseColor("#4CAF50"),
                                    Color.parseColor("#9C27B0"),
                                    Color.parseColor("#FFC107"))
                            for (player in players) {
                                if (!isFirst) {
                                    val tv = TextView(activity).also {
                                        it.text = " vs. "
                                        it.textSize = 16.0f
                                    }
                                    tv.gravity = Gravity.BOTTOM
                                    flexBox.addView(tv)
                                }
                                val tv = TextView(activity).also {
                                    it.text = player.name
                                    it.textSize = 24.0f
                                    // ci wraps modulo the five colors, so the sixth player (ci =
                                    // 5) reuses the first color.
                                    it.setTextColor(colors[ci % colors.size])
                                }
                                flexBox.addView(tv)
                                ci++
                                isFirst = false
                            }
                            val tvDate = TextView(activity).also {
                                // Keeps the first 16 characters of the stored time; substring
                                // throws if the string is shorter than that.
                                it.text = App.instance.db.getGameTime(game).substring(0, 16)
                                it.textSize = 20.0f
                                it.setTextColor(Color.GRAY)
                            }
                            ll.addView(flexBox)
                            ll.addView(tvDate)
                            card.addView(ll)
                            // This is the enclosing verticalLayout's addView, so the cards stack
                            // in the order getGames returned.
                            addView(card)
                        }
                    }
                }
            }.view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

}
