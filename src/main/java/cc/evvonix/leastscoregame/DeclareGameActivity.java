/*
 * Shows the round result after a player declares: who declared, whether they won, each player's
 * declared history, and a bottom sheet with the move history. The Game passed in the starting
 * intent is the screen's state. Local broadcasts replace it and decide what happens next:
 * showDealBtnAndPlayer for a live game, showGameEnd for a closed one, or closing the screen when
 * play returns to turns. When it is this user's turn, a ten-second countdown enables Deal and
 * deals by itself at zero. Deal, quit and boot requests go to the server through UserService with
 * retrying calls, and failures appear as toasts.
 */
package cc.evvonix.leastscoregame;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.Models.Game;
import cc.evvonix.leastscoregame.Models.Player;
import cc.evvonix.leastscoregame.RecyclerView.ViewAdapter.DeclaredHistoryAdapter;
import cc.evvonix.leastscoregame.RecyclerView.ViewAdapter.HistoryMovesAdapter;
import cc.evvonix.leastscoregame.Retrofit.CallUtils;
import cc.evvonix.leastscoregame.Retrofit.RetrofitClient;
import cc.evvonix.leastscoregame.Retrofit.RetrofitErrorHelper;
import cc.evvonix.leastscoregame.Retrofit.UserService;
import cc.evvonix.leastscoregame.utils.CommonUtils;
import cc.evvonix.leastscoregame.utils.ResponseFormat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeclareGameActivity extends AppCompatActivity {

    /**
     * Lists each player's declared result, filled once from the starting game's players.
     */
    private RecyclerView playerDeclareHistory;
    private Button btnDeal, btnQuit;
    private TextView declaredText;
    private MediaPlayer playSound;
    /**
     * Only one countdown runs at a time: a new countdown, a manual deal, the game end and
     * onDestroy each cancel the previous one first.
     */
    private CountDownTimer countDownTimer;
    private Vibrator vibrator;
    private int exitColor;
    private ImageButton btnExpand;
    private CardView llBottomSheet;
    private TextView tapToExpand;
    private BottomSheetBehavior bottomSheetBehavior;
    private RecyclerView historyRecyclerview;
    private CoordinatorLayout snackCover;
    private Animation moveUp, moveDown;
    /**
     * Created by whichever of showDealBtnAndPlayer or showGameEnd runs first, then reused and
     * given each new player list.
     */
    private HistoryMovesAdapter historyCardsAdapter;
    private Snackbar snackbar;
    /**
     * isRegistered keeps the broadcast receiver from being registered twice across repeated
     * onStart calls; removeLock, once set by the delayed collapse, stops the snapping in onSlide.
     */
    private boolean isRegistered = false, removeLock = false;
    private ImageButton btnBoot;
    /**
     * Current game state, taken from the starting intent and then replaced by each broadcast; the
     * other methods read this field when they need the game id, players or current player.
     */
    private Game game;
    private LinearLayout gameEndText;
    private MediaPlayer errorSound1;
    private TextView isWinnerText;
    private boolean isBootPlayerOpen = false;
    private AlertDialog finishalert;
    /**
     * Built once in onCreate; deal, quitGame and bootPlayerFromGame all send their requests
     * through it.
     */
    private UserService userService;

    private BroadcastReceiver mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declare_game);
        playerDeclareHistory = findViewById(R.id.playerDeclareHistory);

        btnDeal = findViewById(R.id.btnDeal);
        btnQuit = findViewById(R.id.btnQuit);
        declaredText = findViewById(R.id.declaredText);
        isWinnerText = findViewById(R.id.isWinnerText);
        llBottomSheet = findViewById(R.id.bottom_sheet);
        tapToExpand = findViewById(R.id.tapToExpand);
        historyRecyclerview = findViewById(R.id.historyRecyclerview);
        snackCover = findViewById(R.id.snackCover);
        gameEndText = findViewById(R.id.gameEndText);
        btnExpand = findViewById(R.id.btnExpand);
        exitColor = ContextCompat.getColor(DeclareGameActivity.this, R.color.transparent);
        playSound = MediaPlayer.create(this, R.raw.play);
        errorSound1 = MediaPlayer.create(this, R.raw.error_a);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        btnBoot = findViewById(R.id.btnBoot);
        llBottomSheet.setBackgroundResource(android.R.color.transparent);
        btnExpand.setVisibility(View.GONE);
        // Deal starts disabled and dimmed; only the countdown's tick enables it, once fewer than
        // five seconds remain.
        btnDeal.setEnabled(false);
        btnDeal.setAlpha(0.5f);

        userService = RetrofitClient.getClient("https://www.cardgame.example/api/", this).create(UserService.class);


        historyRecyclerview.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        historyRecyclerview.setFocusable(false);
        historyRecyclerview.setNestedScrollingEnabled(true);


        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        // The sheet cannot be swiped away; it moves only between collapsed, half-expanded and
        // expanded.
        bottomSheetBehavior.setHideable(false);

        // The screen needs the serialized Game under the "Game" extra, and everything set up below
        // reads from it.
        game = (Game) getIntent().getExtras().getSerializable("Game");
        System.out.println("game.getGameStatus()==> " + game.getGameStatus());
        // The boot button appears only for the game's owner, compared with the user id in shared
        // preferences, and only while the game is not closed.
        btnBoot.setVisibility(!game.getGameStatus().equals("Closed") && game.getGameOwnerId() == CommonUtils.getUserIdFromSharedPreferences(DeclareGameActivity.this) ? View.VISIBLE : View.GONE);

        playerDeclareHistory.setLayoutManager(new LinearLayoutManager(DeclareGameActivity.this, RecyclerView.VERTICAL, false));
        playerDeclareHistory.setNestedScrollingEnabled(false);
        // This list is filled from the starting game only; later broadcasts refresh the history
        // sheet, not this adapter.
        DeclaredHistoryAdapter adapter = new DeclaredHistoryAdapter(game.getPlayers(), this);
        playerDeclareHistory.setAdapter(adapter);

        moveUp = AnimationUtils.loadAnimation(this, R.anim.moveup);
        moveDown = AnimationUtils.loadAnimation(this, R.anim.move_down);

        // Peek height is how much of the sheet stays visible when it is collapsed.
        bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.peek_height));

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Until the delayed runnable sets removeLock, any drag snaps the sheet. Past 70%
                // of its travel it goes to expanded; otherwise, for example at an offset of 0.5,
                // it goes to half-expanded. After that the sheet moves freely.
                if (!removeLock) {
                    if (slideOffset > 0.7) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);

                    }
                    removeLock = false;
                }
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                System.out.println("newState===> " + newState);
                // The "tap to expand" hint shows only while the sheet sits at its peek height.
                tapToExpand.setVisibility(newState == BottomSheetBehavior.STATE_COLLAPSED ? View.VISIBLE : View.GONE);

            }
        });

        btnBoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles between expanded and half-expanded.
                // historyCardsAdapter is already set here, because showDealBtnAndPlayer() runs in
                // onCreate before any click can arrive.
                bottomSheetBehavior.setState(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED
                        ? BottomSheetBehavior.STATE_HALF_EXPANDED : BottomSheetBehavior.STATE_EXPANDED);
                // The adapter's boot mode is switched on each press, and isBootPlayerOpen flips
                // along with it.
                historyCardsAdapter.showBootPlayer();
                isBootPlayerOpen = !isBootPlayerOpen;


            }
        });


        // Without a declared player, only a fallback line is shown and the win text is left unset.
        // With one, the result shows in green for a win and red for a loss.
        Player declaredPlayer = game.getDeclaredPlayer();
        if (declaredPlayer != null) {
            declaredText.setText(String.format("%s declared", declaredPlayer.getName()));
            isWinnerText.setText(String.format("%s%s", declaredPlayer.getName(), game.isUserWon() ? " Won" : " loses"));
            isWinnerText.setTextColor(game.isUserWon() ? getResources().getColor(R.color.green_color) : getResources().getColor(R.color.red_color));
        } else {
            declaredText.setText("No more players");
        }

        // Three players or fewer open the sheet fully; with more players it opens half-expanded at
        // 30% of the height.
        if (game.getPlayers().size() <= 3) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheetBehavior.setHalfExpandedRatio(0.3f);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        }

        tapToExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tapToExpand.setVisibility(View.GONE);
                // Tapping the hint opens the sheet only halfway. The hint hides itself, and
                // onStateChanged keeps it hidden until the sheet collapses again.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);


            }
        });

        // One second after creation the sheet collapses to its peek height, whatever state the
        // player count chose above. removeLock is set first so onSlide does not snap the sheet
        // back open during that movement.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeLock = true;
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }, 1000);//1 second delay

        // Sets up the Deal button, countdown and history adapter for the starting state before any
        // click listener can fire.
        showDealBtnAndPlayer();

        btnDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dealing by hand stops the countdown, so onFinish cannot deal a second time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                deal(btnDeal);
            }
        });
        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Quitting asks for confirmation first. Only Yes sends the request, and it passes
                // no dialog because this dialog is dismissed right after.
                new AlertDialog.Builder(DeclareGameActivity.this)
                        .setTitle("Quit")
                        .setCancelable(false)
                        .setMessage("Are you sure you want to quit the game?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })

                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int whichButton) {
                                quitGame(btnQuit, null);
                                dialog.dismiss();
                            }
                        }).create().show();


            }
        });

        // Each broadcast replaces the whole game. "Closed" shows the end state, "PlayerTurn"
        // closes this screen, and any other status refreshes the turn and player list. The boot
        // button follows the same check as in onCreate.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The broadcast must carry the new Game under "firebaseMessage"; it replaces the
                // field that all later calls read.
                game = (Game) intent.getExtras().getSerializable("firebaseMessage");
                btnBoot.setVisibility(!game.getGameStatus().equals("Closed") && game.getGameOwnerId() == CommonUtils.getUserIdFromSharedPreferences(DeclareGameActivity.this) ? View.VISIBLE : View.GONE);

                String gameStatus = game.getGameStatus();
                if (gameStatus.equals("Closed")) {
                    showGameEnd();
                } else if (gameStatus.equals("PlayerTurn")) {

                    finish();
                } else {
                    showDealBtnAndPlayer();
                }

            }
        };
    }


    /**
     * Shows Deal with a fresh countdown only when the current player's id equals this user's id,
     * and hides it otherwise. In either case it refreshes the history list and its current-player
     * highlight. A closed game goes to showGameEnd and leaves the Deal setup alone.
     */
    private void showDealBtnAndPlayer() {

        int nextPlayer = game.getCurrentPlayer().getId();


        boolean isMyturn = nextPlayer == CommonUtils.getUserIdFromSharedPreferences(DeclareGameActivity.this);


        if (game.getGameStatus().equals("Closed")) {
            showGameEnd();
        } else {
            if (isMyturn) {


                btnDeal.setVisibility(View.VISIBLE);

                // Counts down 10 s in 1 s ticks and shows whole seconds left in the label. Integer
                // division makes 4999 ms read as 4, so the button becomes usable only for roughly
                // the last five seconds. A countdown still running from an earlier update is
                // stopped first, so only the new one changes the label and deals.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(10000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        long seconds = millisUntilFinished / 1000;
                        btnDeal.setText("Deal(" + seconds + ")");
                        if (seconds < 5) {
                            btnDeal.setEnabled(true);
                            btnDeal.setAlpha(1);
                        }
                    }

                    // At zero the button is disabled and its click is fired. The click listener
                    // then cancels the finished timer and deals without the user pressing
                    // anything.
                    public void onFinish() {
                        btnDeal.setEnabled(false);
                        btnDeal.performClick();
                    }

                }.start();


            } else {
                // When another player holds the turn, any running countdown is stopped so it
                // cannot deal for this user.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                btnDeal.setVisibility(View.GONE);
            }


        }


        // The adapter is created only once; later calls just pass it the new player list and
        // current player id.
        if (historyCardsAdapter == null) {
            historyCardsAdapter = new HistoryMovesAdapter(this.game, this, true);
            historyRecyclerview.setAdapter(historyCardsAdapter);
            historyCardsAdapter.notifyNextPlayer(nextPlayer);

        }
        historyCardsAdapter.updateList(game.getPlayers());
        historyCardsAdapter.notifyNextPlayer(nextPlayer);


    }


    /**
     * Disables the given button while the request runs and enables it again on any response or
     * failure. A non-success response shows the server's failed reason, and a successful deal
     * changes nothing on screen here.
     */
    public void deal(final Button button) {
        button.setEnabled(false);
        Call<ResponseFormat> deal = userService.deal(game.getGameId());

        CallUtils.enqueueWithRetry(deal, new Callback<ResponseFormat>() {
            @Override
            public void onResponse(Call<ResponseFormat> call, Response<ResponseFormat> response) {
                button.setEnabled(true);
                if (!response.isSuccessful()) {

                    ResponseFormat message = RetrofitErrorHelper.parseError(DeclareGameActivity.this, response);
                    Toast.makeText(DeclareGameActivity.this, message.getFailedReason(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseFormat> call, Throwable t) {

                button.setEnabled(true);
                RetrofitErrorHelper.parseNetworkError(DeclareGameActivity.this, t);
            }
        });


    }


    /**
     * Both arguments may be null. On success it unsubscribes from the game's topic, finishes the
     * play screen held in PlayActivity's static field, and starts MainActivity as a new, cleared
     * task, so neither game screen stays on the back stack. The button is enabled again on every
     * outcome, and failures are reported.
     */
    public void quitGame(final Button quitButton, final DialogInterface dialog) {
        if (quitButton != null) {
            quitButton.setEnabled(false);
        }
        Call<ResponseFormat> quitGameCall = userService.quitGame(game.getGameId());
        CallUtils.enqueueWithRetry(quitGameCall, new Callback<ResponseFormat>() {
            @Override
            public void onResponse(Call<ResponseFormat> call, Response<ResponseFormat> response) {
                if (quitButton != null) {
                    quitButton.setEnabled(true);
                }
                if (response.isSuccessful()) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    /**
                     * Unsubscribe Topic ID
                     * */
                    CommonUtils.unsubscribeFromTopicByTopicId(DeclareGameActivity.this, game.getGameId());
                    PlayActivity.playActivityInstance.finish();

                    DeclareGameActivity.this.startActivity(new Intent(DeclareGameActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    DeclareGameActivity.this.finish();
                } else {

                    ResponseFormat message = RetrofitErrorHelper.parseError(DeclareGameActivity.this, response);
                    Toast.makeText(DeclareGameActivity.this, message.getFailedReason(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseFormat> call, Throwable t) {
                if (quitButton != null) {
                    quitButton.setEnabled(true);
                }
                RetrofitErrorHelper.parseNetworkError(DeclareGameActivity.this, t);

            }
        });
    }


    @Override
    protected void onStart() {
        // Registration happens once for the activity's life, guarded by isRegistered, and is
        // undone only in onDestroy, so broadcasts still arrive while the screen is stopped.
        if (!isRegistered) {
            LocalBroadcastManager.getInstance(DeclareGameActivity.this).registerReceiver(mMessageReceiver,
                    new IntentFilter("MyData")
            );
            isRegistered = true;
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it cannot deal after the screen is gone, then unregisters the
        // receiver and frees both sounds.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        LocalBroadcastManager.getInstance(DeclareGameActivity.this).unregisterReceiver(mMessageReceiver);
        playSound.release();
        errorSound1.release();
        super.onDestroy();
    }


    /**
     * Back is ignored, so the screen is left only through Quit or a "PlayerTurn" broadcast.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Applies the end-of-game state once: a visible end banner marks it as done, so repeated
     * "Closed" updates do not replay the sound and vibration. It stops the countdown, hides Deal
     * and shows the final player list.
     */
    private void showGameEnd() {
        if (gameEndText.getVisibility() == View.VISIBLE) {
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        gameEndText.setVisibility(View.VISIBLE);
        errorSound1.start();
        vibrator.vibrate(300);
        btnDeal.setVisibility(View.GONE);

        System.out.println("leastscore game.getPlayers()===> " + game.getPlayers());

        if (historyCardsAdapter == null) {
            historyCardsAdapter = new HistoryMovesAdapter(this.game, this, true);
            historyRecyclerview.setAdapter(historyCardsAdapter);

        } else {
            historyCardsAdapter.updateList(game.getPlayers());

        }


    }

    /**
     * Asks the server to remove the given player. Nothing changes locally on success, and only
     * errors are shown.
     */
    public void bootPlayerFromGame(String gameId, int playerId) {
        Call<ResponseFormat> bootPlayerCall = userService.bootPlayer(gameId, playerId);
        CallUtils.enqueueWithRetry(bootPlayerCall, new Callback<ResponseFormat>() {
            @Override
            public void onResponse(Call<ResponseFormat> call, Response<ResponseFormat> response) {
                if (!response.isSuccessful()) {

                    ResponseFormat message = RetrofitErrorHelper.parseError(DeclareGameActivity.this, response);
                    Toast.makeText(DeclareGameActivity.this, message.getFailedReason(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ResponseFormat> call, Throwable t) {
                RetrofitErrorHelper.parseNetworkError(DeclareGameActivity.this, t);

            }
        });

    }

}
