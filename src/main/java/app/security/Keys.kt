package app.security

import android.content.Context
import security.AndroidKeys

/** The contributors' device keys for the app: the Android key store (it throws where there is none). */
@Suppress("UNUSED_PARAMETER")
fun Keys(context: Context): security.Keys = AndroidKeys()
