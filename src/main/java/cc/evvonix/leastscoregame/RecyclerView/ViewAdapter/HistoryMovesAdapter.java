/*
 * Shows one row per player of a game with that player's last move: name, total score, rank, and
 * either the discarded and picked cards or a status text. In boot mode a row instead shows a
 * button that confirms and boots the player through the hosting activity. isForDeclareScreen
 * chooses bind or bindDeclare, which differ in highlight colours, placeholder rules and which
 * activity receives the boot call. Each update builds a new list, diffs it against the stored rows
 * with MovesDiffUtilCallback, swaps the contents and dispatches the result. Some updates run after
 * fixed delays through a Handler.
 */
package cc.evvonix.leastscoregame.RecyclerView.ViewAdapter;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.DeclareGameActivity;
import cc.evvonix.leastscoregame.Models.Game;
import cc.evvonix.leastscoregame.Models.Move;
import cc.evvonix.leastscoregame.Models.Player;
import cc.evvonix.leastscoregame.Models.SimpleCard;
import cc.evvonix.leastscoregame.PlayActivity;
import cc.evvonix.leastscoregame.R;
import cc.evvonix.leastscoregame.RecyclerView.Diffutils.MovesDiffUtilCallback;
import cc.evvonix.leastscoregame.RecyclerView.ViewHolder.HistoryCardsViewHolder;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HistoryMovesAdapter extends RecyclerView.Adapter<HistoryCardsViewHolder> {
    private LinkedList<Player> moves = new LinkedList<>();
    private Context context;
    /**
     * Boot mode for all playing rows. showBootPlayer() toggles it, and updateList reapplies it to
     * each incoming list.
     */
    private boolean showBootPlayer = false;
    private Game game;
    /**
     * This field is unboxed on every bind, so it must not be null.
     */
    private Boolean isForDeclareScreen;
    private int selectedColor;
    private int unselectedColor,quitColor;
    private int evenColor, oddColor;

    public HistoryMovesAdapter(Game game, Context context, Boolean isForDeclareScreen){
        this.context = context;
        this.game = game;
        this.isForDeclareScreen = isForDeclareScreen;
        selectedColor = ContextCompat.getColor(context, R.color.currentPlayerBg);
        unselectedColor = ContextCompat.getColor(context, R.color.unselectedColor);
        quitColor = ContextCompat.getColor(context, R.color.quit_color);
        evenColor = ContextCompat.getColor(context, R.color.transhistoryEven);
        oddColor = ContextCompat.getColor(context, R.color.transhistoryOdd);
        // Only clones of the game's players are kept.
        LinkedList<Player> players = game.getPlayers();
        this.moves = new LinkedList<>();
        for(Player m : players){
            this.moves.add(m.clone());
        }
    }

    @Override
    public HistoryCardsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_card_layout,parent,false);
        return new HistoryCardsViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryCardsViewHolder holder, int position) {
        if(isForDeclareScreen)
            bindDeclare(holder, position);
        else
            bind(holder, position);

    }

    @Override
    public void onBindViewHolder(@NonNull HistoryCardsViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The inflated layoutView must be a MaterialCardView, or this cast throws. The colour
        // alternates by position: position 0 gives (0+1)%2 = 1, so oddColor, and position 1 gives
        // 2%2 = 0, so evenColor.
        MaterialCardView cardView = (MaterialCardView) holder.layoutView;
        cardView.setCardBackgroundColor((position+1)%2==0?evenColor: oddColor);
        if(isForDeclareScreen)
            bindDeclare(holder, position);
        else
            bind(holder, position);
    }

    private void bind(HistoryCardsViewHolder holder, int position){
        Player p = moves.get(position);
        Move move = p.getLastMove();
        holder.usersName.setText(move.getName());
        // Boot mode shows only for rows that have the boot flag set, are not the game owner and
        // are still playing. The owner and any player who quit always get the history view.
        if(p.isShowBootPlayer() && game.getGameOwnerId() != p.getId() && p.isPlaying()){
            holder.historyLayout.setVisibility(GONE);
            holder.bootLayout.setVisibility(VISIBLE);
            holder.bootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog cannot be cancelled by tapping outside it. Only Yes calls
                    // bootPlayerFromGame, which needs context to be a PlayActivity or the cast
                    // throws ClassCastException.
                    new AlertDialog.Builder(context).setTitle("Boot Player").setCancelable(false)
                            .setMessage("Are you sure you want to boot "+move.getName()+" ?")
                            .setNegativeButton("No", (dialog, which) -> {
                                dialog.dismiss();
                            }).setPositiveButton("Yes", (dialog, which) -> {
                                ((PlayActivity)context).bootPlayerFromGame(game.getGameId(), p.getId());
                                dialog.dismiss();
                            }).create().show();
                }
            });

        }else {
            holder.historyLayout.setVisibility(VISIBLE);
            holder.bootLayout.setVisibility(GONE);

            // The strip colour marks state: the current player gets selectedColor and a player who
            // quit gets quitColor. Everyone else has the background cleared, so a recycled row
            // loses any earlier colour.
            if(p.isCurrentPlayer()){
                holder.dummy2.setBackgroundColor(selectedColor);
            }else if(!p.isPlaying()){
                holder.dummy2.setBackgroundColor(quitColor);
            }else {
                holder.dummy2.setBackground(null);
            }

            holder.totalTxt.setText(p.getTotalScore());
            holder.rankText.setText(p.getRank());
            // The placeholder replaces the card lists when the player quit or has no thrown cards
            // yet. Its text is "Current player" for the player whose turn it is, otherwise the
            // quit reason.
            if(!p.isPlaying() || move.getThrownCardList() == null || move.getThrownCardList().isEmpty()){
                holder.dummy1.setVisibility(VISIBLE);
                holder.dummy2.setVisibility(VISIBLE);
                holder.pickedView.setVisibility(GONE);
                holder.discardedView.setVisibility(GONE);
                holder.notPlayed.setText(p.isCurrentPlayer() ? "Current player":p.getQuitReasonString());
            }else{
                holder.dummy1.setVisibility(GONE);
                holder.dummy2.setVisibility(GONE);
                holder.pickedView.setVisibility(VISIBLE);
                holder.discardedView.setVisibility(VISIBLE);
                //here move.getThrown card list discarded cardadapter
                TextCardAdapter discardedCardsList = new TextCardAdapter(move.getThrownCardList(), context);
                holder.discardedCardList.setAdapter(discardedCardsList);
                ArrayList<SimpleCard>pickedCard =new ArrayList<>();
                pickedCard.add(move.getPickedCard());
                //move.getPickedCard() picked cards adapter
                TextCardAdapter pickedCardsList = new TextCardAdapter(pickedCard, context);
                holder.pickedCardList.setAdapter(pickedCardsList);
                holder.autoText.setVisibility(move.isAuto()?VISIBLE:GONE);
            }
        }
    }

    private void bindDeclare(HistoryCardsViewHolder holder, int position){
        Player p = moves.get(position);
        Move move = p.getLastMove();
        holder.usersName.setText(move.getName());
        if(p.isShowBootPlayer() && game.getGameOwnerId() != p.getId() && p.isPlaying()){
            holder.historyLayout.setVisibility(GONE);
            holder.bootLayout.setVisibility(VISIBLE);
            holder.bootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the same confirmation flow as bind, but the boot call goes to
                    // DeclareGameActivity, so this path needs that activity as context.
                    new AlertDialog.Builder(context).setTitle("Boot Player").setCancelable(false)
                            .setMessage("Are you sure you want to boot "+move.getName()+" ?")
                            .setNegativeButton("No", (dialog, which) -> {
                                dialog.dismiss();
                            }).setPositiveButton("Yes", (dialog, which) -> {
                                ((DeclareGameActivity)context).bootPlayerFromGame(game.getGameId(), p.getId());
                                dialog.dismiss();
                            }).create().show();
                }
            });

        }else {
            System.out.println("game.getGameStatus()==> "+game.getGameStatus());
            holder.historyLayout.setVisibility(VISIBLE);
            holder.bootLayout.setVisibility(GONE);
            // getTotalScore must hold a decimal integer string, or parseInt throws
            // NumberFormatException. A knocked-out player who is still playing gets quitColor,
            // just like one who left.
            boolean isKnockout = game.isPlayerKnockout(Integer.parseInt(p.getTotalScore()));
            if(!p.isPlaying() || isKnockout){
                holder.dummy2.setBackgroundColor(quitColor);
            }else {
                holder.dummy2.setBackgroundColor(selectedColor);
            }

            holder.totalTxt.setText(p.getTotalScore());
            holder.rankText.setText(p.getRank());

            // A placeholder is shown for a declared move, for the current player while the status
            // is anything but "Closed", or for a player who quit. For example, a playing player
            // who declared shows "Declared", the current player of an unclosed game shows "Waiting
            // to Deal", and a player who quit shows the quit reason. getGameStatus must not return
            // null.
            if(move.isDeclare() || (p.isCurrentPlayer() && !game.getGameStatus().equals("Closed")) || !p.isPlaying()){
                holder.dummy1.setVisibility(VISIBLE);
                holder.dummy2.setVisibility(VISIBLE);
                holder.pickedView.setVisibility(GONE);
                holder.discardedView.setVisibility(GONE);
                holder.notPlayed.setText(p.isPlaying() ? move.isDeclare() ? "Declared":
                                (p.isCurrentPlayer() ? "Waiting to Deal" : p.getQuitReasonString())
                        : p.getQuitReasonString());

            }else{
                holder.dummy1.setVisibility(GONE);
                holder.dummy2.setVisibility(GONE);
                holder.pickedView.setVisibility(VISIBLE);
                holder.discardedView.setVisibility(VISIBLE);
                //here move.getThrown card list discarded cardadapter
                TextCardAdapter discardedCardsList = new TextCardAdapter(move.getThrownCardList(), context);
                holder.discardedCardList.setAdapter(discardedCardsList);
                ArrayList<SimpleCard> pickedCard =new ArrayList<>();
                pickedCard.add(move.getPickedCard());
                //move.getPickedCard() picked cards adapter
                TextCardAdapter pickedCardsList = new TextCardAdapter(pickedCard, context);
                holder.pickedCardList.setAdapter(pickedCardsList);
                holder.autoText.setVisibility(move.isAuto()?VISIBLE:GONE);
            }
        }
    }

    /**
     * After one second the first row moves to the end, so [A, B, C] becomes [B, C, A], and a
     * single move notification animates it. The list must be non-empty when the runnable runs, or
     * get(0) throws. new Handler() binds to the calling thread's Looper, so the calling thread
     * must have one.
     */
    public void moveOldPlayerToLast() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                moves.addLast(moves.get(0));
                moves.remove(0);
                notifyItemMoved(0,moves.size()-1);
            }
        }, 1000);
    }

    /**
     * After one second, marks only the player with playerId as current, and an id that matches
     * nobody clears the flag on every row. The flags are set on clones, so the diff still sees the
     * old isCurrentPlayer values and reports the change. Editing the stored rows in place would
     * leave old and new equal.
     */
    public void notifyNextPlayer(int playerId) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinkedList<Player> players = getClonedMoves();
                for(Player p : players){
                    if(p.getId() == playerId)
                        p.setCurrentPlayer(true);
                    else
                        p.setCurrentPlayer(false);
                }
                updateList(players);
            }
        }, 1000);
    }

    public void addMove(Move move) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 750);
    }

    @Override
    public int getItemCount() {
        return moves.size();
    }

    /**
     * The diff is computed while moves still holds the old rows. Then moves is refilled with the
     * incoming Player objects themselves, and only after that is the result dispatched, so the
     * notifications describe data the adapter already holds. Playing players get the adapter's
     * boot flag, so a pushed list keeps the current boot mode.
     */
    public void updateList(LinkedList<Player> players) {
        final MovesDiffUtilCallback diffCallback = new MovesDiffUtilCallback(players, moves);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        moves.clear();
        for(Player p:players){
            if(p.isPlaying())
                p.setShowBootPlayer(this.showBootPlayer);
            moves.add(p);
        }
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Fresh clones let callers change flags without touching the rows that serve as the old side
     * of the next diff.
     */
    private LinkedList<Player> getClonedMoves(){
        LinkedList<Player> list = new LinkedList<>();
        for(Player p :moves){
            list.add(p.clone());
        }
        return list;
    }

    /**
     * Each call flips boot mode, so two calls restore the original state. Only playing players get
     * the new flag. MovesDiffUtilCallback treats a boot-flag change as changed content, so those
     * rows are rebound and switch between the history view and the boot view.
     */
    public void showBootPlayer() {
        LinkedList<Player> players = getClonedMoves();
        this.showBootPlayer = !this.showBootPlayer;
        for(Player p :players){
            if(p.isPlaying()){
                p.setShowBootPlayer(this.showBootPlayer);
            }
        }
        final MovesDiffUtilCallback diffCallback = new MovesDiffUtilCallback(players, moves);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        moves.clear();
        moves.addAll(players);
        diffResult.dispatchUpdatesTo(this);
    }
}
