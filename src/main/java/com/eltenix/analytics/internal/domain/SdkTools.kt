/*
 * Holds one sdkTools row, with its json kept as unparsed text.
 */
package com.eltenix.analytics.internal.domain

import F2.SqlLong
import F2.SqlString
import F2.SqlValue

data class SdkTools(override var id: Long, var json: String) : DbModel {
    override fun toList(): List<SqlValue> = listOf(SqlString("json", json))

    override fun updateData(data: List<SqlValue>) {
        json = (data.associateBy { it.name }["json"] as SqlString).value
    }

    companion object {
        /**
         * Builds the model from a select row by column name; _id becomes id, and either column
         * missing throws.
         */
        fun init(row: Map<String, SqlValue>) = SdkTools(
            id = (row["_id"] as SqlLong).value,
            json = (row["json"] as SqlString).value
        )
    }
}
