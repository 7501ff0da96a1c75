// Stand-ins for androidx.credentials.Credential (type and data bundle) and CustomCredential (a credential of a
// type this library does not know).
package androidx.credentials

import android.os.Bundle

abstract class Credential(val type: String, val data: Bundle)

class CustomCredential(type: String, data: Bundle) : Credential(type, data)
