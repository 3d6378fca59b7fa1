package sdk.core.internal.data.mapper

/** Converts between a stored row (E) and what the SDK works with (D). */
interface Mapper<E, D> {
    fun toEntity(input: D): E
    fun toDomain(input: E): D
    fun toModel(input: E): D = toDomain(input)
}
