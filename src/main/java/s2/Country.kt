/*
 * A country code that AbTestProject keeps as JSON in userProperties.
 */
package s2

data class Country(val code: String)
