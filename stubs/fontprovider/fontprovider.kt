// Stand-in for the emoji font provider lookup, written from this project's callers.
package fontprovider

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import fontload.FontRequestWorker2

class ProviderRequest(@JvmField val worker: Any?)

/** Finds a system content provider that serves emoji fonts; null when the device has none. */
object FontProviderLookup {
    @JvmStatic fun find(context: Context): ProviderRequest? {
        val info = context.packageManager.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .firstOrNull { (it.providerInfo?.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_SYSTEM != 0 } ?: return null
        return ProviderRequest(FontRequestWorker2(info.providerInfo.authority))
    }
}
