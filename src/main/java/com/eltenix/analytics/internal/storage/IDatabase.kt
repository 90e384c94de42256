package com.eltenix.analytics.internal.storage

import F2.RemoverPattern
import F2.SqlValue

/** Where values are ANDed equalities; none means every row. */
interface IDatabase {
    fun select(tableName: String, columns: List<SqlValue>, whereValues: List<SqlValue>): List<Map<String, SqlValue>>

    fun insert(tableName: String, values: List<SqlValue>): Long

    fun update(tableName: String, whereValues: List<SqlValue>, values: List<SqlValue>): Int

    // EXCEPT_ONE deletes the rows that don't match
    fun delete(tableName: String, whereValues: List<SqlValue>, removerPattern: RemoverPattern): Int
}
