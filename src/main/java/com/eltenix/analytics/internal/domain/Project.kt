/*
 * Holds one projects row storing its appKey text.
 */
package com.eltenix.analytics.internal.domain

import F2.SqlLong
import F2.SqlString
import F2.SqlValue

data class Project(override var id: Long, var appKey: String) : DbModel {
    override fun toList(): List<SqlValue> = listOf(SqlString("appKey", appKey))

    override fun updateData(data: List<SqlValue>) {
        appKey = (data.associateBy { it.name }["appKey"] as SqlString).value
    }

    companion object {
        /**
         * Turns one select row into a Project; the row needs _id and appKey columns, otherwise the
         * cast throws.
         */
        fun init(row: Map<String, SqlValue>) = Project(
            id = (row["_id"] as SqlLong).value,
            appKey = (row["appKey"] as SqlString).value
        )
    }
}
