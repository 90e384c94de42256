/*
 * Holds one deviceIdentifiers row, its _id and deviceId, and can build itself from a select row.
 */
package com.eltenix.analytics.internal.domain

import F2.SqlLong
import F2.SqlString
import F2.SqlValue

data class DeviceIdentifiers(override var id: Long, var deviceId: String) : DbModel {
    override fun toList(): List<SqlValue> = listOf(SqlString("deviceId", deviceId))

    override fun updateData(data: List<SqlValue>) {
        deviceId = (data.associateBy { it.name }["deviceId"] as SqlString).value
    }

    companion object {
        /**
         * Reads _id and deviceId from a column-name map; a missing key or a different type throws.
         */
        fun init(row: Map<String, SqlValue>) = DeviceIdentifiers(
            id = (row["_id"] as SqlLong).value,
            deviceId = (row["deviceId"] as SqlString).value
        )
    }
}
