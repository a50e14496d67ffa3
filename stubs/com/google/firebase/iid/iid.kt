// Stand-in for the Firebase instance id holder, written from this project's callers.
package com.google.firebase.iid

import com.google.firebase.messaging.l_2

class FirebaseInstanceId {
    @JvmField
    val h = ArrayList<l_2>()
}
