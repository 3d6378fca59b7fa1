package domain.mapper

/** Writes a model to a Bundle and reads it back (PipelineTaskBundleMapper: AlarmJobData). */
interface Mapper {
    fun toBundle(model: Any): Any
    fun fromBundle(bundle: Any): Any
}
