/*
 * Contract for one table's models: read by column templates, insert, update by where values,
 * delete by where values and pattern, or clear everything.
 */
package com.eltenix.analytics.internal.storage

import F2.RemoverPattern
import F2.SqlValue
import com.eltenix.analytics.internal.domain.DbModel

interface IRepository {
    fun getAll(selectParameter: List<SqlValue>): List<DbModel>
    fun deleteAll()
    fun delete(dbModels: List<DbModel>, whereValues: List<SqlValue>, removerPattern: RemoverPattern): Int
    fun insert(dbModel: DbModel)
    fun update(whereValues: List<SqlValue>, dbModel: DbModel): Int?
}
