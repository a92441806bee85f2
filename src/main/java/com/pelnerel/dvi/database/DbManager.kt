/*
 * Defines the app's Room database: the annotation lists its tables, the abstract getters hand out
 * DAO implementations that Room generates, and the companion object builds and caches one shared
 * instance. Callers go through getRoomDbInstance, which builds the database on first use with the
 * migrations registered and then returns the cached object. setDbInstance writes the same cache,
 * so a caller can swap or clear it. When a stored database has an older schema version, Room runs
 * the matching migrations before any DAO query reaches it.
 */
package com.pelnerel.dvi.database

import android.content.Context
import android.database.Cursor
import android.util.Log

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.pelnerel.dvi.database.dao.DriveDetailsDao
import com.pelnerel.dvi.database.dao.FormDetailsDao
import com.pelnerel.dvi.database.dao.InspectionFormDao
import com.pelnerel.dvi.database.dao.InspectionPagesDao
import com.pelnerel.dvi.database.dao.OptionsDao
import com.pelnerel.dvi.database.dao.QuestionCategoryDao
import com.pelnerel.dvi.database.dao.QuestionsDao
import com.pelnerel.dvi.database.dao.QuestionsStyleDao
import com.pelnerel.dvi.database.dao.VehicleTypeDao
import com.pelnerel.dvi.database.dao.VehiclesDao
import com.pelnerel.dvi.database.dao.assessment.AssessmentDao
import com.pelnerel.dvi.database.dao.assessment.AttachmentsDao
import com.pelnerel.dvi.database.dao.assessment.EventsDao
import com.pelnerel.dvi.database.dao.assessment.TripSessionDao
import com.pelnerel.dvi.database.entity.InspectionForm
import com.pelnerel.dvi.database.entity.InspectionFormDetails
import com.pelnerel.dvi.database.entity.InspectionPages
import com.pelnerel.dvi.database.entity.Options
import com.pelnerel.dvi.database.entity.QuestionCategory
import com.pelnerel.dvi.database.entity.QuestionStyle
import com.pelnerel.dvi.database.entity.Questions
import com.pelnerel.dvi.database.entity.VehicleType
import com.pelnerel.dvi.database.entity.Vehicles
import com.pelnerel.dvi.database.entity.assessment.Assessment
import com.pelnerel.dvi.database.entity.assessment.Attachments
import com.pelnerel.dvi.database.entity.assessment.DriveDetails
import com.pelnerel.dvi.database.entity.assessment.Events
import com.pelnerel.dvi.database.entity.assessment.TripSession

/**
 * Each entity listed here becomes a table in the same file; changing this list or a column without
 * raising the version makes Room refuse to open an existing database whose schema no longer
 * matches.
 */
@Database(entities = [InspectionForm::class, InspectionFormDetails::class,InspectionPages::class,
    Vehicles::class, VehicleType::class,
    Options::class, QuestionCategory::class, QuestionStyle::class, Questions::class, Assessment::class, TripSession::class, Events::class,
    Attachments::class, DriveDetails::class], version = DbManager.version)
abstract class DbManager : RoomDatabase() {

    abstract fun formDetailsDao(): FormDetailsDao

    abstract fun vehicleDao(): VehiclesDao

    abstract fun vehicleTypeDao(): VehicleTypeDao

    abstract fun formDao(): InspectionFormDao

    abstract fun optionDao(): OptionsDao

    abstract fun questionCategoryDao(): QuestionCategoryDao

    abstract fun questionStyleDao(): QuestionsStyleDao

    abstract fun pagesDao(): InspectionPagesDao

    abstract fun questionsDao(): QuestionsDao

    abstract fun assessmentDao(): AssessmentDao

    abstract fun tripSessionDao(): TripSessionDao

    abstract fun eventsDao(): EventsDao

    abstract fun attachmentsDao(): AttachmentsDao

    abstract fun driveDetailsDao(): DriveDetailsDao


    companion object {

        /**
         * This must be a compile-time constant because the annotation reads it. Opening a stored
         * version 1 database at version 2 makes Room run MIGRATION_1_2, and opening fails if no
         * path is registered.
         */
        const val version = 2

        // Adds the comments column to trip_session unless it already exists
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            // Checks first, so rerunning on a table that already has the column changes nothing.
            // Any exception is logged and rethrown, so Room does not open a half-migrated database.
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // Only the cursor's column metadata is used, to learn whether trip_session
                    // already has comments.
                    val c: Cursor = database.query("Select * from trip_session")
                    val ind: Int = c.getColumnIndex("comments")
                    c.close()
                    // getColumnIndex returns -1 for a missing column, and that is the only case
                    // that alters the table.
                    if (ind == -1) {
                        Log.e("Migration ", "From version 1 - 2")
                        // SQLite adds a NOT NULL column only when it has a non-null default, so
                        // existing rows get an empty string as their comments.
                        database.execSQL("ALTER TABLE trip_session ADD COLUMN 'comments' TEXT NOT NULL DEFAULT''");
                    } else {
                        Log.e("DB already updated ", "True")
                    }

                } catch (e: Exception) {
                    Log.e("Migration Exception", "while adding comments column in tripSession")
                    throw e
                }
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    Log.e("Migration ", "From version 2 - 3")

                } catch (e: Exception) {
                    Log.e("Migration Exception", "while adding comments column in tripSession")
                }
            }
        }


        /**
         * Stays null until the first build, or again after setDbInstance(null), so the next
         * getRoomDbInstance call builds a new instance.
         */
        private var dbInstance: DbManager? = null
        fun getDbInstance(): DbManager? {
            return dbInstance
        }

        fun setDbInstance(dbInstance: DbManager?) {
            this.dbInstance = dbInstance
        }

        /**
         * The first call creates the DVI_Database file; later calls return the cached object and
         * ignore mContext. allowMainThreadQueries turns off Room's check that throws when a query
         * runs on the main thread, so these synchronous DAO methods work from UI code.
         */
        fun getRoomDbInstance(mContext: Context): DbManager? {
            if (getDbInstance() == null) {
                setDbInstance(Room.databaseBuilder(mContext, DbManager::class.java, "DVI_Database")
                    .allowMainThreadQueries()
                    .addMigrations(MIGRATION_1_2,MIGRATION_2_3)
                    .build())
            }
            return getDbInstance()
        }
    }
}
