/*
 * Runs the in-game screen of a multiplayer card game. It reads a serialized Game from the
 * launching intent and fills three RecyclerViews: the local user's hand, the open table cards and
 * a per-player move history. The user picks one card from the table or the closed deck and
 * discards one from the hand, and doMove sends that choice to the server. Game updates arrive as
 * "MyData" local broadcasts carrying a Game, either from push messages or from getGameInfo, which
 * a 15-second Timer calls while it is not the local user's turn. The receiver then either rebuilds
 * every adapter (initializeGameData) or patches the existing ones (setJsonGameData). On the local
 * user's turn a CountDownTimer counts down and requests an auto move when it expires, and finished
 * or closed games open DeclareGameActivity with request code 101.
 */
package cc.evvonix.leastscoregame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.Models.Card;
import cc.evvonix.leastscoregame.Models.Game;
import cc.evvonix.leastscoregame.Models.Player;
import cc.evvonix.leastscoregame.RecyclerView.ViewAdapter.HistoryMovesAdapter;
import cc.evvonix.leastscoregame.RecyclerView.ViewAdapter.PlayerCardsAdapter;
import cc.evvonix.leastscoregame.RecyclerView.ViewAdapter.TableCardsAdapter;
import cc.evvonix.leastscoregame.Retrofit.CallUtils;
import cc.evvonix.leastscoregame.Retrofit.RetrofitClient;
import cc.evvonix.leastscoregame.Retrofit.RetrofitErrorHelper;
import cc.evvonix.leastscoregame.Retrofit.UserService;
import cc.evvonix.leastscoregame.utils.CommonUtils;
import cc.evvonix.leastscoregame.utils.OverlapDecoration;
import cc.evvonix.leastscoregame.utils.RecyclerItemAnimator;
import cc.evvonix.leastscoregame.utils.RecyclerTableAnimator;
import cc.evvonix.leastscoregame.utils.ResponseFormat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayActivity extends AppCompatActivity {
    private UserService userService;
    private RecyclerView historyRecyclerview;
    private TableCardsAdapter tableRcAdapter;
    private PlayerCardsAdapter playerCardsAdapter;
    private HistoryMovesAdapter historyCardsAdapter;
    private Game game;
    private Button playGame;
    private LocalBroadcastManager broadcaster;
    private RecyclerView tableRecylerView;
    private RecyclerView recyclerView;
    private CardView llBottomSheet;
    private BottomSheetBehavior bottomSheetBehavior;
    private ImageButton btnBoot;
    private ImageButton btnExpand;
    private RecyclerTableAnimator recyclerTableAnimator;
    /**
     * Both lists are replaced with the game's lists on every update, never edited in place here;
     * getNonDuplicateCard checks new cards against playerCards.
     */
    private ArrayList<Card> playerCards = new ArrayList<>();
    private ArrayList<Card> tableCards = new ArrayList<>();
    private ImageView deckCard;
    private Button declare;
    private AlertDialog finishalert;
    /**
     * True while the closed-deck card is raised. A deckCard click toggles it, the flip animation
     * after a deck pick clears it, and the playGame check accepts it in place of a selected table
     * card.
     */
    public Boolean deckSelected = false;
    private MediaPlayer playSound;
    private MediaPlayer errorSound1;
    private MediaPlayer errorSound2;

    private Card pickedCard;
    private Vibrator vibrator;
    private TextView movesText;
    private TextView deckTxt;
    private TextView playingUserName;
    /**
     * Visible only on the local user's turn; the refresh timer polls the server only while this
     * view is not visible.
     */
    public View playingView;
    private TextView typeText;
    private TextView deckTextTopRound;
    /**
     * Counter that getNonDuplicateCard increments once per call; retries inside one call reuse the
     * same value.
     */
    private int id = 0;
    private LinkedList<Player> players;
    private MaterialButton btnHelp;
    private MaterialButton btnQuit;
    private ChatHeadService chatHeadService;
    private boolean bound;
    /**
     * Static and assigned only in onCreate when overlay permission is granted; onResume and
     * onDestroy reuse it to start, bind and stop the chat head service.
     */
    public static Intent mainIntent;
    private String roomNo;
    public static PlayActivity playActivityInstance;
    private int dummyUserId = 1;
    /**
     * Keeps onStart from registering the receiver a second time when the activity is restarted;
     * onDestroy does the matching unregister.
     */
    private boolean isRegistered = false;
    /**
     * Auto-play timeout in seconds from the game; -1 means no countdown is started.
     */
    private int autoPlaySec;
    private CountDownTimer countDownTimer;
    private Animation moveUp;
    private Animation moveDown;
    private Timer refreshTimer;
    /**
     * Set by playMove when no table card was selected. setJsonGameData reads it to configure the
     * card animators and resets it after a non-final update.
     */
    private Boolean hasPickedFromDeck = false;
    /**
     * True between the local user's move and the next update, so only that update animates the
     * user's own card movement.
     */
    private Boolean wasLastPlayer = false;
    /**
     * Set when DeclareGameActivity is launched and cleared when it returns with request code 101.
     * It decides whether a broadcast rebuilds the screen or patches it.
     */
    private boolean isDeclareActivityOpen = false;
    /**
     * Flipped by each btnBoot click; while true, dragging the sheet past halfway snaps it to fully
     * expanded.
     */
    private boolean isBootPlayerOpen = false;
    private Dialog declareDialog;
    private RecyclerItemAnimator playerRecylerAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playActivityInstance = this;
        setContentView(R.layout.activity_play);
        playGame = findViewById(R.id.playGame);
        tableRecylerView = findViewById(R.id.deckRecylerView);
        llBottomSheet = findViewById(R.id.bottom_sheet);
        recyclerView = findViewById(R.id.recyclerview);
        historyRecyclerview = findViewById(R.id.historyRecyclerview);
        deckCard = findViewById(R.id.deckCard);
        playingUserName = findViewById(R.id.playingUserName);
        playingView = findViewById(R.id.playingView);
        declare = findViewById(R.id.declare);
        typeText = findViewById(R.id.typeText);
        deckTxt = findViewById(R.id.deckTxt);
        deckTextTopRound = findViewById(R.id.deckTextTopRound);
        movesText = findViewById(R.id.movesText);
        btnHelp = findViewById(R.id.btnHelp);
        btnBoot = findViewById(R.id.btnBoot);
        btnQuit = findViewById(R.id.btnQuit);
        btnExpand = findViewById(R.id.btnExpand);
        llBottomSheet.setBackgroundResource(android.R.color.transparent);
        btnExpand.setVisibility(View.VISIBLE);

        // The launching intent must carry extras with a serialized Game under "Game"; without
        // extras b is null and the next line throws.
        Bundle b = getIntent().getExtras();
        game = (Game) b.getSerializable("Game");
        Player player = game.getPlayerForUserId(PlayActivity.this);
        System.out.println("gameId==> " + game.getGameId() + " playerName===> " + player.getName());

        // The chat head service is started and bound only with overlay permission, so mainIntent
        // is assigned only on this path.
        if (Settings.canDrawOverlays(PlayActivity.this)) {
            mainIntent = new Intent(PlayActivity.this, ChatHeadService.class);
            mainIntent.putExtra("gameId", game.getGameId());
            mainIntent.putExtra("playerName", player.getName());
            startService(mainIntent);
            bindService(mainIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
        playSound = MediaPlayer.create(PlayActivity.this, R.raw.play);
        errorSound1 = MediaPlayer.create(PlayActivity.this, R.raw.error_a);
        errorSound2 = MediaPlayer.create(PlayActivity.this, R.raw.error_b);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        broadcaster = LocalBroadcastManager.getInstance(PlayActivity.this);
        historyRecyclerview.setLayoutManager(new LinearLayoutManager(PlayActivity.this, RecyclerView.VERTICAL, false));
        historyRecyclerview.setFocusable(false);
        historyRecyclerview.setNestedScrollingEnabled(true);
        tableRecylerView.setHasFixedSize(false);
        // The table animator gets deckCard, and the hand animator gets both the table list and
        // deckCard, as the views their animations refer to; both lists share the overlapping card
        // decoration.
        recyclerTableAnimator = new RecyclerTableAnimator(this, deckCard);
        tableRecylerView.setItemAnimator(recyclerTableAnimator);
        tableRecylerView.addItemDecoration(new OverlapDecoration(this));
        tableRecylerView.setLayoutManager(new LinearLayoutManager(PlayActivity.this, RecyclerView.HORIZONTAL, false));
        tableRecylerView.setFocusable(false);
        tableRecylerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        playerRecylerAnimator = new RecyclerItemAnimator(PlayActivity.this, tableRecylerView, deckCard);
        recyclerView.setItemAnimator(playerRecylerAnimator);
        recyclerView.addItemDecoration(new OverlapDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(PlayActivity.this, RecyclerView.HORIZONTAL, false));
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);
        // Every network call in this activity (moves, polling, boot, auto move) goes through this
        // one Retrofit service.
        userService = RetrofitClient.getClient("https://www.game-server.example/api/", this).create(UserService.class);
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        // A non-hideable sheet cannot be swiped off screen, so the history and boot controls stay
        // reachable.
        bottomSheetBehavior.setHideable(false);
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpLayout();
            }
        });
        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(PlayActivity.this)
                        .setTitle("Quit")
                        .setCancelable(false)
                        .setMessage("Are you sure you want to quit the game?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Quitting reuses the boot request with the local user's own id,
                                // unsubscribes from the game's topic, then clears the task and
                                // opens MainActivity. The boot request is asynchronous, so its
                                // callback may run after finish.
                                bootPlayerFromGame(game.getGameId(), CommonUtils.getUserIdFromSharedPreferences(PlayActivity.this));
                                CommonUtils.unsubscribeFromTopicByTopicId(PlayActivity.this, game.getGameId());
                                dialog.dismiss();
                                Intent i = new Intent(PlayActivity.this, MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                finish();
                            }
                        })
                        .create()
                        .show();
            }
        });
        btnExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between expanded and half-expanded. The sheet callback sets the arrow
                // icon too, so a drag and this button show the same icon for the same state.
                int state = bottomSheetBehavior.getState();
                if (state == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
                    btnExpand.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_arrow, getTheme()));
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    btnExpand.setImageDrawable(getResources().getDrawable(R.drawable.ic_down, getTheme()));
                }
            }
        });
        // The boot button is shown only to the game owner; the receiver repeats this check on
        // every update.
        btnBoot.setVisibility(game.getGameOwnerId() != CommonUtils.getUserIdFromSharedPreferences(PlayActivity.this) ? View.GONE : View.VISIBLE);
        initializeGameData();
        moveUp = AnimationUtils.loadAnimation(PlayActivity.this, R.anim.moveup);
        moveDown = AnimationUtils.loadAnimation(PlayActivity.this, R.anim.move_down);
        bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.peek_height));
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The collapsed state is turned straight into half-expanded, so the sheet only
                // rests half or fully expanded.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
                } else if (newState == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    btnExpand.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_arrow, getTheme()));
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    btnExpand.setImageDrawable(getResources().getDrawable(R.drawable.ic_down, getTheme()));
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset rises toward 1 as the sheet opens. While the boot list is open, a
                // drag past the midpoint forces full expansion.
                if (slideOffset > .5) {
                    if (isBootPlayerOpen) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            }
        });
        btnBoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the sheet and the boot-player view together; isBootPlayerOpen records
                // the view toggle for onSlide.
                int state = bottomSheetBehavior.getState();
                if (state == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
                historyCardsAdapter.showBootPlayer();
                isBootPlayerOpen = !isBootPlayerOpen;
            }
        });
        declare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(PlayActivity.this)
                        .setTitle("Declare")
                        .setCancelable(false)
                        .setMessage("Are you sure you want to Declare?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling first keeps the countdown from sending an auto move
                                // after the declaration. The move is sent with "D" as the card id
                                // and "0" as the pick, and doMove skips selection clearing for
                                // "D".
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                doMove(game.getGameId(), "D", "0", declare);
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });
        playGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a hand card must be selected first, then either a table
                // card or the raised deck.
                if (playerCardsAdapter.getSelectedItems().isEmpty()) {
                    CommonUtils.showErrorToast("Please select a card to discard", PlayActivity.this);
                } else if (tableRcAdapter.getSelectedItems().isEmpty() && deckSelected == false) {
                    CommonUtils.showErrorToast("Please select a card to Add", PlayActivity.this);
                } else {
                    playMove();
                }
            }
        });

        deckCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A table selection blocks raising the deck, so one move picks from only one
                // source; otherwise each click alternates the moveUp and moveDown animations.
                if (!tableRcAdapter.getSelectedItems().isEmpty()) {
                    CommonUtils.showErrorToast("Only 1 card can be picked from closed deck or table", PlayActivity.this);
                } else {
                    if (deckSelected == true) {
                        deckCard.startAnimation(moveDown);
                        deckSelected = false;
                    } else {
                        deckCard.startAnimation(moveUp);
                        deckSelected = true;
                    }
                }
            }
        });

        // Register observer from firebase
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast replaces the whole game object that the other methods read.
                game = (Game) intent.getExtras().getSerializable("firebaseMessage");
                btnBoot.setVisibility(game.getGameOwnerId() == CommonUtils.getUserIdFromSharedPreferences(PlayActivity.this) ? View.VISIBLE : View.GONE);

                // Waiting for game to start
                if (!game.isGameStarted()) {
                    // Returning here skips resetTimerToRefresh, so the earlier polling schedule
                    // keeps running until the game starts.
                    return;
                }
                // initialize the game data fully
                if (isDeclareActivityOpen) {
                    // While the declare screen is open, "Closed" shows the exit dialog. Any status
                    // other than GameFinished rebuilds every adapter, and a GameFinished update is
                    // ignored, so the declare screen is not launched twice.
                    if (game.getGameStatus().equals("Closed")) {
                        showFinishDialog();
                    } else if (!game.getGameStatus().equals("GameFinished")) {
                        initializeGameData();
                    }
                } else {
                    // set the json game data for faster operation
                    setJsonGameData();
                }
                // Every accepted update restarts the 15-second period, so a poll happens only
                // after 15 seconds without an update.
                resetTimerToRefresh();
            }
        };
        // Poll the server for game updates every 15 seconds
        resetTimerToRefresh();
    }

    /**
     * Replaces all three adapters with new ones built from game; it runs at creation and for
     * updates that arrive while the declare screen is open. game.getCurrentPlayer must not be
     * null, because its id drives the turn check.
     */
    private void initializeGameData() {
        Player player = game.getPlayerForUserId(PlayActivity.this);
        Player currentPlayer = game.getCurrentPlayer();
        tableCards = game.getOpenCardsList();
        tableRcAdapter = new TableCardsAdapter(tableCards, PlayActivity.this);
        tableRecylerView.setAdapter(tableRcAdapter);

        playerCards = player.getCardList();
        playerCardsAdapter = new PlayerCardsAdapter(playerCards, PlayActivity.this);
        recyclerView.setAdapter(playerCardsAdapter);
        typeText.setText(game.getGameTypeString());
        movesText.setText("" + game.getMoveNo());
        deckTxt.setText(String.format("Deck(%d)", game.getDeckCount()));
        deckTextTopRound.setText(game.getNoOfDecks());

        historyCardsAdapter = new HistoryMovesAdapter(game, PlayActivity.this, false);
        historyRecyclerview.setAdapter(historyCardsAdapter);
        playingUserName.setText(String.format("%s(%s)", player.getName(), player.getScore()));
        int currentPlayerId = currentPlayer.getId();
        historyCardsAdapter.notifyNextPlayer(currentPlayerId);
        // On the local user's turn the controls are shown and a countdown starts. For example,
        // autoPlaySec 30 gives 30000 ms with one-second ticks, and 12400 ms left shows "Move(12)"
        // because the division truncates.
        if (currentPlayerId == CommonUtils.getUserIdFromSharedPreferences(PlayActivity.this)) {
            playingView.setVisibility(View.VISIBLE);
            autoPlaySec = game.getAutoPlayTimeOut();
            if (autoPlaySec != -1) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(autoPlaySec), 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick re-enables the button that playMove and doMove disable, so a
                        // failed move can be retried before the timeout.
                        playGame.setEnabled(true);
                        playGame.setAlpha(1);
                        long seconds = millisUntilFinished / 1000;
                        playGame.setText("Move" + "(" + seconds + ")");
                    }

                    @Override
                    public void onFinish() {
                        // On expiry the button is dimmed and disabled and the server is asked to
                        // move. The response body is not applied here; the screen changes only
                        // with the next update.
                        playGame.setEnabled(false);
                        playGame.setAlpha(0.5f);
                        // Call auto play move
                        autoPlayMove(game.getGameId());

                    }
                }.start();
            }
        } else {
            playingView.setVisibility(View.GONE);
        }
        // With three players or fewer the sheet opens fully; with more it opens half-way at a 0.3
        // ratio.
        if (game.getPlayers().size() <= 3) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheetBehavior.setHalfExpandedRatio(0.3f);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        }
        // For GameFinished, showDeal is true only when the game's current player is the local
        // user; for Closed it is always false.
        if (game.getGameStatus().equals("GameFinished")) {
            // Display game declared dialog with won or lost depending on current player or some one else
            gameDeclaredDialog(currentPlayerId == CommonUtils.getUserIdFromSharedPreferences(PlayActivity.this));
        } else if (game.getGameStatus().equals("Closed")) {
            // Display game declared dialog with won or lost depending on current player or some one else
            gameDeclaredDialog(false);
        }
    }

    /**
     * Patches the existing adapters in place instead of recreating them, so item animators can
     * animate the change. It also vibrates for 400 ms and plays a sound when the turn passes to
     * the local user, and vibrates for 30 ms otherwise.
     */
    private void setJsonGameData() {
        Player player = game.getPlayerForUserId(PlayActivity.this);
        Player currentPlayer = game.getCurrentPlayer();
        int currentPlayerId = currentPlayer.getId();
        movesText.setText("" + game.getMoveNo());
        deckTxt.setText(String.format("Deck(%d)", game.getDeckCount()));
        deckTextTopRound.setText(game.getNoOfDecks());

        // A finished or closed game only opens the declare screen; the boards are left as they
        // were.
        if (game.getGameStatus().equals("GameFinished")) {
            // Display game declared dialog with won or lost depending on current player or some one else
            gameDeclaredDialog(currentPlayerId == CommonUtils.getUserIdFromSharedPreferences(PlayActivity.this));
        } else if (game.getGameStatus().equals("Closed")) {
            // Display game declared dialog with won or lost depending on current player or some one else
            gameDeclaredDialog(false);
        } else {
            tableCards = game.getOpenCardsList();
            tableRcAdapter.setUpdatedCardLis(tableCards);
            // After the user's own move, the hand animator is told whether the new card came from
            // the deck. The table animator is told to skip animating when the card came from the
            // table.
            if (wasLastPlayer) {
                // configure the card animations for the move just played
                playerRecylerAnimator.setFromDeck(hasPickedFromDeck);
                recyclerTableAnimator.setDontAnimate(!hasPickedFromDeck);
            }
            playerCards = player.getCardList();
            playerCardsAdapter.setUpdatedCardLis(playerCards);

            // Update history
            historyCardsAdapter.updateList(game.getPlayers());

            playingUserName.setText(String.format("%s(%s)", player.getName(), player.getScore()));
            historyCardsAdapter.notifyNextPlayer(currentPlayerId);
            if (currentPlayerId == CommonUtils.getUserIdFromSharedPreferences(PlayActivity.this)) {
                // Vibrate
                vibrator.vibrate(400);
                playSound.start();
                playingView.setVisibility(View.VISIBLE);
                autoPlaySec = game.getAutoPlayTimeOut();
                // The same countdown as initializeGameData, restarted for each update that hands
                // the turn to the local user; any earlier countdown is cancelled first so only one
                // can fire.
                if (autoPlaySec != -1) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(autoPlaySec), 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            playGame.setEnabled(true);
                            playGame.setAlpha(1);
                            long seconds = millisUntilFinished / 1000;
                            playGame.setText("Move" + "(" + seconds + ")");
                        }

                        @Override
                        public void onFinish() {
                            playGame.setEnabled(false);
                            playGame.setAlpha(0.5f);
                            // Call auto play move
                            autoPlayMove(game.getGameId());

                        }
                    }.start();
                }
            } else {
                // Vibrate
                vibrator.vibrate(30);
                playingView.setVisibility(View.GONE);
            }
            // Reset only when the game continues; wasLastPlayer below is cleared on every path.
            hasPickedFromDeck = false;
        }

        wasLastPlayer = false;
    }

    /**
     * Sends the selected discard and pick. The animation flags are set before the request, so the
     * update that follows animates this move.
     */
    private void playMove() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Must be set before the request; setJsonGameData reads it from the next update.
        wasLastPlayer = true;
        playGame.setEnabled(false);
        pickedCard = null;
        String pickedCardId;
        // If we are picking the card from table, we will get its id from table adapter
        if (!tableRcAdapter.getSelectedItems().isEmpty()) {
            pickedCardId = tableRcAdapter.getSelectedPositions();
        } else {
            hasPickedFromDeck = true;

            // picking from deck
            pickedCardId = "C";
        }
        doMove(game.getGameId(), playerCardsAdapter.getSelectedPositions(), pickedCardId, playGame);
    }

    @Override
    protected void onStart() {
        // Registered only once per instance because onStart runs again on every return to the
        // foreground; onDestroy unregisters.
        if (!isRegistered) {
            // Register firebase broadcast manager
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("MyData"));
            isRegistered = true;
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The service is started and bound on every resume, so on first launch it is bound both
        // here and in onCreate.
        if (Settings.canDrawOverlays(PlayActivity.this)) {
            PlayActivity.this.startService(mainIntent);
            PlayActivity.this.bindService(mainIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown, receiver and refresh timer are stopped before the media players are
        // released, so their callbacks cannot start a released player.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Unregister firebase broadcast manager
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        playSound.release();
        errorSound1.release();
        errorSound2.release();
        super.onDestroy();
        // The same overlay check as in onCreate decides whether there is a service to unbind and
        // stop.
        if (Settings.canDrawOverlays(PlayActivity.this)) {
            if (chatHeadService != null) {
                chatHeadService.removeAllChatHeads();
            }
            PlayActivity.this.unbindService(mConnection);
            PlayActivity.this.stopService(mainIntent);
        }
    }

    /**
     * Opens the declare screen for the current game.
     *
     * @param won passed to the declare screen as "showDeal"
     */
    public void gameDeclaredDialog(boolean won) {
        errorSound1.start();
        Intent intent = new Intent(this, DeclareGameActivity.class);
        intent.putExtra("showDeal", won);
        intent.putExtra("Game", game);
        // Set before launching, so broadcasts received while the declare screen is up take the
        // full-rebuild path.
        isDeclareActivityOpen = true;
        startActivityForResult(intent, 101);
    }

    private BroadcastReceiver mMessageReceiver;

    /**
     * Draws random suit and rank until the card is not in playerCards, using Card's equality;
     * every attempt in one call shares the single id incremented at the start.
     */
    private Card getNonDuplicateCard() {
        id++;
        Card pickedCard = new Card(id, CommonUtils.getSuit(), CommonUtils.getRank());
        while (playerCards.contains(pickedCard)) {
            pickedCard = new Card(id, CommonUtils.getSuit(), CommonUtils.getRank());
        }
        return pickedCard;
    }

    @Override
    public void onBackPressed() {
        // Back is blocked during a session; leaving is only possible through the quit dialog or
        // the exit dialog.
        new AlertDialog.Builder(PlayActivity.this)
                .setTitle("Not Allowed")
                .setCancelable(false)
                .setMessage("You can't exit in the middle of a Session. Please click on quit game button to exit.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }


    /**
     * Flips the deck card by shrinking scaleX from 1 to 0 over 300 ms and growing it back over 200
     * ms, so about 500 ms in all. It then lowers the raised deck and clears deckSelected.
     */
    private void addCardFromClosedDeck(Card cardToAnimate) {
        ObjectAnimator flipOut = ObjectAnimator.ofFloat(deckCard, "scaleX", 1f, 0f);
        ObjectAnimator flipIn = ObjectAnimator.ofFloat(deckCard, "scaleX", 0f, 1f);
        flipOut.setInterpolator(new DecelerateInterpolator());
        flipOut.setDuration(300);
        flipIn.setInterpolator(new AccelerateDecelerateInterpolator());
        flipIn.setDuration(200);
        flipOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                flipIn.start();
            }
        });
        flipOut.start();
        // This listener is attached after flipOut has started, but flipIn starts only in flipOut's
        // end callback, so it is in place in time.
        flipIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                deckCard.startAnimation(moveDown);
                deckSelected = false;
            }
        });
    }

    /**
     * A successful response is wrapped in a "MyData" broadcast, so polled state goes through the
     * same receiver as pushed updates; error responses show the server's failure reason.
     */
    public void getGameInfo(String gameId, int currentPlayerId) {
        Call<Game> gameInfoCall = userService.getGameInfoById(gameId, currentPlayerId);
        CallUtils.enqueueWithRetry(gameInfoCall, new Callback<Game>() {
            @Override
            public void onResponse(Call<Game> call, Response<Game> response) {
                if (response.isSuccessful()) {
                    Game game = response.body();
                    Intent intent = new Intent("MyData");
                    try {
                        intent.putExtra("firebaseMessage", game);
                        broadcaster.sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ResponseFormat error = RetrofitErrorHelper.parseError(PlayActivity.this, response);
                    Toast.makeText(PlayActivity.this, error.getFailedReason(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Game> call, Throwable t) {
                RetrofitErrorHelper.parseNetworkError(PlayActivity.this, t);
            }
        });
    }

    /**
     * The given button is disabled while the request is in flight and re-enabled on every outcome.
     * On success, the board is not updated from the response; it changes only with the next
     * update.
     */
    public void doMove(String gameId, String currentCardId, String pickedCardId, Button btn) {
        btn.setEnabled(false);
        Call<ResponseFormat> call = userService.doMove(gameId, currentCardId, pickedCardId);
        CallUtils.enqueueWithRetry(call, new Callback<ResponseFormat>() {
            @Override
            public void onResponse(Call<ResponseFormat> call,
                                   Response<ResponseFormat> response) {
                btn.setEnabled(true);
                if (response.isSuccessful()) {
                    // Reset the selected item lists
                    if (!currentCardId.equals("D")) {
                        tableRcAdapter.clearSelectedItems();
                        playerCardsAdapter.clearSelectedItems();
                        if (pickedCardId.equals("C")) {
                            addCardFromClosedDeck(null);
                        }
                    }
                } else {
                    ResponseFormat error = RetrofitErrorHelper.parseError(PlayActivity.this, response);
                    Toast.makeText(PlayActivity.this, error.getFailedReason(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseFormat> call, Throwable t) {
                btn.setEnabled(true);
                RetrofitErrorHelper.parseNetworkError(PlayActivity.this, t);
            }
        });
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        // Once bound, the chat heads are minimized so they do not cover the game table.
        public void onServiceConnected(ComponentName className, IBinder binder) {
            ChatHeadService.LocalBinder b = (ChatHeadService.LocalBinder) binder;
            chatHeadService = b.getService();
            bound = true;
            chatHeadService.minimize();
        }

        public void onServiceDisconnected(ComponentName className) {
            bound = false;
        }
    };

    private void showFinishDialog() {
        // Keeps repeated "Closed" updates from stacking dialogs; the dialog is built only while
        // the declare screen is open.
        if (finishalert != null && finishalert.isShowing()) {
            return;
        }
        if (isDeclareActivityOpen) {
            finishalert = new AlertDialog.Builder(this)
                    .setTitle("Game Ended")
                    .setCancelable(false)
                    .setMessage("Thank you for playing Least Count, see you again soon.")
                    .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Exit unsubscribes from the game's topic before finishing, so no
                            // further updates target this game.
                            CommonUtils.unsubscribeFromTopicByTopicId(PlayActivity.this, game.getGameId());
                            finish();
                        }
                    })
                    .create();
            finishalert.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 matches the launch in gameDeclaredDialog; closing that screen sends
        // later updates back to the patching path.
        if (requestCode == 101) {
            isDeclareActivityOpen = false;
        }
    }

    /**
     * java.util.Timer runs the task on its own background thread: the first run comes 15000 ms
     * after this call and then every 15000 ms. Cancelling the previous timer keeps only one
     * schedule alive.
     */
    public void resetTimerToRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Polls only when it is not the local user's turn, and passes the current player's
                // id as the game knows it.
                if (playingView.getVisibility() != View.VISIBLE) {
                    getGameInfo(game.getGameId(), game.getCurrentPlayer().getId());
                }
            }
        }, 15000, 15000);
    }

    /**
     * Opens a cancelable help dialog with a transparent window background; each button starts its
     * screen and then dismisses the dialog.
     */
    public void helpLayout() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.help_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.show();
        MaterialButton btnRules = dialog.findViewById(R.id.btnRule);
        MaterialButton btnTutorial = dialog.findViewById(R.id.btnTutorial);
        btnRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayActivity.this, RulesActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        btnTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayActivity.this, TutorialActivity.class);
                // A false "isFromLogin" tells the tutorial screen it was opened from a game, not
                // from login.
                intent.putExtra("isFromLogin", false);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * Also used by the quit flow with the local user's own id. A successful response needs no
     * action here; failures show the server's reason or a network error.
     */
    public void bootPlayerFromGame(String gameId, int userId) {
        Call<ResponseFormat> call = userService.bootPlayer(gameId, userId);
        CallUtils.enqueueWithRetry(call, new Callback<ResponseFormat>() {
            @Override
            public void onResponse(Call<ResponseFormat> call, Response<ResponseFormat> response) {
                if (response.isSuccessful()) {
                } else {
                    ResponseFormat error = RetrofitErrorHelper.parseError(PlayActivity.this, response);
                    Toast.makeText(PlayActivity.this, error.getFailedReason(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseFormat> call, Throwable t) {
                RetrofitErrorHelper.parseNetworkError(PlayActivity.this, t);
            }
        });
    }

    /**
     * Asks the server to play the local user's turn once the countdown expires. A successful
     * response is not read; the new state comes with the next update.
     */
    public void autoPlayMove(String gameId) {
        Call<Game> autoMoveCall = userService.autoMove(gameId);
        CallUtils.enqueueWithRetry(autoMoveCall, new Callback<Game>() {
            @Override
            public void onResponse(Call<Game> call, Response<Game> response) {
                if (response.isSuccessful()) {

                } else {
                    ResponseFormat error = RetrofitErrorHelper.parseError(PlayActivity.this, response);
                    Toast.makeText(PlayActivity.this, error.getFailedReason(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Game> call, Throwable t) {
                RetrofitErrorHelper.parseNetworkError(PlayActivity.this, t);
            }
        });
    }
}
