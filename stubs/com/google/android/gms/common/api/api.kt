// Stand-in for Google Play services' API status, written from this project's callers.
package com.google.android.gms.common.api

/** A call's status code and message. */
class Status(@JvmField val statusCode: Int, @JvmField val statusMessage: String? = null)
