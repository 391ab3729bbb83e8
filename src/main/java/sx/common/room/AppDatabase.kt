/*
 * Defines a Room database holding FileInfo rows and hands out one lazily built instance for the
 * whole process.
 */
package sx.common.room

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import kotlin.LazyThreadSafetyMode
import sx.common.base.BaseApp
import sx.common.room.bean.FileInfo
import sx.common.room.dao.FileInfoDao

@Database(entities = [FileInfo::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun fileDao(): FileInfoDao

    companion object {
        /**
         * SYNCHRONIZED makes concurrent first callers share a single built database.
         */
        private val instance: Lazy<AppDatabase> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // Schema version changes wipe the data instead of migrating it, and queries are
            // allowed on the main thread.
            Room.databaseBuilder(BaseApp.appContext, AppDatabase::class.java, "kdd.db")
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build()
        }

        @JvmStatic
        fun getInstance(): AppDatabase = instance.value
    }
}
