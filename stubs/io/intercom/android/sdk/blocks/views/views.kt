// Stand-in for the messaging SDK's video preview block, written from this project's callers.
package io.intercom.android.sdk.blocks.views

class VideoPreviewView {
    @JvmField var runs = 0

    companion object {
        @JvmStatic
        fun a(view: VideoPreviewView) { view.runs++ }
    }
}
