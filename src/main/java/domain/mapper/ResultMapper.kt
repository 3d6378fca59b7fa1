package domain.mapper

interface ResultMapper<I, O> {
    fun toReceiverType(input: I): O?
}
