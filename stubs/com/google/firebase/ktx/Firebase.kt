// Stand-in for Firebase's Kotlin entry point (firebase-common-ktx), which no package registry here
// serves: only the members the app calls. It keeps the context it was given and logs the call.
package com.google.firebase.ktx

import android.content.Context
import android.util.Log

/** Entry point that the Firebase services hang off as extension properties. */
object Firebase {
    /** Application context given to [initialize], or null before that. */
    @Volatile
    var applicationContext: Context? = null
        internal set
}

/** Starts Firebase for the app; here it only keeps the application context. */
fun Firebase.initialize(context: Context) {
    // Returns nothing here, while the library's initialize sets up and returns the default app.
    applicationContext = context.applicationContext ?: context
    Log.i("Firebase", "initialize")
}
