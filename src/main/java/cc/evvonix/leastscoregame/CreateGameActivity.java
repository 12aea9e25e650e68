/*
 * Lets a host set up a game room, wait for others to join, and then start play. On launch it reads
 * the game type, max score and auto-play choices from the local database on a background thread
 * and fills three spinners with them. Create posts those choices to the server. When the reply
 * arrives, the activity subscribes to a Firebase topic named by the game ID and swaps the form for
 * a room view. Local broadcasts carrying a Game then replace the player list and enable Begin once
 * more than one player is present. Begin, Share, Exit and a confirmed back press all read the
 * shared game field, which the create reply fills first.
 */
package cc.evvonix.leastscoregame;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.DatabaseUtils.AndroidDbDatasource;
import cc.evvonix.leastscoregame.Models.AutoPlayValue;
import cc.evvonix.leastscoregame.Models.CreateGame;
import cc.evvonix.leastscoregame.Models.CustomUserDetails;
import cc.evvonix.leastscoregame.Models.FirebaseTopics;
import cc.evvonix.leastscoregame.Models.Game;
import cc.evvonix.leastscoregame.Models.GameType;
import cc.evvonix.leastscoregame.Models.KeyValuePair;
import cc.evvonix.leastscoregame.Models.MaxScoreList;
import cc.evvonix.leastscoregame.Models.Player;
import cc.evvonix.leastscoregame.RecyclerView.ViewAdapter.PlayerJoinedViewAdapter;
import cc.evvonix.leastscoregame.Retrofit.CallUtils;
import cc.evvonix.leastscoregame.Retrofit.RetrofitClient;
import cc.evvonix.leastscoregame.Retrofit.RetrofitErrorHelper;
import cc.evvonix.leastscoregame.Retrofit.UserService;
import cc.evvonix.leastscoregame.sql.DataSyncDao;
import cc.evvonix.leastscoregame.utils.CommonUtils;
import cc.evvonix.leastscoregame.utils.CustomFirebaseReceiver;
import cc.evvonix.leastscoregame.utils.ResponseFormat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateGameActivity extends AppCompatActivity {

    private Button btnCreate;
    private Spinner gameTypeSpinner;
    private Spinner maxScoreSpinner;
    private Spinner autoPlaySpinner;
    private TextInputEditText playerName;
    /**
     * Null until the server answers a create request. After that it is replaced by each broadcast
     * and by the begin reply, and it is read by Begin, Share, Exit and back handling.
     */
    private Game game;
    private ProgressDialog dialog;
    /**
     * Backs the adapter at first. updatePlayerList swaps in a fresh copy and hands it to the
     * adapter, so this list is never changed in place.
     */
    private LinkedList<Player> playerList = new LinkedList<>();
    private UserService userService;
    private RecyclerView playersRecyclerView;
    private Button btnBegin;
    private List<MaxScoreList> maxScoreList;
    private List<AutoPlayValue> autoPlayList;
    private List<GameType> gameTypeList;
    private AndroidDbDatasource db;
    private DataSyncDao dtsyncDao;
    private TextView msTxt, gameTypeTxt, maxScoreTxt;
    private MaterialButton btnExit, shareRoomNo;
    private View viewGameLayout, createLayout;
    private TextView roomNoTxtView;
    private PlayerJoinedViewAdapter playerJoinedViewAdapter;
    private BroadcastReceiver mMessageReceiver;
    private CustomFirebaseReceiver.OnFirebaseReceiverListener onFirebaseReceiverListener;
    /**
     * Keeps onStart from registering the receiver a second time when the activity restarts. It is
     * never reset, because unregistering happens only in onDestroy.
     */
    private boolean isRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_game);
        btnCreate = findViewById(R.id.btnCreate);
        gameTypeSpinner = findViewById(R.id.gameTypeSpinner);
        maxScoreSpinner = findViewById(R.id.maxScoreSpinner);
        autoPlaySpinner = findViewById(R.id.autoPlaySpinner);
        playerName = findViewById(R.id.playerName);
        viewGameLayout = findViewById(R.id.viewGameLayout);
        createLayout = findViewById(R.id.createLayout);
        shareRoomNo = findViewById(R.id.shareRoomNo);
        roomNoTxtView = findViewById(R.id.roomNo);
        btnBegin = findViewById(R.id.btnBegin);
        gameTypeTxt = findViewById(R.id.gameTypeTxt);
        maxScoreTxt = findViewById(R.id.maxScoreTxt);
        msTxt = findViewById(R.id.msTxt);
        btnExit = findViewById(R.id.btnExit);
        // One service instance serves the create, begin and quit calls.
        userService = RetrofitClient.getClient("https://www.game-host.example/api/", this).create(UserService.class);
        db = AndroidDbDatasource.getDatabase(this);
        dtsyncDao = db.dataSyncDao();
        playersRecyclerView = findViewById(R.id.playersRecyclerView);
        playersRecyclerView.setNestedScrollingEnabled(false);
        playersRecyclerView.setLayoutManager(new LinearLayoutManager(CreateGameActivity.this, LinearLayoutManager.VERTICAL, false));
        playerJoinedViewAdapter = new PlayerJoinedViewAdapter(playerList, CreateGameActivity.this);
        playersRecyclerView.setAdapter(playerJoinedViewAdapter);
        // Begin stays off until a broadcast reports more than one player.
        btnBegin.setEnabled(false);
        // Drops earlier topic subscriptions before createGame subscribes to the new game's topic.
        CommonUtils.unsubscribeFromAllTopics(this);
        CustomUserDetails customUserDetails = CommonUtils.getUserDetailsFromtoken(this);
        // Prefills the name with the nickname from the stored user token. The host can edit it
        // before pressing Create.
        playerName.setText(customUserDetails.getNickName());
        // Runs on the shared thread pool so the three database reads stay off the main thread. The
        // spinners have no items until the task's onPostExecute binds them.
        new buildSpinnerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        gameTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GameType gameType = (GameType) gameTypeSpinner.getSelectedItem();
                // The max score choice is shown only for score games
                if (gameType.getGameTypeId() == Game.GAME_TYPE_SCORE) {
                    msTxt.setVisibility(View.VISIBLE);
                    maxScoreSpinner.setVisibility(View.VISIBLE);
                } else {
                    msTxt.setVisibility(View.GONE);
                    maxScoreSpinner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        btnCreate.setOnClickListener(view -> {
            // Disabled so a second create cannot start while a request is in flight. Both
            // callbacks in createGame turn it back on.
            btnCreate.setEnabled(false);
            CreateGame createGame = new CreateGame();
            // The max score comes from the selected item's name even when its spinner is hidden
            // for non-score types, so a value is sent for every game type.
            createGame.setMaxScore(((MaxScoreList) maxScoreSpinner.getSelectedItem()).getName());
            createGame.setName(playerName.getText().toString());
            GameType gameType = (GameType) gameTypeSpinner.getSelectedItem();
            createGame.setGameType(new KeyValuePair(gameType.getGameTypeId(), gameType.getGameTypeDesc()));
            // The auto-play timeout is sent as the chosen item's id, not its label.
            createGame.setAutoPlayTimeOut(((AutoPlayValue) autoPlaySpinner.getSelectedItem()).getId());
            // Chat rows left from any earlier game are wiped from the local database before the
            // new game is requested.
            dtsyncDao.deleteAllChat();
            createGame(createGame);
        });

        // Begin is enabled only inside the receiver, right after it assigns game, so game is set
        // whenever this runs.
        btnBegin.setOnClickListener(view -> beginGame(game.getGameId()));

        shareRoomNo.setOnClickListener(view -> {
            String userName = CommonUtils.getUserDetailsFromtoken(this).getName();
            // The message gives both a join link and the bare game ID to type as the room name.
            // The button is reachable only in the room view, which is shown after game is set.
            String shareBody = "Click to Join Game with " + userName +  "\n https://game-host.example/web/joinGame.htm?gId=" + game.getGameId() + "\n OR Enter Room Name : " + game.getGameId();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Least Score App");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sendIntent, "Share using:"));
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(CreateGameActivity.this).setTitle("Exit").setCancelable(false).setMessage("Are you sure you want to exit the game?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                            }
                        }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Passes no parent dialog, because this dialog dismisses itself
                                // right away whatever the quit request returns.
                                quitGame(null);
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.show();
            }
        });

        // Receives game updates (e.g. players joining) relayed from Firebase messages
        mMessageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle b = intent.getExtras();
                // The whole Game is replaced by the broadcast copy, so later Share, Begin and quit
                // calls use its values.
                game = (Game) b.getSerializable("firebaseMessage");
                updatePlayerList(game.getPlayers());
                // Begin unlocks at two or more listed players. A later list of one does not
                // disable it again.
                if (game.getPlayers().size() > 1) {
                    btnBegin.setAlpha(1f);
                    btnBegin.setEnabled(true);
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isRegistered) {
            // Only intents with the action MyData, sent through LocalBroadcastManager, reach
            // mMessageReceiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("MyData"));
            isRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Loads the three lists in doInBackground and binds them in onPostExecute, which runs on the
     * main thread where views may be touched.
     */
    private class buildSpinnerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            gameTypeList = dtsyncDao.getAllGameTypes();
            maxScoreList = dtsyncDao.getAllMaxScoreList();
            autoPlayList = dtsyncDao.getAllAutoPlayList();
            System.out.println("autoPlayList===> " + autoPlayList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Each ArrayAdapter shows its items by their toString, in the order the DAO returns
            // them.
            ArrayAdapter arrayGameTypeAdapter = new ArrayAdapter<>(CreateGameActivity.this, android.R.layout.simple_spinner_dropdown_item, gameTypeList);
            gameTypeSpinner.setAdapter(arrayGameTypeAdapter);

            ArrayAdapter maxScoreSpinnerAdapter = new ArrayAdapter<>(CreateGameActivity.this, android.R.layout.simple_spinner_dropdown_item, maxScoreList);
            maxScoreSpinner.setAdapter(maxScoreSpinnerAdapter);

            ArrayAdapter autoPlayAdapter = new ArrayAdapter<>(CreateGameActivity.this, android.R.layout.simple_spinner_dropdown_item, autoPlayList);
            autoPlaySpinner.setAdapter(autoPlayAdapter);
        }
    }

    public void createGame(CreateGame createGame) {
        // A fresh non-cancelable progress dialog is kept in the shared dialog field so the
        // asynchronous callbacks can dismiss it.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait");
        dialog.show();
        Map<String, String> headerMap = new HashMap<>();
        // Sent as the appToken request header with the create request only.
        headerMap.put("appToken", "YOUR_APP_TOKEN");

        // enqueueWithRetry runs the call asynchronously. Both callbacks below re-enable Create.
        CallUtils.enqueueWithRetry(userService.createGame(headerMap, createGame), new Callback<Game>() {
            @Override
            public void onResponse(Call<Game> call, Response<Game> response) {
                btnCreate.setEnabled(true);
                if (response.isSuccessful()) {
                    game = response.body();
                    // The reply's own player list is shown at once, before any join broadcast
                    // arrives.
                    updatePlayerList(game.getPlayers());
                        // The room view appears only after subscribing to the topic named by the
                        // game ID succeeds. The progress dialog stays up until this subscription
                        // finishes.
                        FirebaseMessaging.getInstance().subscribeToTopic(game.getGameId()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // Stores the subscribed topic ID in the local database.
                                    dtsyncDao.insertFirebaseTopic(new FirebaseTopics(game.getGameId()));
                                    createLayout.setVisibility(View.GONE);
                                    viewGameLayout.setVisibility(View.VISIBLE);
                                    shareRoomNo.setText("Game ID - " + game.getGameId());
                                    roomNoTxtView.setText(game.getGameId());
                                    gameTypeTxt.setText(game.getGameTypeString());
                                    // Concatenating with an empty string turns the numeric cut-off
                                    // into text for the view.
                                    maxScoreTxt.setText(game.getCutOffScore() + "");
                                    btnExit.setVisibility(View.VISIBLE);
                                    dialog.dismiss();
                                } else {
                                    // On failure the form stays visible, although game already
                                    // holds the server's reply.
                                    dialog.dismiss();
                                    Toast.makeText(CreateGameActivity.this, "Unable " + task.getException(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                } else {
                    dialog.dismiss();
                    // The helper reports the server error, and game is left unchanged.
                    RetrofitErrorHelper.parseError(CreateGameActivity.this, response);
                }
            }

            @Override
            public void onFailure(Call<Game> call, Throwable t) {
                btnCreate.setEnabled(true);
                dialog.dismiss();
                RetrofitErrorHelper.parseNetworkError(CreateGameActivity.this, t);
            }
        });
    }

    public void beginGame(String gameId) {
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait");
        dialog.show();
        CallUtils.enqueueWithRetry(userService.beginGame(gameId), new Callback<Game>() {
            @Override
            public void onResponse(Call<Game> call, Response<Game> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    // The reply Game goes to PlayActivity, and finish removes this screen so Back
                    // does not return to the lobby.
                    game = response.body();
                    Intent playIntent = new Intent(CreateGameActivity.this, PlayActivity.class);
                    playIntent.putExtra("Game", game);
                    startActivity(playIntent);
                    finish();
                } else {
                    // Unlike createGame, this path also shows the parsed failure reason in a
                    // toast.
                    ResponseFormat responseFormat = RetrofitErrorHelper.parseError(CreateGameActivity.this, response);
                    Toast.makeText(CreateGameActivity.this, responseFormat.getFailedReason(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Game> call, Throwable t) {
                RetrofitErrorHelper.parseNetworkError(CreateGameActivity.this, t);
                dialog.dismiss();
            }
        });
    }

    /**
     * Copies the server list into a new LinkedList rather than keeping the caller's list object.
     * An empty list shows no players.
     */
    private void updatePlayerList(List<Player> playerListFromServer) {
        playerList = new LinkedList<>(playerListFromServer);
        playerJoinedViewAdapter.updatePlayersList(playerList);
    }

    @Override
    public void onBackPressed() {
        // With no game created yet there is nothing to quit on the server, so Back simply
        // finishes.
        if (game != null) {
            androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(CreateGameActivity.this).setTitle("Exit").setCancelable(false).setMessage("Are you sure you don't want to play?")
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Hands this dialog on so quitGame can dismiss it once the server
                            // accepts the quit.
                            quitGame(dialog);
                        }
                    }).create();
            alertDialog.show();
        } else {
            finish();
        }
    }

    public void quitGame(DialogInterface parentDialog) {
        // Quits on the server first. Only a successful reply unsubscribes from the game's topic
        // and closes the screen. Server and network errors leave the activity open and report
        // through the helper.
        CallUtils.enqueueWithRetry(userService.quitGame(game.getGameId()), new Callback<ResponseFormat>() {
            @Override
            public void onResponse(Call<ResponseFormat> call, Response<ResponseFormat> response) {
                if (response.isSuccessful()) {
                    if (parentDialog != null) {
                        parentDialog.dismiss();
                    }
                    // Stops this game's topic messages before the screen closes.
                    CommonUtils.unsubscribeFromTopicByTopicId(CreateGameActivity.this, game.getGameId());
                    finish();
                } else {
                    ResponseFormat responseFormat = RetrofitErrorHelper.parseError(CreateGameActivity.this, response);
                    Toast.makeText(CreateGameActivity.this, responseFormat.getFailedReason(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseFormat> call, Throwable t) {
                RetrofitErrorHelper.parseNetworkError(CreateGameActivity.this, t);
            }
        });
    }
}
