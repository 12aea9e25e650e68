/*
 * Provides the single Room database that holds the lookup lists, the stored push topics and the
 * chat messages, and hands out its one DAO. Callers go through getDatabase, which builds the
 * database file on first use and reuses it while the application context stays the same. The DAO
 * methods then run synchronously on whichever thread calls them.
 */
package cc.evvonix.leastscoregame.DatabaseUtils;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import cc.evvonix.leastscoregame.Models.AutoPlayValue;
import cc.evvonix.leastscoregame.Models.ChatMessageModel;
import cc.evvonix.leastscoregame.Models.Country;
import cc.evvonix.leastscoregame.Models.FirebaseTopics;
import cc.evvonix.leastscoregame.Models.GameStatus;
import cc.evvonix.leastscoregame.Models.GameTransType;
import cc.evvonix.leastscoregame.Models.GameType;
import cc.evvonix.leastscoregame.Models.MaxScoreList;
import cc.evvonix.leastscoregame.sql.DataSyncDao;

/**
 * The app's local database. Screens query it on the main thread as well, so that is allowed.
 */
@Database(entities = {GameType.class, GameStatus.class, GameTransType.class, MaxScoreList.class,
        AutoPlayValue.class, Country.class, FirebaseTopics.class, ChatMessageModel.class},
        version = 1, exportSchema = false)
public abstract class AndroidDbDatasource extends RoomDatabase {

    // Shared by every caller, and replaced only when getDatabase is given a different application
    // context.
    private static AndroidDbDatasource instance;
    private static Context instanceContext;

    public abstract DataSyncDao dataSyncDao();

    /**
     * One instance per application; a new application (as each Robolectric test has) gets its own.
     */
    public static synchronized AndroidDbDatasource getDatabase(Context context) {
        Context appContext = context.getApplicationContext();
        // The check compares objects, not values, so calls from any activity of the same app reuse
        // the instance, while a fresh application builds a new one over the same file name.
        if (instance == null || instanceContext != appContext) {
            instance = Room.databaseBuilder(appContext, AndroidDbDatasource.class, "leastscore.db")
                    .allowMainThreadQueries().build();
            instanceContext = appContext;
        }
        return instance;
    }
}
