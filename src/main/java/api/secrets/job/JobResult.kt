package api.secrets.job

/** A job's result record as the task tables keep it: its id, its task run and the job that made it. */
interface JobResult {
    val id: Long
    val taskId: Long
    val taskName: String
    val jobType: String
}
