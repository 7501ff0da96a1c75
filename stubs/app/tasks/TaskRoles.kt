// Stand-ins for background_downloader's BaseDirectory enum and for Room's open-helper lambda
// (DatabaseLambda: asks the database for its open helper), under the names SupportUtils uses.
package app.tasks

import androidx.room.DatabaseConfiguration
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

enum class BaseDirectory { applicationDocuments, temporary, applicationSupport, applicationLibrary, root }

class DatabaseLambda(val database: RoomDatabase) : (DatabaseConfiguration) -> SupportSQLiteOpenHelper {
  override fun invoke(config: DatabaseConfiguration): SupportSQLiteOpenHelper = database.createOpenHelper(config)
}
