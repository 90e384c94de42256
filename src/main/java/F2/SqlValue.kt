package F2

/** A column's name with its value; as a where value, a column that must equal that value. */
sealed class SqlValue(val name: String) {
    abstract val value: Any?
}

class SqlLong(name: String, override val value: Long) : SqlValue(name)
class SqlInt(name: String, override val value: Int) : SqlValue(name)
class SqlString(name: String, override val value: String) : SqlValue(name)
class SqlNullableString(name: String, override val value: String?) : SqlValue(name)
class SqlBoolean(name: String, override val value: Boolean) : SqlValue(name)

enum class RemoverPattern { JEST_ONE, EXCEPT_ONE }
