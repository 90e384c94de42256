/*
 * Carries one levelResource row, storing ResourceType by its code and looking it up again on read.
 */
package C2

import F2.SqlLong
import F2.SqlString
import F2.SqlValue
import com.eltenix.analytics.internal.domain.DbModel

/**
 * These codes are what the type column holds, so changing them misreads rows already stored.
 */
enum class ResourceType(val value: Long) { Earned(0), Spent(1) }

data class LevelResourceRecord(
    override var id: Long,
    var userId: Long,
    var type: ResourceType,
    var name: String,
    var amount: Long
) : DbModel {
    override fun toList(): List<SqlValue> = listOf(
        SqlLong("userId", userId),
        SqlLong("type", type.value),
        SqlString("name", name),
        SqlLong("amount", amount)
    )

    override fun updateData(data: List<SqlValue>) {
        val row = data.associateBy { it.name }
        userId = (row["userId"] as SqlLong).value
        // Searches the codes in order; an unknown one, e.g. 5, throws NoSuchElementException.
        type = ResourceType.values().first { it.value == (row["type"] as SqlLong).value }
        name = (row["name"] as SqlString).value
        amount = (row["amount"] as SqlLong).value
    }
}
