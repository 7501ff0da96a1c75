// Stand-in for androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory, the platform SQLite helper factory.
package androidx.sqlite.db.framework

import androidx.sqlite.db.SupportSQLiteOpenHelper

class FrameworkSQLiteOpenHelperFactory : SupportSQLiteOpenHelper.Factory
