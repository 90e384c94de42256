/*
 * Accrual kinds keyed by stored codes; getAccrualType throws on an unknown code.
 */
package com.eltenix.analytics.external.analytics

enum class AccrualType(val value: Long) { Earned(0), Purchased(1) }

fun getAccrualType(value: Long) = AccrualType.values().first { it.value == value }
