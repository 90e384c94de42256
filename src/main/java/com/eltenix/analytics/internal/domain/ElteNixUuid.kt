/*
 * Holds one elteNixUuid row with its uuid text column.
 */
package com.eltenix.analytics.internal.domain

import F2.SqlLong
import F2.SqlString
import F2.SqlValue

data class ElteNixUuid(override var id: Long, var uuid: String) : DbModel {
    override fun toList(): List<SqlValue> = listOf(SqlString("uuid", uuid))

    override fun updateData(data: List<SqlValue>) {
        uuid = (data.associateBy { it.name }["uuid"] as SqlString).value
    }

    companion object {
        /**
         * Builds the model from a select result keyed by column name; _id must be a SqlLong and
         * uuid a SqlString, or the cast throws.
         */
        fun init(row: Map<String, SqlValue>) = ElteNixUuid(
            id = (row["_id"] as SqlLong).value,
            uuid = (row["uuid"] as SqlString).value
        )
    }
}
