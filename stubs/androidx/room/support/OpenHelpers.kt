// Stand-ins for androidx.room.support.AutoClosingRoomOpenHelper and PrepackagedCopyOpenHelper: open helpers
// that wrap another one.
package androidx.room.support

import androidx.room.DelegatingOpenHelper
import androidx.sqlite.db.SupportSQLiteOpenHelper

class AutoClosingRoomOpenHelper(private val delegate: SupportSQLiteOpenHelper) : SupportSQLiteOpenHelper, DelegatingOpenHelper {
  override fun wrapped() = delegate
}

class PrepackagedCopyOpenHelper(private val delegate: SupportSQLiteOpenHelper) : SupportSQLiteOpenHelper, DelegatingOpenHelper {
  override fun wrapped() = delegate
}
