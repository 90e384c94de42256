/*
 * Carries one peopleCards row; json and changedKeys are stored as text, and updateData rebuilds
 * jsonMap from json and changedKeys from its JSON array.
 */
package H2

import F2.SqlBoolean
import F2.SqlLong
import F2.SqlString
import F2.SqlValue
import com.eltenix.analytics.internal.domain.DbModel
import org.json.JSONArray

data class PeopleCardRecord(
    override var id: Long,
    var userId: Long,
    var json: String,
    var jsonMap: Map<String, Any>,
    var changedKeys: ArrayList<String>,
    var updated: Boolean,
    var cleared: Boolean
) : DbModel {
    override fun toList(): List<SqlValue> = listOf(
        SqlLong("userId", userId),
        SqlString("json", json),
        SqlString("changedKeys", JSONArray(changedKeys).toString()),
        SqlBoolean("updated", updated),
        SqlBoolean("cleared", cleared)
    )

    override fun updateData(data: List<SqlValue>) {
        val row = data.associateBy { it.name }
        userId = (row["userId"] as SqlLong).value
        json = (row["json"] as SqlString).value
        // jsonMap has no column of its own, so it is only as current as the last updateData.
        jsonMap = JsonMapParser.parse(json)
        val keysJson = (row["changedKeys"] as SqlString).value
        // An empty string reads as no keys instead of failing in JSONArray.
        changedKeys = ArrayList(if (keysJson == "") emptyList() else JSONArray(keysJson).map { it as String })
        updated = (row["updated"] as SqlBoolean).value
        cleared = (row["cleared"] as SqlBoolean).value
    }
}
