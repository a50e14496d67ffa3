// Stand-in for the installations client that fetches an installation id and auth token, written from this project's callers.
package installations

import tasks.CompletionSource
import tasks.TaskSource

/** Each fetch returns a task that the test or caller completes through [idSource] / [tokenSource]. */
class InstallationsClient {
    @JvmField val idSource = CompletionSource()
    @JvmField val tokenSource = CompletionSource()

    fun fetchId(): TaskSource = idSource.task

    fun fetchToken(): TaskSource = tokenSource.task
}
