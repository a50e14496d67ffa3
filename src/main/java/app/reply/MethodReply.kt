/*
 * Stores how a method call was answered so callers can inspect it afterwards.
 */
package app.reply

import app.channel.ComposeTask

/** A method call's reply: keeps what it was answered with. */
open class MethodReply : ComposeTask {
    @JvmField var result: Any? = null
    @JvmField var errorCode: Any? = null
    @JvmField var errorMessage: String? = null
    @JvmField var notImplemented = false

    override fun success(result: Any?) {
        this.result = result
    }

    /**
     * details is dropped. No field is ever cleared, so a success followed by an error leaves both
     * result and errorCode set.
     */
    override fun error(code: Any?, message: String?, details: Any?) {
        errorCode = code
        errorMessage = message
    }

    fun notImplemented() {
        notImplemented = true
    }
}
