// Stand-in for the messaging backend's context and metadata registry, written from this project's callers.
package backend

import android.content.Context

class ContextFactory

class MetadataRegistry(@JvmField val context: Context, @JvmField val contextFactory: ContextFactory)
