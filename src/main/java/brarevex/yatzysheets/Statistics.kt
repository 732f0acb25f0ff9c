/*
 * Builds a statistics screen of three progress cards from one count read from
 * App.instance.db.getPSCount(). onCreateView reads that count, derives a game count from it, loads
 * the icons and strings, then uses Anko to build a scroll view whose vertical layout holds the
 * cards made by createCard. Each card caps its value at a goal, shows the percentage as text and
 * as a bar, and shows its icon half transparent until the goal is reached. onViewCreated only sets
 * the activity title.
 */
package brarevex.yatzysheets

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.support.v4.UI

class Statistics : Fragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?):
            View {

        val sheetsCount = App.instance.db.getPSCount()
        // Integer division drops the remainder, so 14 sheets give 2 games and 5 sheets give 0.
        val gamesCount : Int = sheetsCount / 6

        val sheetDrawable = resources.getDrawable(R.drawable.ic_sheet)
        val sheetTitle = String.format(App.res.getString(R.string.stat_sheet_title))
        val sheetDescription = String.format(App.res.getString(R.string.stat_sheet_desc))
        val blockDrawable = resources.getDrawable(R.drawable.ic_blok)
        val blockTitle = String.format(App.res.getString(R.string.stat_block_title))
        val blockDescription = String.format(App.res.getString(R.string.stat_block_desc))
        val branchDrawable = resources.getDrawable(R.drawable.ic_branch)
        val branchTitle = String.format(App.res.getString(R.string.stat_branch_title))
        val branchDescription = String.format(App.res.getString(R.string.stat_branch_desc))

        return UI {
            scrollView {
                verticalLayout {
                    setPadding(10, 10, 10, 10)
                    addView(createCard(
                            sheetDrawable, sheetTitle, sheetDescription,
                            6, sheetsCount))

                    addView(createCard(
                            blockDrawable, blockTitle, blockDescription,
                            480, sheetsCount))

                    // Unlike the first two cards, this one measures gamesCount rather than
                    // sheetsCount against its goal.
                    addView(createCard(
                            branchDrawable, branchTitle, branchDescription,
                            4000, gamesCount))
                }
            }
        }.view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The title is set here rather than in onCreateView, so it is applied once the fragment's
        // view exists.
        activity.title = String.format(App.res.getString(R.string.nav_statistics))
    }

    /**
     * Renders one card: title, faded or solid icon, "(value/goal) percent" text, progress bar and
     * description, stacked vertically.
     */
    @SuppressLint("SetTextI18n")
    private fun createCard(img: Drawable, title: String, desc: String,
                           goal: Int, v: Int): View {
        // With goal 480, v = 120 keeps alpha 0.5 and gives 25%; v = 500 is capped to 480, so the
        // card reads 100% and alpha becomes 1.
        var alpha = 0.5f
        var value = v
        if (value >= goal) {
            value = goal
            alpha = 1f
        }
        // The percentage is truncated later by toInt(), so 5 of 6 (83.33) shows as 83%.
        val prog: Float = (value.toFloat() / goal.toFloat()) * 100f

        val card = CardView(activity)
        card.useCompatPadding = true
        // View elevation exists only from API 21; older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            card.elevation = 5f
        }
        val rows = LinearLayout(activity)
        rows.orientation = LinearLayout.VERTICAL
        rows.setPadding(10, 10, 10, 10)

        val tvTitle = TextView(activity)
        tvTitle.text = title
        tvTitle.textSize = 24f
        tvTitle.setPadding(20, 20, 20, 20)
        tvTitle.gravity = Gravity.CENTER_HORIZONTAL
        tvTitle.setTextColor(Color.BLACK)

        val imgRow = LinearLayout(activity)
        val iv = ImageView(activity)
        iv.adjustViewBounds = true
        iv.alpha = alpha
        iv.setImageDrawable(img)
        iv.setPadding(300, 0, 300, 0)
        imgRow.addView(iv)

        val tvProg = TextView(activity)
        tvProg.text = "(" + value + "/" + goal + ") " + prog.toInt() + "%"
        tvProg.textSize = 16f
        tvProg.setPadding(30, 30, 30, 0)
        tvProg.gravity = Gravity.CENTER_HORIZONTAL
        tvProg.setTextColor(Color.rgb(63, 81, 181))

        // The horizontal style draws a bar, and its default maximum of 100 lets the percentage be
        // used directly as the progress.
        val bar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
        bar.setPadding(30, 30, 30, 0)
        bar.progressDrawable = App.res.getDrawable(R.drawable.progress_bar)
        bar.progress = prog.toInt()

        val tvDesc = TextView(activity)
        tvDesc.text = desc
        tvDesc.textSize = 16f
        tvDesc.setPadding(30, 30, 30, 30)
        tvDesc.gravity = Gravity.CENTER_HORIZONTAL
        tvDesc.setTextColor(Color.GRAY)

        // The order of these calls sets the top-to-bottom order inside the card.
        rows.addView(tvTitle)
        rows.addView(imgRow)
        rows.addView(tvProg)
        rows.addView(bar)
        rows.addView(tvDesc)

        card.addView(rows)
        return card
    }
}
