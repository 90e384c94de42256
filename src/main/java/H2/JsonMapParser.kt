/*
 * Turns JSON object text into nested maps and lists through org.json's toMap.
 */
package H2

import org.json.JSONObject

object JsonMapParser {
    fun parse(json: String): Map<String, Any> = JSONObject(json).toMap()
}
