// Stand-in for androidx.sqlite.db.SupportSQLiteOpenHelper and its Factory (types only; nothing here opens a database).
package androidx.sqlite.db

interface SupportSQLiteOpenHelper {
  interface Factory
}
