// Stand-in for androidx.credentials.exceptions.NoCredentialException.
package androidx.credentials.exceptions

/**
 * Extends Exception directly, not the library's GetCredentialException.
 */
class NoCredentialException(message: String?) : Exception(message)
