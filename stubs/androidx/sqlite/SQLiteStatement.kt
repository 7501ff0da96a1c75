// Stand-in for androidx.sqlite.SQLiteStatement (a driver statement that is closed after use).
package androidx.sqlite

interface SQLiteStatement : AutoCloseable
