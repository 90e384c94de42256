/*
 * Carries one abTestExperiments row. Ids and dates are Long columns, testing lives in a column
 * named isTesting, and parameters and conditions are stored as JSON text that updateData parses
 * back into maps.
 */
package y2

import F2.SqlBoolean
import F2.SqlLong
import F2.SqlString
import F2.SqlValue
import H2.JsonMapParser
import com.eltenix.analytics.internal.domain.DbModel
import org.json.JSONArray
import org.json.JSONObject
import u2.ParameterListParser

data class AbTestExperiment(
    override var id: Long,
    var projectId: Long,
    var experimentId: Long,
    var creationDate: Long,
    var updateDate: Long,
    var completionDate: Long,
    var testing: Boolean,
    var parameters: List<Map<String, Any>>,
    var conditions: Map<String, Any>
) : DbModel {
    override fun toList(): List<SqlValue> = listOf(
        SqlLong("projectId", projectId),
        SqlLong("experimentId", experimentId),
        SqlLong("creationDate", creationDate),
        SqlLong("updateDate", updateDate),
        SqlLong("completionDate", completionDate),
        SqlBoolean("isTesting", testing),
        SqlString("parameters", JSONArray(parameters).toString()),
        SqlString("conditions", JSONObject(conditions).toString())
    )

    override fun updateData(data: List<SqlValue>) {
        val row = data.associateBy { it.name }
        projectId = (row["projectId"] as SqlLong).value
        experimentId = (row["experimentId"] as SqlLong).value
        creationDate = (row["creationDate"] as SqlLong).value
        updateDate = (row["updateDate"] as SqlLong).value
        completionDate = (row["completionDate"] as SqlLong).value
        testing = (row["isTesting"] as SqlBoolean).value
        // Text that is not a JSON array, including "", throws JSONException here.
        parameters = ParameterListParser().parse(JSONArray((row["parameters"] as SqlString).value))
        // Numbers come back as org.json parses them, e.g. the 1 of {"c":1} comes back as an Int.
        conditions = parseConditions((row["conditions"] as SqlString).value)
    }

    companion object {
        fun parseConditions(json: String) = JsonMapParser.parse(json)
    }
}
