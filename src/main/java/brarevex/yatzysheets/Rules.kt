/*
 * Shows the rules screen: a fragment whose view is inflated from R.layout.rules and not attached
 * to the container.
 */
package brarevex.yatzysheets

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class Rules : Fragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.rules, container, false)
    }
}
