/*
 * Shows a form where the player enters a name and initials, prefilled from the database held by
 * App.instance. The save button stays disabled and grey until both fields hold text, and two text
 * watchers re-check this after each edit. On save, the first entry inserts a user row, swaps the
 * content frame to App.dgs and opens a NewGameDialogFragment. Later saves update the row and turn
 * the button green with a success label. setLayout needs the inflated view, so it runs from
 * onViewCreated, after onCreateView has returned it.
 */
package brarevex.yatzysheets

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import org.jetbrains.anko.backgroundColor

class UserSettings : Fragment() {
    /**
     * Both the database and the fragment shown after a first save are read from App when this
     * fragment is constructed.
     */
    val db = App.instance.db
    val dgs = App.dgs

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.setup_fragment, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        val res = resources
        super.onViewCreated(view, savedInstanceState)
        // An empty stored username means no user has been saved yet, so the welcome title is shown
        // instead of the settings title.
        if (db.getUsername() == "") {
            activity!!.title = String.format(res.getString(R.string.title_welcome))
        } else {
            activity!!.title = String.format(res.getString(R.string.setup_title))
        }
        setLayout()
    }

    fun setLayout() {
        val res = resources

        // The button starts disabled even when both fields are prefilled below, because the
        // watchers are attached only after setText runs; the first edit enables it.
        view!!.findViewById<Button>(R.id.setup_save).isEnabled = false
        view!!.findViewById<Button>(R.id.setup_save).backgroundColor = Color.LTGRAY

        val name = db.getUsername()
        val initials = db.getInitial()

        if(name != ""){
            view!!.findViewById<EditText>(R.id.setup_name).setText(name)
        }

        if(initials != ""){
            view!!.findViewById<EditText>(R.id.setup_initials).setText(initials)
        }

        view!!.findViewById<EditText>(R.id.setup_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence,  start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Both fields are read from the view rather than from s, so an edit in either
                // field judges the pair; for example, name "Ann" with empty initials leaves save
                // disabled.
                if(view!!.findViewById<EditText>(R.id.setup_name).text.length > 0 && view!!.findViewById<EditText>(R.id.setup_initials).text.length > 0){
                    view!!.findViewById<Button>(R.id.setup_save).isEnabled = true
                    view!!.findViewById<Button>(R.id.setup_save).backgroundColor = ContextCompat.getColor(context!!, R.color.colorPrimaryDark)
                }else{
                    view!!.findViewById<Button>(R.id.setup_save).isEnabled = false
                    view!!.findViewById<Button>(R.id.setup_save).backgroundColor = Color.LTGRAY
                }

                // Resetting the label replaces the success text from an earlier update once the
                // user edits again.
                view!!.findViewById<Button>(R.id.setup_save).text = String.format(res.getString(R.string.setup_save_button))
            }
            override fun afterTextChanged(s: Editable) {}
        })

        // Mirrors the name watcher, so typing the initials after the name also enables save.
        view!!.findViewById<EditText>(R.id.setup_initials).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(view!!.findViewById<EditText>(R.id.setup_name).text.length > 0 && view!!.findViewById<EditText>(R.id.setup_initials).text.length > 0){
                    view!!.findViewById<Button>(R.id.setup_save).isEnabled = true
                    view!!.findViewById<Button>(R.id.setup_save).backgroundColor = res.getColor(R.color.colorPrimaryDark)
                }else{
                    view!!.findViewById<Button>(R.id.setup_save).isEnabled = false
                    view!!.findViewById<Button>(R.id.setup_save).backgroundColor = Color.LTGRAY
                }
                view!!.findViewById<Button>(R.id.setup_save).text = String.format(res.getString(R.string.setup_save_button))
            }
            override fun afterTextChanged(s: Editable) {}
        })

        view!!.findViewById<Button>(R.id.setup_save).setOnClickListener {
            // Acts only while enabled, that is, while both fields held text at the last edit.
            if(view!!.findViewById<Button>(R.id.setup_save).isEnabled){
                // Either value missing in the database counts as a first-time setup, so the user
                // is inserted rather than updated.
                if(db.getUsername() == "" || db.getInitial() == ""){
                    db.insertUser(view!!.findViewById<EditText>(R.id.setup_name).text.toString(), view!!.findViewById<EditText>(R.id.setup_initials).text.toString())
                    view!!.findViewById<Button>(R.id.setup_save).isEnabled = false
                    view!!.findViewById<Button>(R.id.setup_save).backgroundColor = Color.LTGRAY
                    // Replaces this fragment with App.dgs before showing the dialog through the
                    // activity's fragment manager.
                    changeFragment(dgs)
                    val dialog = NewGameDialogFragment()
                    dialog.show(activity!!.supportFragmentManager, "NoticeDialogFragment")
                }else{
                    // For an existing user the row is updated and this fragment stays visible,
                    // with the button disabled and green until the next edit re-evaluates it.
                    db.updateUser(view!!.findViewById<EditText>(R.id.setup_name).text.toString(), view!!.findViewById<EditText>(R.id.setup_initials).text.toString())
                    view!!.findViewById<Button>(R.id.setup_save).isEnabled = false
                    view!!.findViewById<Button>(R.id.setup_save).backgroundColor = Color.GREEN
                    view!!.findViewById<Button>(R.id.setup_save).text = String.format(res.getString(R.string.setup_success))
                }
            }
        }
    }

    /**
     * Puts f in content_frame in place of what was there and commits; the transaction is not added
     * to the back stack, so pressing back does not return to this form.
     */
    fun changeFragment(f: Fragment) {
        val ft = fragmentManager!!.beginTransaction()
        ft.replace(R.id.content_frame, f)
        ft.commit()
    }
}
