/*
 * Tests Repository on an in-memory Database. Every table's model must survive insert then getAll,
 * bad stored fields must fall back, and update, delete by pattern and deleteAll must change both
 * the table and the cache. Reads use a fresh Repository, so they come from the table.
 */
package com.eltenix.analytics.internal.storage

import A2.PaymentMarkRecord
import A2.SubscriptionsRecord
import C2.CurrencyAccrualRecord
import C2.LevelResourceRecord
import C2.ResourceType
import F2.RemoverPattern
import F2.SqlLong
import F2.SqlNullableString
import F2.SqlString
import F2.SqlValue
import H2.PeopleCardRecord
import com.eltenix.analytics.external.analytics.AccrualType
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.SdkTools
import com.eltenix.analytics.internal.domain.User
import g3.ReportPackageEntry
import g3.ReportRecord
import j3.TutorialMarkEntry
import s2.Country
import y2.AbTestExperiment
import y2.AbTestExperimentState
import y2.AbTestProject
import y2.EventExperiment
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class RepositoryTest {
    /**
     * ":memory:" gives each instance its own empty database built from schema.sql, so the first
     * insert into a table gets _id 1.
     */
    private val db = Database(":memory:")

    // Writes model's row with the changed columns straight through the database, then reads it back
    private fun readBack(table: String, model: DbModel, vararg changed: SqlValue): DbModel {
        // Keeps the model's columns except those named in changed, then appends changed, so a raw
        // bad value reaches the row without any model serializing it.
        db.insert(table, model.toList().filter { column -> changed.none { it.name == column.name } } + changed)
        // single needs the table to hold only this row; the model supplies just the column list.
        return Repository(table, db).getAll(model.getModelColumnsTypes()).single()
    }

    @Test
    fun everyTableRoundTrips() {
        val packages = """{"packages":[{"language":"en","appVersion":"1.2","appBuildVersion":"12","sdkVersion":"3.0",
            "sdkCodeVersion":30,"engine":"native","installationSource":"store","bundle":"app","events":["start"]}]}"""
        val models = mapOf(
            "projects" to Project(0, "key"),
            "users" to User(0, 2),
            "deviceIdentifiers" to DeviceIdentifiers(0, "device"),
            "events" to EventObject(0, "{}"),
            "sdkTools" to SdkTools(0, "[]"),
            "elteNixUuid" to ElteNixUuid(0, "uuid"),
            "reports" to ReportRecord(0, 2, packages, listOf(
                ReportPackageEntry("en", "1.2", "12", "3.0", 30, "native", "store", "app", listOf("start"))
            ), "uuid"),
            "currencyAccrualResources" to CurrencyAccrualRecord(0, 2, AccrualType.Purchased, "gold", 5, "shop", 9),
            "levelResource" to LevelResourceRecord(0, 2, ResourceType.Spent, "gold", 5),
            "paymentMarks" to PaymentMarkRecord(0, 2, "order"),
            "subscriptions" to SubscriptionsRecord(0, 2, true),
            "tutorialMarkEntry" to TutorialMarkEntry(0, 2, 3),
            "peopleCards" to PeopleCardRecord(0, 2, """{"a":1}""", mapOf("a" to 1), arrayListOf("a"), true, false),
            "abTestProject" to AbTestProject(0, 2, 3, Country("DE")),
            "abTestExperiments" to AbTestExperiment(0, 2, 3, 4, 5, 6, true, listOf(mapOf("p" to "v")), mapOf("c" to 1)),
            "abTestExperimentsState" to AbTestExperimentState(0, 2, 3, true, EventExperiment(3, "B"))
        )
        // The comparison covers derived fields such as packages and jsonMap, since data-class
        // equality takes in every constructor property.
        models.forEach { (table, model) ->
            Repository(table, db).insert(model)
            // This is the first row of each table, so insert must have written _id 1 into the
            // model.
            assertEquals(1, model.id, table)
            assertEquals(listOf(model), Repository(table, db).getAll(model.getModelColumnsTypes()), table)
        }
    }

    @Test
    fun getAllFallsBackOnBadFields() {
        val report = readBack(
            "reports", ReportRecord(0, 1, null, emptyList(), "uuid"), SqlNullableString(
                "packagesJson", """{"packages":[{"language":"en"},{"appVersion":null,"sdkCodeVersion":"x"}]}"""
            )
        ) as ReportRecord
        // The first entry keeps "en"; the second has no language and falls back to "".
        assertEquals(listOf("en", ""), report.packages.map { it.language })
        // JSON null fails the String? cast, "x" fails getLong, and the missing installationSource
        // gives "".
        report.packages[1].run { assertEquals(listOf(null, 0L, ""), listOf(appVersion, sdkCodeVersion, installationSource)) }

        val card = PeopleCardRecord(0, 1, "{}", emptyMap(), arrayListOf("a"), false, false)
        // changedKeys holding "" reads as an empty list instead of failing.
        assertEquals(emptyList(), (readBack("peopleCards", card, SqlString("changedKeys", "")) as PeopleCardRecord).changedKeys)
        val project = readBack("abTestProject", AbTestProject(0, 1, 1, null), SqlNullableString("userProperties", "{bad"))
        assertNull((project as AbTestProject).country)
        val state = AbTestExperimentState(0, 1, 1, true, null)
        val read = readBack("abTestExperimentsState", state, SqlNullableString("involvement", """{"id":1}"""))
        assertNull((read as AbTestExperimentState).involvement)
    }

    @Test
    fun updateWritesTheRowEvenWhenNotCached() {
        val repository = Repository("paymentMarks", db)
        val cached = PaymentMarkRecord(0, 1, "a").also(repository::insert)
        cached.orderId = "b"
        // The inserted instance itself updates with result 1, and a fresh read shows orderId b.
        assertEquals(1, repository.update(listOf(SqlLong("_id", 1)), cached))
        assertEquals(listOf<DbModel>(cached), Repository("paymentMarks", db).getAll(cached.getModelColumnsTypes()))

        val notCached = PaymentMarkRecord(1, 1, "c")
        // A separate instance with the same _id yields -1, yet the next check shows its values
        // were still written.
        assertEquals(-1, repository.update(listOf(SqlLong("_id", 1)), notCached))
        assertEquals(listOf<DbModel>(notCached), Repository("paymentMarks", db).getAll(cached.getModelColumnsTypes()))
    }

    @Test
    fun deleteByPattern() {
        val repository = Repository("users", db)
        // Four users get _id 1 to 4 and projectId 1 to 4.
        val users: List<DbModel> = (1..4).map { User(0, it.toLong()).also(repository::insert) }
        val columns = users[0].getModelColumnsTypes()
        val where = { user: DbModel -> listOf(SqlLong("_id", user.id)) }

        // JEST_ONE deletes only user 1: one row, and the cache drops the same model.
        assertEquals(1, repository.delete(listOf(users[0]), where(users[0]), RemoverPattern.JEST_ONE))
        assertEquals(users.drop(1), repository.cache)
        assertEquals(users.drop(1), Repository("users", db).getAll(columns))

        // EXCEPT_ONE on user 3's _id deletes users 2 and 4, the two rows left besides it.
        assertEquals(2, repository.delete(listOf(users[2]), where(users[2]), RemoverPattern.EXCEPT_ONE))
        assertEquals(listOf(users[2]), repository.cache)
        assertEquals(listOf(users[2]), Repository("users", db).getAll(columns))
    }

    @Test
    fun deleteAllEmptiesTableAndCache() {
        val repository = Repository("users", db)
        val user = User(0, 1).also(repository::insert)
        repository.deleteAll()
        assertEquals(emptyList<DbModel>(), repository.cache)
        assertEquals(emptyList<DbModel>(), Repository("users", db).getAll(user.getModelColumnsTypes()))
    }
}
