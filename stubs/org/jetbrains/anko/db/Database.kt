// Stand-in for Anko's SQLite helpers (org.jetbrains.anko.db), which no registry here serves: the
// open helper, column types and the createTable / dropTable / insert / update calls of DBController.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class ManagedSQLiteOpenHelper(context: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) :
        SQLiteOpenHelper(context, name, factory, version)

class SqlType(val sql: String) {
    operator fun plus(modifier: SqlType) = SqlType("$sql ${modifier.sql}")
}

val TEXT = SqlType("TEXT")
val INTEGER = SqlType("INTEGER")
val PRIMARY_KEY = SqlType("PRIMARY KEY")
val AUTOINCREMENT = SqlType("AUTOINCREMENT")

fun SQLiteDatabase.createTable(table: String, ifNotExists: Boolean, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL("CREATE TABLE $ifNot$table(" + columns.joinToString(", ") { "${it.first} ${it.second.sql}" } + ")")
}

fun SQLiteDatabase.dropTable(table: String, ifExists: Boolean) {
    execSQL("DROP TABLE " + (if (ifExists) "IF EXISTS " else "") + table)
}

fun SQLiteDatabase.insert(table: String, vararg values: Pair<String, Any?>): Long =
        insert(table, null, contentValues(values))

fun SQLiteDatabase.update(table: String, vararg values: Pair<String, Any?>) = UpdateQueryBuilder(this, table, values)

class UpdateQueryBuilder(val db: SQLiteDatabase, val table: String, val values: Array<out Pair<String, Any?>>) {
    private var where: String? = null
    private var args: Array<String>? = null

    /** Each {name} in select becomes a bound ? parameter holding that name's value. */
    fun whereArgs(select: String, vararg args: Pair<String, Any>): UpdateQueryBuilder {
        // Unlike Anko, whose whereArgs writes each value into the clause text and quotes strings,
        // this stub binds the values as parameters.
        val named = args.toMap()
        val bound = ArrayList<String>()
        where = Regex("\\{(\\w+)\\}").replace(select) {
            bound.add(named.getValue(it.groupValues[1]).toString())
            "?"
        }
        this.args = bound.toTypedArray()
        return this
    }

    fun exec(): Int = db.update(table, contentValues(values), where, args)
}

private fun contentValues(values: Array<out Pair<String, Any?>>) = ContentValues().apply {
    for ((column, value) in values) {
        // Here any other type, Boolean included, is stored as text, whereas Anko stores Booleans,
        // Doubles and byte arrays natively and throws on unsupported types.
        when (value) {
            is Int -> put(column, value)
            is Long -> put(column, value)
            else -> put(column, value?.toString())
        }
    }
}
