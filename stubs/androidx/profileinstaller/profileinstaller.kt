// Stand-in for the profile installer's broadcast receiver, written from this project's callers.
package androidx.profileinstaller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

open class ProfileInstallReceiver : BroadcastReceiver() {
    /**
     * Ignores every intent, unlike the library receiver, which acts on its actions.
     */
    override fun onReceive(context: Context?, intent: Intent?) {}
}
