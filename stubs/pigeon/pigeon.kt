// Stand-in for generated platform-channel reply types, written from this project's callers.
package pigeon

class ReplyValue

interface ResultCallback<T> {
    fun success(result: T?)

    fun error(error: Exception?)
}
