/*
 * Parses each object in a JSONArray into a map by reserializing it through JsonMapParser.
 */
package u2

import H2.JsonMapParser
import org.json.JSONArray

class ParameterListParser {
    fun parse(array: JSONArray): List<Map<String, Any>> =
        (0 until array.length()).map { JsonMapParser.parse(array.getJSONObject(it).toString()) }
}
