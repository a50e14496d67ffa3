// Stand-in for connection and worker results, written from this project's callers.
package result

import androidx.work.ListenableWorker

class ConnectionStatus(@JvmField val code: Int)

class RetryResult : ListenableWorker.Result()
