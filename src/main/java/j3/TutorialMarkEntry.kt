/*
 * Carries one tutorialMarkEntry row; step is its one Int column, written as SqlInt so that select
 * reads it back with getInt.
 */
package j3

import F2.SqlInt
import F2.SqlLong
import F2.SqlValue
import com.eltenix.analytics.internal.domain.DbModel

data class TutorialMarkEntry(override var id: Long, var userId: Long, var step: Int) : DbModel {
    override fun toList(): List<SqlValue> = listOf(SqlLong("userId", userId), SqlInt("step", step))

    override fun updateData(data: List<SqlValue>) {
        val row = data.associateBy { it.name }
        userId = (row["userId"] as SqlLong).value
        step = (row["step"] as SqlInt).value
    }
}
