// Stand-in for a messaging-SDK callback, written from this project's callers.
package io.intercom.android.sdk.fcm

class a_2(@JvmField val kind: Int, @JvmField val target: Any?)
