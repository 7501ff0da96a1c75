// Stand-in for androidx.credentials' concrete credentials, R8-merged under this name: kind 0 DigitalCredential,
// 1 PasswordCredential, 2 PublicKeyCredential (value = the JSON or password), or a RestoreCredential by type.
package app.credentials

import android.os.Bundle
import androidx.credentials.Credential

class CredentialRequest private constructor(type: String, val value: String?, val kind: Int, data: Bundle) : Credential(type, data) {
  constructor(value: String, kind: Int, data: Bundle) : this(TYPES[kind], value, kind, data)

  constructor(type: String, data: Bundle) : this(type, null, -1, data)

  private companion object {
    val TYPES = arrayOf(
      "androidx.credentials.TYPE_DIGITAL_CREDENTIAL", "android.credentials.TYPE_PASSWORD_CREDENTIAL",
      "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL",
    )
  }
}
