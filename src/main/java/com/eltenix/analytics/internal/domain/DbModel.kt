package com.eltenix.analytics.internal.domain

import F2.SqlLong
import F2.SqlValue

interface DbModel {
    var id: Long
    val idKey: Long get() = id

    fun updateKey(key: Long) {
        id = key
    }

    // Every column but _id, named as the table names it
    fun toList(): List<SqlValue>

    fun getModelColumnsTypes(): List<SqlValue> = listOf(SqlLong("_id", id)) + toList()

    // Sets each field from its column in data
    fun updateData(data: List<SqlValue>)
}
