/*
 * Room's access methods for the local database: inserts that replace on conflict for the lookup
 * lists, reads that feed the spinners, the list of stored push topics and the chat log of each
 * game. All methods are synchronous, so each runs on the calling thread, which the database also
 * allows on the main thread.
 */
package cc.evvonix.leastscoregame.sql;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cc.evvonix.leastscoregame.Models.AutoPlayValue;
import cc.evvonix.leastscoregame.Models.ChatMessageModel;
import cc.evvonix.leastscoregame.Models.Country;
import cc.evvonix.leastscoregame.Models.FirebaseTopics;
import cc.evvonix.leastscoregame.Models.GameStatus;
import cc.evvonix.leastscoregame.Models.GameTransType;
import cc.evvonix.leastscoregame.Models.GameType;
import cc.evvonix.leastscoregame.Models.MaxScoreList;

import java.util.List;

/**
 * The lookup lists are stored again on every start, so a row with a known id is replaced.
 */
@Dao
public interface DataSyncDao {

    /**
     * A list insert runs in one transaction, so if it fails none of the list's rows are stored.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllGameStatus(List<GameStatus> gameStatusList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllGameTransType(List<GameTransType> gameTransTypeList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllGameTypes(List<GameType> gameTypeList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllMaxScore(List<MaxScoreList> maxScoreList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCountryList(List<Country> countryList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllAutoPlayValue(List<AutoPlayValue> autoPlayValueList);

    @Query("SELECT * FROM GameType")
    List<GameType> getAllGameTypes();

    @Query("SELECT * FROM MaxScoreList")
    List<MaxScoreList> getAllMaxScoreList();

    @Query("SELECT * FROM AutoPlayValue")
    List<AutoPlayValue> getAllAutoPlayList();

    /**
     * There is no ORDER BY, so rows come back in whatever order the table returns them.
     */
    @Query("SELECT * FROM Country")
    List<Country> getCountryList();

    /**
     * Returns null when no stored country has the id.
     */
    @Query("SELECT * FROM Country WHERE countryId = :countryId")
    Country getCountryById(int countryId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFirebaseTopic(FirebaseTopics firebaseTopics);

    @Query("SELECT * FROM FirebaseTopics")
    List<FirebaseTopics> getAllFirebaseTopics();

    /**
     * Deletes by topic text; a topic that isn't stored deletes nothing and raises no error.
     */
    @Query("DELETE FROM FirebaseTopics WHERE firebaseTopic = :topic")
    void deleteFirebaseTopicById(String topic);

    /**
     * No conflict strategy is given, so the default ABORT applies. With id left at 0, Room
     * generates a new key, so each call adds a row.
     */
    @Insert
    void insertChat(ChatMessageModel chatMessageModel);

    /**
     * Oldest message first.
     */
    @Query("SELECT * FROM ChatMessageModel WHERE gameId = :gameId ORDER BY timestamp, id")
    List<ChatMessageModel> getAllChatList(String gameId);

    /**
     * Clears the chat of every game.
     */
    @Query("DELETE FROM ChatMessageModel")
    void deleteAllChat();

    /**
     * Unlike !=, IS NOT also removes rows whose gameId is null, and a null argument keeps only
     * those rows.
     */
    @Query("DELETE FROM ChatMessageModel WHERE gameId IS NOT :gameId")
    void deleteAllChatExceptGameId(String gameId);
}
