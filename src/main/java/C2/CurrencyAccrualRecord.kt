/*
 * Carries one currencyAccrualResources row. The accrual type travels as its Long code and comes
 * back through getAccrualType, while every other field maps to its own column by name.
 */
package C2

import F2.SqlLong
import F2.SqlString
import F2.SqlValue
import com.eltenix.analytics.external.analytics.AccrualType
import com.eltenix.analytics.external.analytics.getAccrualType
import com.eltenix.analytics.internal.domain.DbModel

data class CurrencyAccrualRecord(
    override var id: Long,
    var userId: Long,
    var type: AccrualType,
    var name: String,
    var amount: Long,
    var source: String,
    var timestamp: Long
) : DbModel {
    override fun toList(): List<SqlValue> = listOf(
        SqlLong("userId", userId),
        SqlLong("type", type.value),
        SqlString("name", name),
        SqlLong("amount", amount),
        SqlString("source", source),
        SqlLong("timestamp", timestamp)
    )

    override fun updateData(data: List<SqlValue>) {
        val row = data.associateBy { it.name }
        userId = (row["userId"] as SqlLong).value
        // A code with no enum entry, such as 2, makes getAccrualType throw NoSuchElementException.
        type = getAccrualType((row["type"] as SqlLong).value)
        name = (row["name"] as SqlString).value
        amount = (row["amount"] as SqlLong).value
        source = (row["source"] as SqlString).value
        timestamp = (row["timestamp"] as SqlLong).value
    }
}
