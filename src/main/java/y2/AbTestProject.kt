/*
 * Carries one abTestProject row. Country is stored in the userProperties column as JSON with a
 * country key, or NULL when absent, and is rebuilt on read.
 */
package y2

import F2.SqlLong
import F2.SqlNullableString
import F2.SqlValue
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.logger.Logger
import org.json.JSONException
import org.json.JSONObject
import s2.Country

data class AbTestProject(override var id: Long, var projectId: Long, var version: Long, var country: Country?) : DbModel {
    override fun toList(): List<SqlValue> = listOf(
        SqlLong("projectId", projectId),
        SqlLong("version", version),
        SqlNullableString("userProperties", country?.let { JSONObject().put("country", it.code).toString() })
    )

    override fun updateData(data: List<SqlValue>) {
        val row = data.associateBy { it.name }
        projectId = (row["projectId"] as SqlLong).value
        version = (row["version"] as SqlLong).value
        // Malformed text such as {bad, or an object without a country key, is logged and leaves
        // country null.
        country = (row["userProperties"] as SqlNullableString).value?.let {
            try {
                Country(JSONObject(it).getString("country"))
            } catch (e: JSONException) {
                Logger.error("When trying to get json string from \n\t[$it] object\nan Error has occurred:", e)
                null
            }
        }
    }
}
