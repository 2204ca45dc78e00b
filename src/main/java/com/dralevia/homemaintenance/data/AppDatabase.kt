/*
 * Keeps one shared Room database for the maintenance_tasks table and fills it with a default task
 * list when the database file is first created. getDatabase builds the instance once under a lock,
 * and getInstance reuses it or builds it with its own IO scope. closeAndClear closes the instance
 * and forgets it, so the next call opens a new one. The seed callback reads the stored instance
 * when Room reports creation and inserts the defaults in the scope given to whichever call built
 * it.
 */
package com.dralevia.homemaintenance.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * If version is raised without a Migration, fallbackToDestructiveMigration makes Room drop and
 * recreate the table, so every stored task is lost.
 */
@Database(entities = [MaintenanceTask::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun taskDao(): TaskDao

    companion object {
        /**
         * Volatile lets the unlocked read below see an instance published by another thread.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * The scope is used only by the call that builds the instance, for seeding; later calls
         * ignore their scope argument.
         */
        fun getDatabase(context: Context, scope: CoroutineScope): AppDatabase {
            // The fast path skips the lock once an instance exists.
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built it while this one waited for the lock.
                INSTANCE?.let { return it }
                // The application context keeps the database from holding an Activity, and the
                // fixed file name means every build reopens the same data.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "home_maintenance.db"
                )
                    .addCallback(SeedDatabaseCallback(scope))
                    .fallbackToDestructiveMigration()
                    .build()
                // Stored before returning so the seed callback, which reads INSTANCE, can find it
                // when Room first opens the file.
                INSTANCE = instance
                instance
            }
        }

        /**
         * When this call has to build the instance, seeding runs in a new IO scope that is not the
         * application's scope.
         */
        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: getDatabase(context, CoroutineScope(Dispatchers.IO))
        }

        /**
         * After this, the next getDatabase or getInstance call builds a fresh instance, with a
         * seed callback bound to that call's scope.
         */
        @Throws(IOException::class)
        fun closeAndClear() {
            INSTANCE?.close()
            INSTANCE = null
        }
    }

    // Seed default tasks when the database is created
    private class SeedDatabaseCallback(
        private val scope: CoroutineScope
    ) : RoomDatabase.Callback() {

        /**
         * Room calls this only when the database file is newly created, not on each open, so the
         * defaults are offered once per fresh file.
         */
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            // Uses the stored instance for its DAO; if INSTANCE is null at this moment, nothing is
            // seeded.
            INSTANCE?.let { database ->
                scope.launch {
                    // The insert runs later in the scope, so onCreate returns before any rows
                    // exist and observers may first see an empty list, then a Flow update.
                    populateDatabase(database.taskDao())
                }
            }
        }

        suspend fun populateDatabase(taskDao: TaskDao) {
            // Any existing row, even one, makes seeding a no-op, so a second call never duplicates
            // the defaults.
            if (taskDao.getCount() > 0) return

            // 24 tasks: 6 monthly, 8 quarterly, 5 yearly, 5 seasonal. Only the two 90-day
            // quarterly tasks override the 120-day default. None has lastCompleted or nextDueDate,
            // so getEffectiveNextDue is null and none counts as overdue.
            val defaultTasks = listOf(
                // Monthly Tasks (30 days)
                MaintenanceTask(
                    name = "Clean extractor fans (kitchen and bathrooms)",
                    category = Category.MONTHLY.name
                ),
                MaintenanceTask(
                    name = "Run a hot wash in your washing machine (or use cleaning cycle)",
                    category = Category.MONTHLY.name
                ),
                MaintenanceTask(
                    name = "Wipe down radiators",
                    category = Category.MONTHLY.name
                ),
                MaintenanceTask(
                    name = "Check taps & showerheads for limescale",
                    category = Category.MONTHLY.name
                ),
                MaintenanceTask(
                    name = "Test smoke alarms",
                    category = Category.MONTHLY.name
                ),
                MaintenanceTask(
                    name = "Clean dishwasher filter",
                    category = Category.MONTHLY.name
                ),

                // Quarterly Tasks (120 days, 3-6 months)
                MaintenanceTask(
                    name = "Deep clean the oven",
                    category = Category.QUARTERLY.name
                ),
                MaintenanceTask(
                    name = "Vacuum behind big appliances (fridge, washer)",
                    category = Category.QUARTERLY.name
                ),
                MaintenanceTask(
                    name = "Flip or rotate your mattress",
                    category = Category.QUARTERLY.name
                ),
                MaintenanceTask(
                    name = "Reseal grout or apply mold spray",
                    category = Category.QUARTERLY.name
                ),
                MaintenanceTask(
                    name = "Wipe inside window tracks",
                    category = Category.QUARTERLY.name
                ),
                MaintenanceTask(
                    name = "Clean out under the sink",
                    category = Category.QUARTERLY.name
                ),
                MaintenanceTask(
                    name = "Oil garage door spring (every 3 months)",
                    category = Category.QUARTERLY.name,
                    customIntervalDays = 90
                ),
                MaintenanceTask(
                    name = "Change furnace filters (every 3 months)",
                    category = Category.QUARTERLY.name,
                    customIntervalDays = 90
                ),

                // Yearly Tasks (365 days)
                MaintenanceTask(
                    name = "Bleed radiators",
                    category = Category.YEARLY.name
                ),
                MaintenanceTask(
                    name = "Clean gutters (if safe or hire someone)",
                    category = Category.YEARLY.name
                ),
                MaintenanceTask(
                    name = "Shampoo carpets or large rugs",
                    category = Category.YEARLY.name
                ),
                MaintenanceTask(
                    name = "Refresh paint on high-traffic walls",
                    category = Category.YEARLY.name
                ),
                MaintenanceTask(
                    name = "Service your boiler or heating system",
                    category = Category.YEARLY.name
                ),

                // Seasonal Tasks (90 days, every season)
                MaintenanceTask(
                    name = "Check for damp or mold in corners",
                    category = Category.SEASONAL.name
                ),
                MaintenanceTask(
                    name = "Declutter expired products (pantry, beauty, cleaning)",
                    category = Category.SEASONAL.name
                ),
                MaintenanceTask(
                    name = "Deep clean outdoor space",
                    category = Category.SEASONAL.name
                ),
                MaintenanceTask(
                    name = "Check garden drains and pathways",
                    category = Category.SEASONAL.name
                ),
                MaintenanceTask(
                    name = "Wash curtains or steam clean blinds",
                    category = Category.SEASONAL.name
                )
            )

            // Each task has id 0 with autoGenerate, so every row gets a new id instead of
            // replacing another.
            taskDao.insertAll(defaultTasks)
        }
    }
}
