// Stand-in for androidx.credentials.internal.FrameworkClassParsingException (a bundle that is not the type it claims).
package androidx.credentials.internal

class FrameworkClassParsingException : Exception()
