/*
 * Keeps an in-memory list of the rows of one database table as DbModel objects and keeps that list
 * in step with the inserts, updates and deletes it sends to an IDatabase. getAll loads the list
 * once, choosing how to build each row's model from tableName, and throws
 * UnsupportedOperationException for a name it has no branch for. insert triggers that load first,
 * and delete and deleteAll trim the list before passing the request to the database. All methods
 * share one unsynchronized ArrayList as the cache.
 */
package com.eltenix.analytics.internal.storage

import A2.PaymentMarkRecord
import A2.SubscriptionsRecord
import C2.CurrencyAccrualRecord
import C2.LevelResourceRecord
import C2.ResourceType
import F2.RemoverPattern
import F2.SqlBoolean
import F2.SqlInt
import F2.SqlLong
import F2.SqlNullableString
import F2.SqlString
import F2.SqlValue
import H2.JsonMapParser
import H2.PeopleCardRecord
import com.eltenix.analytics.external.analytics.getAccrualType
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.SdkTools
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.logger.Logger
import g3.ReportPackageEntry
import g3.ReportRecord
import j3.TutorialMarkEntry
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import s2.Country
import u2.ParameterListParser
import y2.AbTestExperiment
import y2.AbTestExperimentState
import y2.AbTestProject
import y2.EventExperiment

/**
 * tableName both names the table in every database call and picks the row-to-model branch in
 * getAll.
 */
open class Repository(
    val tableName: String,
    val dataBase: IDatabase
) : IRepository {
    /**
     * An empty cache is what marks it as not yet loaded, so a table with no rows is queried again
     * on every getAll.
     */
    internal var cache = ArrayList<DbModel>()

    // Fills the cache from the table on first access, building the model that matches the table
    override fun getAll(selectParameter: List<SqlValue>): List<DbModel> {
        // The cache is only filled when it is empty, so selectParameter only matters on that first
        // load; later calls return the cached list whatever parameters they pass.
        if (cache.count() == 0) {
            // Each row is read by column name, and every cast below throws ClassCastException if a
            // column holds a different SqlValue type.
            dataBase.select(tableName, selectParameter, emptyList()).forEach {
                val model = when (tableName) {
                    "projects" -> Project.init(it)
                    "users" -> User.init(it)
                    "deviceIdentifiers" -> DeviceIdentifiers.init(it)
                    "events" -> EventObject.init(it)
                    "reports" -> {
                        val packages = ArrayList<ReportPackageEntry>()
                        (it["packagesJson"] as SqlNullableString).value?.let {
                            val packagesArray = JSONObject(it).getJSONArray("packages")
                            for (i in 0 until packagesArray.length()) {
                                val packageObject = packagesArray.get(i) as JSONObject
                                // Each field is read in its own try, so a missing or mistyped key
                                // only swaps that one field for its fallback and logs it; a
                                // package with no "engine" key still keeps its other fields.
                                packages.add(ReportPackageEntry(
                                    language = try {
                                        packageObject.get("language") as String
                                    } catch (e: Exception) {
                                        Logger.error("", e)
                                        ""
                                    },
                                    appVersion = try {
                                        // org.json's get throws JSONException for a missing key,
                                        // so an absent appVersion reaches the catch and becomes
                                        // null; a JSON null value fails the String? cast and also
                                        // ends up null.
                                        packageObject.get("appVersion") as String?
                                    } catch (e: Exception) {
                                        Logger.error("", e)
                                        null
                                    },
                                    appBuildVersion = try {
                                        packageObject.get("appBuildVersion") as String?
                                    } catch (e: Exception) {
                                        Logger.error("", e)
                                        null
                                    },
                                    sdkVersion = try {
                                        packageObject.get("sdkVersion") as String
                                    } catch (e: Exception) {
                                        Logger.error("", e)
                                        ""
                                    },
                                    sdkCodeVersion = try {
                                        // getLong also accepts numeric strings; any failure gives
                                        // 0L.
                                        packageObject.getLong("sdkCodeVersion")
                                    } catch (e: Exception) {
                                        Logger.error("", e)
                                        0L
                                    },
                                    engine = try {
                                        packageObject.get("engine") as String
                                    } catch (e: Exception) {
                                        Logger.error("", e)
                                        ""
                                    },
                                    installationSource = try {
                                        // isNull is true both for a missing key and for a JSON
                                        // null, so both take the fallback without logging
                                        // anything.
                                        if (!packageObject.isNull("installationSource"))
                                            packageObject.get("installationSource") as String
                                        else ""
                                    } catch (e: Exception) {
                                        Logger.error("", e)
                                        ""
                                    },
                                    bundle = try {
                                        packageObject.get("bundle") as String?
                                    } catch (e: Exception) {
                                        Logger.error("", e)
                                        null
                                    },
                                    events = try {
                                        val eventsArr = packageObject.getJSONArray("events")
                                        val arr = ArrayList<String>()
                                        for (j in 0 until eventsArr.length()) {
                                            // toString keeps entries that are not strings, so the
                                            // number 5 is stored as "5".
                                            arr.add(eventsArr.get(j).toString())
                                        }
                                        arr
                                    } catch (e: Exception) {
                                        Logger.error("", e)
                                        null
                                    }
                                ))
                            }

                        }
                        // Positional arguments, so their order must follow ReportRecord's
                        // constructor.
                        ReportRecord(
                            (it["_id"] as SqlLong).value,
                            (it["userId"] as SqlLong).value,
                            (it["packagesJson"] as SqlNullableString).value,
                            packages,
                            (it["uuid"] as SqlString).value
                        )
                    }
                    "currencyAccrualResources" -> CurrencyAccrualRecord(
                        id = (it["_id"] as SqlLong).value,
                        userId = (it["userId"] as SqlLong).value,
                        type = getAccrualType((it["type"] as SqlLong).value),
                        name = (it["name"] as SqlString).value,
                        amount = (it["amount"] as SqlLong).value,
                        source = (it["source"] as SqlString).value,
                        timestamp = (it["timestamp"] as SqlLong).value
                    )
                    "levelResource" -> LevelResourceRecord(
                        id = (it["_id"] as SqlLong).value,
                        userId = (it["userId"] as SqlLong).value,
                        type = ResourceType.values().first { el ->
                            el.value == (it["type"] as SqlLong).value
                        },
                        name = (it["name"] as SqlString).value,
                        amount = (it["amount"] as SqlLong).value
                    )
                    "paymentMarks" -> PaymentMarkRecord(
                        id = (it["_id"] as SqlLong).value,
                        projectId = (it["projectId"] as SqlLong).value,
                        orderId = (it["orderId"] as SqlString).value
                    )
                    "tutorialMarkEntry" -> TutorialMarkEntry(
                        id = (it["_id"] as SqlLong).value,
                        userId = (it["userId"] as SqlLong).value,
                        step = (it["step"] as SqlInt).value
                    )
                    "peopleCards" -> {
                        val json = (it["json"] as SqlString).value
                        val keysJson = (it["changedKeys"] as SqlString).value
                        PeopleCardRecord(
                            id = (it["_id"] as SqlLong).value,
                            userId = (it["userId"] as SqlLong).value,
                            json = json,
                            jsonMap = JsonMapParser.parse(json),
                            changedKeys = ArrayList<String>().apply {
                                // Text equal to the empty literal skips parsing and leaves the
                                // list empty; any other text that is not a valid JSON array throws
                                // from JSONArray.
                                if (keysJson == "")
                                    return@apply

                                keysJson.let { JSONArray(it) }.let { jsonArray ->
                                    for (index in 0 until jsonArray.length()) {
                                        // The cast throws for any element that is not a string.
                                        add(jsonArray.get(index) as String)
                                    }
                                }
                            },
                            updated = (it["updated"] as SqlBoolean).value,
                            cleared = (it["cleared"] as SqlBoolean).value
                        )
                    }
                    "sdkTools" -> SdkTools.init(it)
                    "elteNixUuid" -> ElteNixUuid.init(it)
                    "subscriptions" -> {
                        SubscriptionsRecord(
                            id = (it["_id"] as SqlLong).value,
                            projectId = (it["projectId"] as SqlLong).value,
                            alreadySendRestoreEvent = (it["alreadySendRestoreEvent"] as SqlBoolean).value
                        )
                    }
                    "abTestProject" -> AbTestProject(
                        id = (it["_id"] as SqlLong).value,
                        projectId = (it["projectId"] as SqlLong).value,
                        version = (it["version"] as SqlLong).value,
                        country = (it["userProperties"] as SqlNullableString).value?.let {
                            // Only JSONException is caught: malformed text or a missing "country"
                            // key makes country null and is logged.
                            try {
                                Country(JSONObject(it).getString("country"))
                            } catch (e: JSONException) {
                                Logger.error("When trying to get json string from \n\t[$it] object\nan Error has occurred:", e)
                                null
                            }
                        }
                    )
                    "abTestExperiments" -> AbTestExperiment(
                        id = (it["_id"] as SqlLong).value,
                        projectId = (it["projectId"] as SqlLong).value,
                        experimentId = (it["experimentId"] as SqlLong).value,
                        creationDate = (it["creationDate"] as SqlLong).value,
                        updateDate = (it["updateDate"] as SqlLong).value,
                        completionDate = (it["completionDate"] as SqlLong).value,
                        testing = (it["isTesting"] as SqlBoolean).value,
                        parameters = (it["parameters"] as SqlString).value.let { jsonString ->
                            ParameterListParser().parse(JSONArray(jsonString))
                        },
                        conditions = (it["conditions"] as SqlString).value
                            .let(AbTestExperiment.Companion::parseConditions)
                    )
                    "abTestExperimentsState" -> AbTestExperimentState(
                        id = (it["_id"] as SqlLong).value,
                        userId = (it["userId"] as SqlLong).value,
                        experimentId = (it["experimentId"] as SqlLong).value,
                        runAbility = (it["runAbility"] as SqlBoolean).value,
                        involvement = (it["involvement"] as SqlNullableString).value?.let {
                            // Both "id" and "group" must be present; if either is missing,
                            // involvement becomes null.
                            try {
                                JSONObject(it).let {
                                    EventExperiment(
                                        id = it.getLong("id"),
                                        group = it.getString("group")
                                    )
                                }
                            } catch (e: JSONException) {
                                Logger.error("EventExperiment", e)
                                null
                            }
                        }
                    )
                    else -> throw UnsupportedOperationException("DbModel with tableName $tableName has no associated object")
                }
                // Rows are added one at a time, so an exception on a later row leaves the earlier
                // rows cached, and the now non-empty cache stops the next getAll from loading
                // again.
                cache.add(model)
            }
        }
        // The returned list is the cache object itself, so later inserts and deletes show up in
        // it.
        return cache
    }

    override fun deleteAll() {
        // After this clear, the next getAll loads the table again.
        cache.clear()
        dataBase.delete(tableName, emptyList(), RemoverPattern.JEST_ONE)
    }

    override fun delete(
        dbModels: List<DbModel>,
        whereValues: List<SqlValue>,
        removerPattern: RemoverPattern
    ): Int {
        // With EXCEPT_ONE the cache keeps only entries whose idKey equals the model's; with
        // several models each pass filters what the last pass kept, so models with idKeys 3 and 5
        // leave the entries with 3, then none.
        if (removerPattern == RemoverPattern.EXCEPT_ONE) {
            dbModels.forEach { dbModel ->
                val kept = cache.filter { it.idKey == dbModel.idKey }
                cache.clear()
                cache.addAll(kept)
            }
        } else {
            // At most one cache entry, the first with a matching idKey, is removed per model.
            dbModels.forEach { dbModel ->
                cache.firstOrNull { it.idKey == dbModel.idKey }?.let { cache.remove(it) }
            }
        }
        // The database gets whereValues and the pattern, not dbModels, so the table and the cache
        // only match when whereValues pick the same rows.
        return dataBase.delete(tableName, whereValues, removerPattern)
    }

    override fun insert(dbModel: DbModel) {
        if (cache.count() == 0) {
            // Loads the existing rows before adding; otherwise the new model would be the only
            // entry and the non-empty cache would stop getAll from ever loading the rest.
            getAll(dbModel.getModelColumnsTypes())
        }
        // The value returned by insert goes to updateKey, so the model holds its database key
        // before it joins the cache.
        dbModel.updateKey(dataBase.insert(tableName, dbModel.toList()))
        cache.add(dbModel)
    }

    override fun update(whereValues: List<SqlValue>, dbModel: DbModel): Int? {
        // The database update runs before the cache lookup, so it happens even when the model is
        // not cached.
        val updateResult = dataBase.update(tableName, whereValues, dbModel.toList())
        // indexOf finds the model through its equals.
        val argumentIndex = cache.indexOf(dbModel)
        if (argumentIndex == -1)
            // -1 means only that dbModel was not found in the cache.
            return -1
        dbModel.updateData(dbModel.toList())
        // The cache slot now holds the passed instance.
        cache[argumentIndex] = dbModel
        return updateResult
    }
}
