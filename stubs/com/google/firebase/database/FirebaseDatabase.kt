// Stand-in for the Firebase Realtime Database (com.google.firebase.database), which no registry
// here serves: one in-memory tree of nested maps, written through references to its paths.
package com.google.firebase.database

class FirebaseDatabase private constructor() {
    val tree = HashMap<String, Any?>()

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    companion object {
        private val default = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = default
    }
}

class DatabaseReference(private val database: FirebaseDatabase, private val path: List<String>) {
    fun child(pathString: String) = DatabaseReference(database, path + pathString.split('/').filter { it.isNotEmpty() })

    /**
     * Unlike Firebase, this returns no Task and writes into tree at once.
     */
    @Suppress("UNCHECKED_CAST")
    fun setValue(value: Any?) {
        var node: MutableMap<String, Any?> = database.tree
        for (key in path.dropLast(1)) {
            node = node.getOrPut(key) { HashMap<String, Any?>() } as MutableMap<String, Any?>
        }
        if (value == null) node.remove(path.last()) else node[path.last()] = value
    }
}
