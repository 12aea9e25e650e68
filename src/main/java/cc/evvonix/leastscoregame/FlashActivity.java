/*
 * Splash screen that shows the app version and downloads the game master data into the local
 * database. Once both that download and a three-second delay have finished, it routes the user
 * onward. The shared count field is raised once by each of the two events, and checkAndFinish acts
 * only when it reaches two, so whichever event finishes last decides when to leave. Logged-in
 * users go to JoinGameActivity for a view link and to MainActivity otherwise; users who are not
 * logged in go to LoginActivity.
 */
package cc.evvonix.leastscoregame;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cc.evvonix.leastscoregame.DatabaseUtils.AndroidDbDatasource;
import cc.evvonix.leastscoregame.Models.GameMaster;
import cc.evvonix.leastscoregame.Retrofit.CallUtils;
import cc.evvonix.leastscoregame.Retrofit.RetrofitClient;
import cc.evvonix.leastscoregame.Retrofit.RetrofitErrorHelper;
import cc.evvonix.leastscoregame.Retrofit.UserService;
import cc.evvonix.leastscoregame.sql.DataSyncDao;
import cc.evvonix.leastscoregame.utils.CommonUtils;
import cc.evvonix.leastscoregame.utils.ResponseFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlashActivity extends AppCompatActivity {
    private TextView versionName;
    private String vName;
    /**
     * Number of finished startup events: the timer and the successful download each raise it once.
     */
    private int count = 0;
    private UserService userService;
    private DataSyncDao dtsyncDao;
    private AndroidDbDatasource db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flash);

        versionName = findViewById(R.id.versionName);
        vName = "2.11";
        versionName.setText("App version: " + vName);

        // Requests go through this service, and downloaded lists are stored through the data-sync
        // DAO below.
        userService = RetrofitClient.getClient("https://www.cardgame.example/api/", this).create(UserService.class);
        db = AndroidDbDatasource.getDatabase(this);
        dtsyncDao = db.dataSyncDao();

        getGameMasterList();
        startTimerForFlash();
    }

    public void startTimerForFlash() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // The timer counts as the first or second event, on the main thread as the
                // download does. If the download is still pending, checkAndFinish does nothing yet.
                runOnUiThread(() -> {
                    count++;
                    checkAndFinish();
                });
                // Cancelling after the single run ends the timer's background thread.
                timer.cancel();
            }
        }, 3000);    //Executing after 3000 milliseconds (3 sec)
    }


    public void getGameMasterList() {
        Map<String, String> body = new HashMap<>();
        body.put("appToken", "YOUR_APP_TOKEN");
        Call<GameMaster> gameMasterCall = userService.getGameMasters(body);
        CallUtils.enqueueWithRetry(gameMasterCall, new Callback<GameMaster>() {
            @Override
            public void onResponse(Call<GameMaster> call, final Response<GameMaster> response) {
                // On success the six master lists are stored first, and only then is the download
                // counted, so the splash waits until the data is saved.
                if (response.isSuccessful()) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            GameMaster gameMaster = response.body();
                            System.out.println("gameMaster==> " + gameMaster);
                            dtsyncDao.insertAllGameStatus(gameMaster.getGameStatusList());
                            dtsyncDao.insertAllGameTransType(gameMaster.getGameTransTypelist());
                            dtsyncDao.insertAllGameTypes(gameMaster.getGameTypeList());
                            dtsyncDao.insertAllMaxScore(gameMaster.getMaxScoreList());
                            dtsyncDao.insertCountryList(gameMaster.getCountryList());
                            dtsyncDao.insertAllAutoPlayValue(gameMaster.getAutoPlayTimeOutList());
                            count++;
                            checkAndFinish();
                        }
                    });


                } else {

                    // A non-success response only shows a toast and is not counted, so the splash
                    // stays open with no retry from this path.
                    ResponseFormat message = RetrofitErrorHelper.parseError(FlashActivity.this, response);
                    Toast.makeText(FlashActivity.this, message.getFailedReason(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GameMaster> call, Throwable t) {
                RetrofitErrorHelper.parseNetworkError(FlashActivity.this, t);
                // A network failure offers a retry popup. Its button starts the whole download
                // again and closes the popup, and only a later success lets the splash continue.
                CommonUtils.showNoInternetConnectionPopup(FlashActivity.this, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getGameMasterList();
                        dialog.dismiss();
                    }
                });

            }
        });

    }

    private void checkAndFinish() {
        // Runs after each event and does nothing until both have happened.
        if (count >= 2) {
            // Login is checked first. A game link is followed only for a logged-in user; otherwise
            // the login screen opens and the link is not passed on.
            if (CommonUtils.isLoggedIn(this)) {
                Intent intent = getIntent();
                String action = intent.getAction();
                // A view intent is treated as a game link. Its query has "gId=" removed to get the
                // room name, so "gId=ab12" becomes "ab12"; a link without a query gives no name.
                if (Intent.ACTION_VIEW.equals(action)) {
                    Uri data = intent.getData();
                    String params = data.getQuery();
                    Intent intentMain = new Intent(this, JoinGameActivity.class);
                    intentMain.putExtra("roomName", params == null ? "" : params.replace("gId=", ""));
                    startActivity(intentMain);
                    FlashActivity.this.finish();
                } else {
                    Intent mainIntent = new Intent(FlashActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    FlashActivity.this.finish();
                }
            } else {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }

        }
    }
}
