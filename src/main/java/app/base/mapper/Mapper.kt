package app.base.mapper

/**
 * Turns one value into another (the coverage filter into a label or into request codes).
 */
interface Mapper<I, O> {
    fun map(input: I): O
}
