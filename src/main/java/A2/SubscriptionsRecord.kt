/*
 * Carries one subscriptions row, a project id and a restore-event flag, which toList writes and
 * updateData reads back by column name.
 */
package A2

import F2.SqlBoolean
import F2.SqlLong
import F2.SqlValue
import com.eltenix.analytics.internal.domain.DbModel

data class SubscriptionsRecord(
    override var id: Long,
    var projectId: Long,
    var alreadySendRestoreEvent: Boolean
) : DbModel {
    override fun toList(): List<SqlValue> = listOf(
        SqlLong("projectId", projectId),
        SqlBoolean("alreadySendRestoreEvent", alreadySendRestoreEvent)
    )

    override fun updateData(data: List<SqlValue>) {
        val row = data.associateBy { it.name }
        projectId = (row["projectId"] as SqlLong).value
        // This needs a SqlBoolean; select yields one only for a SqlBoolean template column.
        alreadySendRestoreEvent = (row["alreadySendRestoreEvent"] as SqlBoolean).value
    }
}
