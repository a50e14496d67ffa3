// Stand-in for the Flutter bridge's replay recorder, written from this project's callers.
package io.sentry.flutter

class SentryFlutterReplayRecorder {
    @JvmField var replayId: String? = null
    @JvmField var event: Any? = null

    companion object {
        @JvmStatic
        fun b(recorder: SentryFlutterReplayRecorder, replayId: String, event: Any?) {
            recorder.replayId = replayId
            recorder.event = event
        }
    }
}
