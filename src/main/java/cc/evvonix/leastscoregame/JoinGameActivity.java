/*
 * Lets a player join an existing game room by its id, then waits in a lobby until the game starts
 * and hands over to PlayActivity. Joining calls the server's joinGame, then subscribes the device
 * to a messaging topic named after the game id, records that topic in the local database, swaps
 * the entry layout for the lobby layout and registers a local broadcast receiver. Later game
 * updates arrive as broadcasts carrying a serialized Game, which either refresh the player list
 * or, once the game has started, open PlayActivity. The shared game field is set by every response
 * and broadcast and is read by the share, begin and quit actions, so those need a join to have set
 * it first.
 */
package cc.evvonix.leastscoregame;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.DatabaseUtils.AndroidDbDatasource;
import cc.evvonix.leastscoregame.Models.FirebaseTopics;
import cc.evvonix.leastscoregame.Models.Game;
import cc.evvonix.leastscoregame.Models.Player;
import cc.evvonix.leastscoregame.RecyclerView.ViewAdapter.PlayerJoinedViewAdapter;
import cc.evvonix.leastscoregame.Retrofit.CallUtils;
import cc.evvonix.leastscoregame.Retrofit.RetrofitClient;
import cc.evvonix.leastscoregame.Retrofit.RetrofitErrorHelper;
import cc.evvonix.leastscoregame.Retrofit.UserService;
import cc.evvonix.leastscoregame.sql.DataSyncDao;
import cc.evvonix.leastscoregame.utils.CommonUtils;
import cc.evvonix.leastscoregame.utils.ResponseFormat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinGameActivity extends AppCompatActivity {
    private EditText roomName;
    private View createLayout,viewGameLayout;
    private AndroidDbDatasource db;
    private DataSyncDao dtsyncDao;
    private Game game;
    private TextView roomNoTxtView;
    private PlayerJoinedViewAdapter playerJoinedViewAdapter;
    /**
     * Never edited in place: updatePlayerList swaps in a new list and hands it to the adapter.
     */
    private LinkedList<Player> playerList = new LinkedList<>();

    private RecyclerView playersRecyclerView;
    private TextView gameTypeTxt,maxScoreTxt;
    private Button btnJoinGame,btnBegin,btnExit;
    private MaterialButton shareRoomNo;
    private ProgressDialog dialog;
    private UserService userService;
    /**
     * Set once the receiver is registered, so a repeated join does not register it twice and
     * onDestroy only unregisters what was registered.
     */
    private boolean isRegistered=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_game);
        createLayout = findViewById(R.id.createLayout);
        viewGameLayout = findViewById(R.id.viewGameLayout);
        roomName=findViewById(R.id.roomName);
        btnJoinGame=findViewById(R.id.btnJoinGame);
        roomNoTxtView = findViewById(R.id.roomNo);
        gameTypeTxt = findViewById(R.id.gameTypeTxt);
        maxScoreTxt = findViewById(R.id.maxScoreTxt);
        shareRoomNo = findViewById(R.id.shareRoomNo);
        btnBegin = findViewById(R.id.btnBegin);
        btnExit = findViewById(R.id.btnExit);
        // Every server call on this screen (join, begin, quit) goes through this service, which is
        // built from the client given the activity context.
        userService= RetrofitClient.getClient("https://www.cardgame.example/api/",this).create(UserService.class);
        playersRecyclerView = findViewById(R.id.playersRecyclerView);
        playersRecyclerView.setLayoutManager(new LinearLayoutManager(JoinGameActivity.this, LinearLayoutManager.VERTICAL, false));
        playersRecyclerView.setNestedScrollingEnabled(false);
        playerJoinedViewAdapter = new PlayerJoinedViewAdapter(playerList,this);
        playersRecyclerView.setAdapter(playerJoinedViewAdapter);
         db= AndroidDbDatasource.getDatabase(this);
         dtsyncDao = db.dataSyncDao();
        // The optional "roomName" extra only prefills the room field; joining still waits for the
        // button press.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            String roomIdName = bundle.getString("roomName");
            roomName.setText(roomIdName);

        }
        shareRoomNo.setOnClickListener(v->{
            // The shared text carries both a link and the raw game id, so a recipient can follow
            // the link or type the id; it reads game, so it only works after a join has set it.
            String shareBody = "Click to Join Game with "+ CommonUtils.getUserDetailsFromtoken(JoinGameActivity.this).getName()+"\n https://cardgame.example/web/joinGame.htm?gId="+game.getGameId()+"\n OR Enter Room Name : "+game.getGameId();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Least Score App");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share using:"));
        });
        btnJoinGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(roomName.getText().toString())){
                    roomName.setError("Enter game room no");
                    roomName.requestFocus();
                }else {
                    // This DAO call is keyed by the entered room id and runs before the join
                    // request is sent.
                    dtsyncDao.deleteAllChatExceptGameId(roomName.getText().toString());
                    joinGame(roomName.getText().toString());
                    // Disabled while the request is outstanding so repeated taps send no duplicate
                    // joins; both onResponse and onFailure enable it again.
                    btnJoinGame.setEnabled(false);
                }
            }
        });

        btnBegin.setOnClickListener(v->{
            // Uses the id of the game held from the last response or broadcast.
            beginGame(game.getGameId());
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(JoinGameActivity.this)
                        .setTitle("Exit")
                        .setCancelable(false)
                        .setMessage("Are you sure you want to exit the game?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Passes null because this dialog closes itself right after; the
                                // back-press path passes its dialog so quitGame can close it on
                                // success.
                                quitGame(null);
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
        // Created here but only registered after a successful join and topic subscription, so
        // broadcasts sent before then are not received.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Get extra data included in the Intent
                game = (Game) intent.getExtras().getSerializable("firebaseMessage");
                // The broadcast's Game replaces the field. Begin is shown only on the device whose
                // stored user id equals the game's current player id, so it can move between
                // players as updates arrive.
                btnBegin.setVisibility(game.getCurrentPlayer()
                        .getId() == CommonUtils.getUserIdFromSharedPreferences(JoinGameActivity.this)?View.VISIBLE:View.GONE);
                // A started game opens PlayActivity and finishes this screen, so back does not
                // return to the lobby.
                if(game.isGameStarted()) {
                    Intent i = new Intent(JoinGameActivity.this, PlayActivity.class);
                    i.putExtra("Game", game);
                    startActivity(i);
                    finish();
                }else {
                    updatePlayerList(game.getPlayers());
                }
            }
        };

    }

    /**
     * Shows a modal progress dialog, sends the join with retry, then subscribes to the game's
     * topic before showing the lobby; every exit path dismisses the dialog.
     */
    public void joinGame(String gameId) {
        dialog=new ProgressDialog(JoinGameActivity.this);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait");
        dialog.show();

        Map<String,String> map = new HashMap<>();
        // This map goes in the request alongside the game id.
        map.put("appToken","YOUR_APP_TOKEN");
               CallUtils.enqueueWithRetry(userService.joinGame(gameId,map), new Callback<Game>() {
                   @Override
                   public void onResponse(Call<Game> call, Response<Game> response) {
                       // Re-enabled on any HTTP response, successful or not.
                       btnJoinGame.setEnabled(true);
                       if (response.isSuccessful()) {
                           game = response.body();
                                   // The lobby is only shown after the topic subscription
                                   // completes. If it fails, game keeps the server's reply but the
                                   // entry layout stays and the task's exception is shown in a
                                   // toast.
                                   FirebaseMessaging.getInstance().subscribeToTopic(gameId)
                                           .addOnCompleteListener(new OnCompleteListener<Void>() {
                                               @Override
                                               public void onComplete(Task<Void> task) {
                                                   System.out.println("gameId===> completed " );
                                                   if (task.isSuccessful()) {

                                                       // Stores the subscribed topic in the local database
                                                       // under the game's id.
                                                       dtsyncDao.insertFirebaseTopic(new FirebaseTopics(game.getGameId()));

                                                       createLayout.setVisibility(View.GONE);
                                                       viewGameLayout.setVisibility(View.VISIBLE);
                                                       roomNoTxtView.setText(game.getGameId());
                                                       gameTypeTxt.setText(game.getGameTypeString());
                                                       // Concatenation turns the cut-off score into text
                                                       // for setText.
                                                       maxScoreTxt.setText(game.getCutOffScore()+"");
                                                       shareRoomNo.setText("Game ID- "+gameId);
                                                       // Same rule as in the receiver: only the current
                                                       // player sees Begin.
                                                       btnBegin.setVisibility(game.getCurrentPlayer()
                                                               .getId() == CommonUtils.getUserIdFromSharedPreferences(JoinGameActivity.this)?View.VISIBLE:View.GONE);
                                                       btnExit.setVisibility(View.VISIBLE);
                                                       updatePlayerList(game.getPlayers());
                                                       dialog.dismiss();

                                                       // Registered after the lobby is filled, so later
                                                       // broadcasts update a screen that is already
                                                       // showing.
                                                       registerFirebaseListener();
                                                       // Joining a game that is already running skips the
                                                       // lobby and goes straight to PlayActivity.
                                                       if (game.isGameStarted()) {
                                                           System.out.println("Game has already started");
                                                           Intent i = new Intent(JoinGameActivity.this, PlayActivity.class);
                                                           i.putExtra("Game", game);
                                                           startActivity(i);
                                                           finish();
                                                       }
                                                   } else {
                                                       dialog.dismiss();
                                                       Toast.makeText(JoinGameActivity.this, "Unable " + task.getException(), Toast.LENGTH_LONG).show();
                                                   }
                                               }
                                           });

                       }else{
                              dialog.dismiss();
                           // A non-2xx reply leaves the entry layout in place and hands the
                           // response to the error helper.
                           RetrofitErrorHelper.parseError(JoinGameActivity.this, response);
                       }

                   }

                   @Override
                   public void onFailure(Call<Game> call, Throwable t) {
                       btnJoinGame.setEnabled(true);
                       RetrofitErrorHelper.parseNetworkError(JoinGameActivity.this, t);
                       dialog.dismiss();

                   }
               });

    }
    /**
     * The receiver only sees intents with action "MyData" sent through LocalBroadcastManager
     * inside this app.
     */
    private void registerFirebaseListener(){
        if(!isRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                    new IntentFilter("MyData"));
            isRegistered=true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when registerFirebaseListener ran, matching the single registration.
        if(isRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }
    }
    private BroadcastReceiver mMessageReceiver ;

    private void updatePlayerList(List<Player> list) {
        // Copies the incoming list into a fresh LinkedList and gives it to the adapter. For
        // example, a broadcast listing three players leaves the adapter with exactly those three
        // and drops the previous list.
        playerList = new LinkedList<>(list);
        playerJoinedViewAdapter.updatePlayersList(playerList);
    }

    //to override default back button and show custom dialog.
    @Override
    public void onBackPressed() {
        // Before any join, game is null and back simply closes the screen; after a join it asks
        // first and quits on the server.
        if(game!=null) {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle("Exit")
                    .setCancelable(false)
                    .setMessage("Are you sure you don't want to play?")
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();

                        }
                    })
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The dialog is passed so quitGame can dismiss it once the server
                            // accepts the quit.
                            quitGame(dialog);
                        }
                    })
                    .create()
                    .show();
        }else{
            finish();
        }
    }

    /**
     * Asks the server to start the game; on success it opens PlayActivity with the Game returned
     * and finishes this screen.
     */
    public void beginGame(String gameId) {
        dialog=new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait");
        dialog.show();
        CallUtils.enqueueWithRetry(userService.beginGame(gameId), new Callback<Game>() {
            @Override
            public void onResponse(Call<Game> call, Response<Game> response) {
                dialog.dismiss();
                if (response.isSuccessful()) {
                    game=response.body();

                           Intent i = new Intent(JoinGameActivity.this, PlayActivity.class);
                            i.putExtra("Game",game);
                            startActivity(i);
                            finish();

                } else {
                    // On a non-2xx reply the screen stays open and the parsed failure reason is
                    // shown.
                    ResponseFormat errorResponse = RetrofitErrorHelper.parseError(JoinGameActivity.this,response);
                    Toast.makeText(JoinGameActivity.this, errorResponse.getFailedReason(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Game> call, Throwable t) {
                RetrofitErrorHelper.parseNetworkError(JoinGameActivity.this, t);
                dialog.dismiss();

            }
        });
    }

    /**
     * Only a successful reply dismisses the given dialog, unsubscribes from the game's topic and
     * finishes; an error reply or network failure leaves the activity open.
     */
    public void quitGame(DialogInterface dialog) {
        CallUtils.enqueueWithRetry(userService.quitGame(game.getGameId()), new Callback<ResponseFormat>() {
            @Override
            public void onResponse(Call<ResponseFormat> call, Response<ResponseFormat> response) {
                if (response.isSuccessful()) {
                    if (dialog != null)
                        dialog.dismiss();
                    // Unsubscribes from the topic named after the game id, the one joinGame
                    // subscribed to, so this device stops receiving that game's broadcasts.
                    CommonUtils.unsubscribeFromTopicByTopicId(JoinGameActivity.this,game.getGameId());
                    finish();
                } else {
                    ResponseFormat errorResponse = RetrofitErrorHelper.parseError(JoinGameActivity.this,response);
                    Toast.makeText(JoinGameActivity.this, errorResponse.getFailedReason(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseFormat> call, Throwable t) {
                RetrofitErrorHelper.parseNetworkError(JoinGameActivity.this, t);
            }
        });
    }



}
