// Stand-in for WorkDatabase's open-helper factory lambda (an R8 lambda class; kind 4 = the
// FrameworkSQLiteOpenHelperFactory of a named work database).
package app.workdb

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper

class OpenHelperFactoryLambda(val context: Context, val kind: Int) : SupportSQLiteOpenHelper.Factory
