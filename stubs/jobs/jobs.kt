// Stand-in for a job scheduler's running jobs and listeners, written from this project's callers.
package jobs

import store.JobStore

interface JobListener {
    fun onJobFinished(job: JobStore, needsReschedule: Boolean)
}

class JobWorkerInfo(@JvmField val workSpec: String)

/** The workers running per job tag, guarded by [lock]. */
class JobScheduler {
    @JvmField val lock = Any()
    @JvmField val jobs = HashMap<String, JobWorkerInfo>()
    @JvmField val listeners = ArrayList<JobListener>()

    fun findJob(tag: String): JobWorkerInfo? = jobs[tag]

    fun removeJob(tag: String): JobWorkerInfo? = jobs.remove(tag)

    companion object {
        const val TAG = "JobScheduler"
    }
}
