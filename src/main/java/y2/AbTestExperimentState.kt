/*
 * Carries one abTestExperimentsState row. Involvement is stored as nullable JSON text with id and
 * group and is rebuilt on read; unreadable JSON is logged and becomes null.
 */
package y2

import F2.SqlBoolean
import F2.SqlLong
import F2.SqlNullableString
import F2.SqlValue
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.logger.Logger
import org.json.JSONException
import org.json.JSONObject

data class EventExperiment(val id: Long, val group: String)

data class AbTestExperimentState(
    override var id: Long,
    var userId: Long,
    var experimentId: Long,
    var runAbility: Boolean,
    var involvement: EventExperiment?
) : DbModel {
    override fun toList(): List<SqlValue> = listOf(
        SqlLong("userId", userId),
        SqlLong("experimentId", experimentId),
        SqlBoolean("runAbility", runAbility),
        SqlNullableString("involvement", involvement?.let { JSONObject().put("id", it.id).put("group", it.group).toString() })
    )

    override fun updateData(data: List<SqlValue>) {
        val row = data.associateBy { it.name }
        userId = (row["userId"] as SqlLong).value
        experimentId = (row["experimentId"] as SqlLong).value
        runAbility = (row["runAbility"] as SqlBoolean).value
        // A NULL column skips parsing and leaves involvement null.
        involvement = (row["involvement"] as SqlNullableString).value?.let {
            try {
                // Both keys are required: {"id":1} lacks group, so getString throws and
                // involvement becomes null.
                JSONObject(it).let { EventExperiment(id = it.getLong("id"), group = it.getString("group")) }
            } catch (e: JSONException) {
                Logger.error("EventExperiment", e)
                null
            }
        }
    }
}
