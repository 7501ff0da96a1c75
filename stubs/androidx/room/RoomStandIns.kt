// Stand-ins for androidx.room (Room runtime): RoomDatabase with its Builder, JournalMode, MigrationContainer and
// Callback, DatabaseConfiguration, RoomOpenDelegate, RoomConnectionManager, InvalidationTracker and the
// DelegatingOpenHelper marker; only the members SupportUtils.createWorkRuntime uses, under its names.
package androidx.room

import android.content.Context
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope

abstract class RoomDatabase {
  var queryCoroutineContext: CoroutineContext? = null
  lateinit var connectionManager: RoomConnectionManager
  lateinit var invalidationTracker: InvalidationTracker
  val typeConverters: MutableMap<KClass<*>, Any> = LinkedHashMap()
  lateinit var internalQueryExecutor: Executor
  lateinit var internalTransactionExecutor: Executor
  lateinit var coroutineScope: CoroutineScope
  var allowMainThreadQueries = false

  // Room's generated subclass overrides these; the base answers as Room's does.
  open fun createOpenDelegate(): RoomOpenDelegate = throw NotImplementedError()
  open fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper = throw NotImplementedError()
  abstract fun createInvalidationTracker(): InvalidationTracker
  open fun getRequiredAutoMigrationSpecClasses(): Set<KClass<*>> = emptySet()
  open fun createAutoMigrations(specs: Map<KClass<*>, Any>): List<Migration> = emptyList()
  open fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = emptyMap()

  enum class JournalMode { AUTOMATIC, TRUNCATE, WRITE_AHEAD_LOGGING }

  abstract class Callback

  class MigrationContainer {
    val migrations: MutableMap<Int, MutableMap<Int, Migration>> = LinkedHashMap()

    fun add(migration: Migration) {
      // Inner maps keep insertion order here, while Room keeps each start version's targets sorted
      // in a TreeMap.
      migrations.getOrPut(migration.startVersion) { LinkedHashMap() }[migration.endVersion] = migration
    }
  }

  class Builder(val context: Context, val name: String?) {
    /**
     * Fixed to WorkDatabase in this stub, while Room's builder takes the database class from its
     * caller.
     */
    var databaseClass: KClass<*> = androidx.work.impl.WorkDatabase::class
    var allowMainThreadQueries = false
    var openHelperFactory: SupportSQLiteOpenHelper.Factory? = null
    var queryExecutor: Executor? = null
    var transactionExecutor: Executor? = null
    val callbacks: MutableList<Callback> = ArrayList()
    val migrationRegistry = MigrationContainer()
    val migrationStartAndEndVersions: MutableSet<Int> = LinkedHashSet()
    val migrationsNotRequiredFrom: MutableSet<Int> = LinkedHashSet()
    var requireMigration = true
    var allowDestructiveMigrationOnDowngrade = false
    var allowDestructiveMigrationForAllTables = false
    var autoCloseTimeout = -1L
    var journalMode = JournalMode.AUTOMATIC
    val typeConverters: MutableList<Any> = ArrayList()
    val autoMigrationSpecs: MutableList<Any> = ArrayList()
    var queryCoroutineContext: CoroutineContext? = null

    fun addMigration(migration: Migration) {
      migrationStartAndEndVersions.add(migration.startVersion)
      migrationStartAndEndVersions.add(migration.endVersion)
      migrationRegistry.add(migration)
    }
  }
}

class DatabaseConfiguration(
  val context: Context, val name: String?, val sqliteOpenHelperFactory: SupportSQLiteOpenHelper.Factory,
  val migrationRegistry: RoomDatabase.MigrationContainer, val callbacks: List<RoomDatabase.Callback>?,
  val allowMainThreadQueries: Boolean, val journalMode: RoomDatabase.JournalMode, val queryExecutor: Executor,
  val transactionExecutor: Executor, val multiInstanceInvalidationServiceIntent: Any?, val requireMigration: Boolean,
  val allowDestructiveMigrationOnDowngrade: Boolean, val migrationNotRequiredFrom: Set<Int>?, val copyFromAssetPath: String?,
  val copyFromFile: Any?, val copyFromInputStream: Any?, val typeConverters: List<Any>, val autoMigrationSpecs: List<Any>,
  val allowDestructiveMigrationForAllTables: Boolean, val sqliteDriver: Any?, var queryCoroutineContext: CoroutineContext?,
)

abstract class RoomOpenDelegate(val version: Int)

class InvalidationTracker(val database: RoomDatabase)

interface DelegatingOpenHelper {
  fun wrapped(): SupportSQLiteOpenHelper
}

class RoomConnectionManager private constructor(
  val configuration: DatabaseConfiguration, private val openHelper: SupportSQLiteOpenHelper?,
) {
  /**
   * Leaves no open helper, so currentOpenHelper gives null; Room's, when no driver is set, builds
   * one from the configuration's factory.
   */
  constructor(configuration: DatabaseConfiguration, openDelegate: RoomOpenDelegate) : this(configuration, null as SupportSQLiteOpenHelper?)

  constructor(configuration: DatabaseConfiguration, helperFactory: (DatabaseConfiguration) -> SupportSQLiteOpenHelper) :
    this(configuration, helperFactory(configuration))

  fun currentOpenHelper(): SupportSQLiteOpenHelper? = openHelper
}
