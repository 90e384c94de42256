/*
 * Carries one paymentMarks row: toList names projectId and orderId as their columns, and
 * updateData reads them back by name, throwing when a column is missing or has another SqlValue
 * type.
 */
package A2

import F2.SqlLong
import F2.SqlString
import F2.SqlValue
import com.eltenix.analytics.internal.domain.DbModel

data class PaymentMarkRecord(override var id: Long, var projectId: Long, var orderId: String) : DbModel {
    override fun toList(): List<SqlValue> = listOf(SqlLong("projectId", projectId), SqlString("orderId", orderId))

    override fun updateData(data: List<SqlValue>) {
        val row = data.associateBy { it.name }
        projectId = (row["projectId"] as SqlLong).value
        orderId = (row["orderId"] as SqlString).value
    }
}
