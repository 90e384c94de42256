/*
 * Holds one users row linking a user to a projectId.
 */
package com.eltenix.analytics.internal.domain

import F2.SqlLong
import F2.SqlValue

data class User(override var id: Long, var projectId: Long) : DbModel {
    override fun toList(): List<SqlValue> = listOf(SqlLong("projectId", projectId))

    override fun updateData(data: List<SqlValue>) {
        projectId = (data.associateBy { it.name }["projectId"] as SqlLong).value
    }

    companion object {
        /**
         * Builds the model from a select row by column name; both _id and projectId must be
         * present as SqlLong.
         */
        fun init(row: Map<String, SqlValue>) = User(
            id = (row["_id"] as SqlLong).value,
            projectId = (row["projectId"] as SqlLong).value
        )
    }
}
