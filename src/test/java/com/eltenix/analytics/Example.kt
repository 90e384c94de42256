/*
 * Walks a paymentMarks round trip on a file database: insert two records, change one and update it
 * by _id, delete the other, then read the table back.
 */
package com.eltenix.analytics

import A2.PaymentMarkRecord
import F2.RemoverPattern
import F2.SqlLong
import com.eltenix.analytics.internal.storage.Database
import com.eltenix.analytics.internal.storage.Repository

fun main(args: Array<String>) {
    val db = Database(args.firstOrNull() ?: "target/example.db")
    val repository = Repository("paymentMarks", db)
    // Created with id 0; insert then sets id to the new _id, which the later where lists use.
    val kept = PaymentMarkRecord(id = 0, projectId = 1, orderId = "order-1")
    val dropped = PaymentMarkRecord(id = 0, projectId = 1, orderId = "order-2")
    repository.insert(kept)
    repository.insert(dropped)

    kept.orderId = "order-1-paid"
    repository.update(listOf(SqlLong("_id", kept.id)), kept)
    repository.delete(listOf(dropped), listOf(SqlLong("_id", dropped.id)), RemoverPattern.JEST_ONE)

    // A fresh Repository reads the table itself
    Repository("paymentMarks", db).getAll(kept.getModelColumnsTypes()).forEach { println(it) }
}
