/*
 * Wraps the root reference of the default Firebase Realtime Database; test writes a fixed string
 * under the "Name" child.
 */
package brarevex.yatzysheets

import android.content.Context

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

class FBDBController(var context: Context) {

    val fbDatabase: DatabaseReference = FirebaseDatabase.getInstance().reference

    fun test() {
        fbDatabase.child("Name").setValue("testuser")

    }
}
