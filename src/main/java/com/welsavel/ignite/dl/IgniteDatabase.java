/*
 * Declares the Room database behind the engine's service layer: four tables, each reached through
 * its own DAO getter, which DatabaseModule exposes for injection after building the database under
 * DATABASE_NAME. Entity fields Room cannot store directly are mapped by Converters.
 */
package com.welsavel.ignite.dl;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.welsavel.ignite.dl.daos.ApplicationDao;
import com.welsavel.ignite.dl.daos.SessionDao;
import com.welsavel.ignite.dl.daos.TaskInfoDao;
import com.welsavel.ignite.dl.daos.ThrottableNotificationDao;
import com.welsavel.ignite.dl.entities.Application;
import com.welsavel.ignite.dl.entities.Converters;
import com.welsavel.ignite.dl.entities.SessionEntity;
import com.welsavel.ignite.dl.entities.TaskInfoEntity;
import com.welsavel.ignite.dl.entities.notification.ThrottableNotification;

/**
 * The engine's service-layer database: the application catalog cache, the partners' tasks and
 * sessions, and the throttled notifications.
 */
@Database(
    entities = {
        Application.class,
        TaskInfoEntity.class,
        SessionEntity.class,
        ThrottableNotification.class
    },
    version = 1,
    exportSchema = false
)
@TypeConverters({Converters.class})
public abstract class IgniteDatabase extends RoomDatabase {
    // Name of the database file on the device; changing it makes Room create a new, empty database
    // instead of reopening the existing one.
    public static final String DATABASE_NAME = "ignite_service_layer.db";

    // Room supplies the bodies of these abstract getters, so every DAO runs its queries against
    // this database instance.
    public abstract ApplicationDao applicationDao();

    public abstract TaskInfoDao taskInfoDao();

    public abstract SessionDao sessionDao();

    public abstract ThrottableNotificationDao throttableNotificationDao();
}
