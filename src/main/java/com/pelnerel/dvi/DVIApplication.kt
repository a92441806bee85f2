/*
 * Builds the app-wide Room database exposed as db when the process starts, then creates
 * notification channels.
 */
package com.pelnerel.dvi

import android.app.Application
import androidx.room.Room
import com.pelnerel.dvi.autoUpdate.notifications.NotificationServiceManager
import com.pelnerel.dvi.database.DbManager

class DVIApplication : Application() {

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var db: DbManager

    override fun onCreate() {
        super.onCreate()

        getDBInstance()
        NotificationServiceManager.createChannels(this)
    }

    private fun getDBInstance() {
        // Main-thread queries are allowed, so UI-thread DAO calls won't throw.
        db = Room.databaseBuilder(
            applicationContext, DbManager::class.java, "DVI_Database"
        ).allowMainThreadQueries().build()
        println("Db created")
    }

}
