/*
 * Carries one reports row. Only userId, packagesJson and uuid are stored; updateData derives
 * packages from the "packages" array in packagesJson and fills any field that fails to read with a
 * fallback.
 */
package g3

import F2.SqlLong
import F2.SqlNullableString
import F2.SqlString
import F2.SqlValue
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.logger.Logger
import org.json.JSONObject

/**
 * One parsed element of that array; nullable fields take null on failure, and the rest take empty
 * text or 0.
 */
data class ReportPackageEntry(
    val language: String,
    val appVersion: String?,
    val appBuildVersion: String?,
    val sdkVersion: String,
    val sdkCodeVersion: Long,
    val engine: String,
    val installationSource: String,
    val bundle: String?,
    val events: List<String>?
)

data class ReportRecord(
    override var id: Long,
    var userId: Long,
    var packagesJson: String?,
    var packages: List<ReportPackageEntry>,
    var uuid: String
) : DbModel {
    override fun toList(): List<SqlValue> = listOf(
        SqlLong("userId", userId),
        SqlNullableString("packagesJson", packagesJson),
        SqlString("uuid", uuid)
    )

    override fun updateData(data: List<SqlValue>) {
        val row = data.associateBy { it.name }
        userId = (row["userId"] as SqlLong).value
        // A NULL column gives null here and an empty packages list below.
        packagesJson = (row["packagesJson"] as SqlNullableString).value
        uuid = (row["uuid"] as SqlString).value
        // Parsed as Repository.getAll parses it: each field falls back on its own
        packages = packagesJson?.let { JSONObject(it).getJSONArray("packages") }?.map { entry ->
            val packageObject = entry as JSONObject
            // Catches any Exception from read, logs it with an empty message and returns fallback,
            // so one bad field still keeps its entry.
            fun <T> field(fallback: T, read: () -> T) = try {
                read()
            } catch (e: Exception) {
                Logger.error("", e)
                fallback
            }
            // For {"appVersion":null,"sdkCodeVersion":"x"}, language is missing so it becomes "".
            // The JSON null is JSONObject.NULL and fails the String? cast, giving null, and
            // getLong on "x" fails, giving 0.
            ReportPackageEntry(
                language = field("") { packageObject.get("language") as String },
                appVersion = field(null) { packageObject.get("appVersion") as String? },
                appBuildVersion = field(null) { packageObject.get("appBuildVersion") as String? },
                sdkVersion = field("") { packageObject.get("sdkVersion") as String },
                sdkCodeVersion = field(0L) { packageObject.getLong("sdkCodeVersion") },
                engine = field("") { packageObject.get("engine") as String },
                installationSource = field("") {
                    // A missing or JSON-null installationSource yields "" without reaching the
                    // fallback.
                    if (!packageObject.isNull("installationSource")) packageObject.get("installationSource") as String else ""
                },
                bundle = field(null) { packageObject.get("bundle") as String? },
                events = field(null) { packageObject.getJSONArray("events").map { it.toString() } }
            )
        } ?: emptyList()
    }
}
