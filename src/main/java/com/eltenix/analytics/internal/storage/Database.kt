/*
 * Runs selects, inserts, updates and deletes on one SQLite connection, building SQL text from
 * SqlValue names and binding their values as parameters. The schema runs on construction, so
 * tables exist before any call. Each method lists its values in placeholder order before prepare
 * binds them, and each statement is closed when its call returns.
 */
package com.eltenix.analytics.internal.storage

import F2.RemoverPattern
import F2.SqlBoolean
import F2.SqlInt
import F2.SqlLong
import F2.SqlNullableString
import F2.SqlString
import F2.SqlValue
import java.sql.DriverManager
import java.sql.PreparedStatement

/** SQLite through sqlite-jdbc, on a file or ":memory:"; opening it runs schema.sql. */
class Database(path: String) : IDatabase {
    private val connection = DriverManager.getConnection("jdbc:sqlite:$path")

    init {
        // Runs each semicolon-separated piece in file order; with no schema resource, the !!
        // throws NullPointerException.
        connection.createStatement().use { statement ->
            javaClass.getResource("/schema.sql")!!.readText().split(";")
                .filter { it.isNotBlank() }
                .forEach { statement.executeUpdate(it) }
        }
    }

    override fun select(
        tableName: String,
        columns: List<SqlValue>,
        whereValues: List<SqlValue>
    ): List<Map<String, SqlValue>> {
        // Templates supply only names and types: _id and appKey templates yield SELECT _id, appKey
        // FROM projects WHERE 1.
        val sql = "SELECT ${columns.joinToString { it.name }} FROM $tableName WHERE ${where(whereValues)}"
        return prepare(sql, whereValues).use { statement ->
            val rows = statement.executeQuery()
            // The sequence is lazy, so toList must run inside use, before closing the statement
            // also closes the result set.
            generateSequence {
                // Null from next ends the sequence; each value is rebuilt as its template's
                // subtype.
                if (!rows.next()) null else columns.associate {
                    it.name to when (it) {
                        is SqlLong -> SqlLong(it.name, rows.getLong(it.name))
                        is SqlInt -> SqlInt(it.name, rows.getInt(it.name))
                        is SqlString -> SqlString(it.name, rows.getString(it.name))
                        is SqlNullableString -> SqlNullableString(it.name, rows.getString(it.name))
                        is SqlBoolean -> SqlBoolean(it.name, rows.getBoolean(it.name))
                    }
                }
            }.toList()
        }
    }

    override fun insert(tableName: String, values: List<SqlValue>): Long {
        // RETURNING _id turns the insert into a query that yields the new key.
        val sql = "INSERT INTO $tableName (${values.joinToString { it.name }}) " +
            "VALUES (${values.joinToString { "?" }}) RETURNING _id"
        return prepare(sql, values).use { statement ->
            statement.executeQuery().let { it.next(); it.getLong(1) }
        }
    }

    override fun update(tableName: String, whereValues: List<SqlValue>, values: List<SqlValue>): Int {
        val sql = "UPDATE $tableName SET ${values.joinToString { "${it.name} = ?" }} WHERE ${where(whereValues)}"
        // SET placeholders come before WHERE placeholders, hence values then whereValues.
        return prepare(sql, values + whereValues).use { it.executeUpdate() }
    }

    override fun delete(tableName: String, whereValues: List<SqlValue>, removerPattern: RemoverPattern): Int {
        val condition = where(whereValues)
        // EXCEPT_ONE with _id = 3 gives NOT (_id = ?) and deletes every other row; with no where
        // values it becomes NOT (1) and deletes nothing.
        val sql = "DELETE FROM $tableName WHERE " +
            if (removerPattern == RemoverPattern.EXCEPT_ONE) "NOT ($condition)" else condition
        return prepare(sql, whereValues).use { it.executeUpdate() }
    }

    /**
     * "1" is true in SQLite, so an empty where list matches every row.
     */
    private fun where(whereValues: List<SqlValue>) =
        if (whereValues.isEmpty()) "1" else whereValues.joinToString(" AND ") { "${it.name} = ?" }

    private fun prepare(sql: String, values: List<SqlValue>): PreparedStatement =
        connection.prepareStatement(sql).apply {
            values.forEachIndexed { index, value -> setObject(index + 1, value.value) }
        }
}
