/*
 * Animates cards of a RecyclerView between two fixed views. An added item flies from the deck
 * view, or from the table view, to its laid-out place. A removed item slides toward the table view
 * while fading out. setFromDeck(false) makes only the next add start from the table, because
 * animateAdd sets the flag back to true after using it. The remove listener dispatches the finish
 * itself and resets alpha and translation, so the recycled view comes back in its normal state.
 */
package cc.evvonix.leastscoregame.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.RecyclerView.ViewHolder.PlayesCardViewHolder;

public class RecyclerItemAnimator extends DefaultItemAnimator {

    private Context context;
    private View tableView;
    private View deckCard;
    private boolean isFromDeck = true;
    public RecyclerItemAnimator(Context context, View tableView, View deckCard) {
        this.context=context;
        this.tableView = tableView;
        this.deckCard = deckCard;
    }
    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        float startX;
        float startY;
        if(isFromDeck){
            startX = deckCard.getX();
            // For a card holder, a deck at Y 900 and a card image at Y 40 give startY 860, taking
            // the image's offset within its parent off the start position.
            startY = deckCard.getY()-(holder instanceof PlayesCardViewHolder?((PlayesCardViewHolder)holder).cardImage.getY():holder.itemView.getY());
        }else {
            startX = tableView.getX();
            // The table origin uses the same offset less 60 pixels, then resets the flag so later
            // adds come from the deck again.
            startY = tableView.getY()-(holder instanceof PlayesCardViewHolder?(((PlayesCardViewHolder)holder).cardImage.getY()-60):holder.itemView.getY());
            setFromDeck(true);
        }


        holder.itemView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translationX = ObjectAnimator.ofFloat(holder.itemView,
                View.X,
                startX,
                holder.itemView.getX());

        ObjectAnimator translationY = ObjectAnimator.ofFloat(holder.itemView,
                View.Y,
                startY,holder.itemView.getY());

        // With one value given, the alpha goes from its current value up to 1.
        ObjectAnimator alpha=ObjectAnimator.ofFloat(holder.itemView, View.ALPHA, 1.f);
        animatorSet.playTogether(translationX,translationY, alpha);

        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setDuration(300);
        animatorSet.start();
        // The holder is still passed to DefaultItemAnimator's add handling, which queues it and
        // dispatches its add finish.
        return super.animateAdd(holder);
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {

        // For example, a table at X 500 and an item at X 200 give endX 300, a translation that ends
        // the item at the table's X.
        float endX = tableView.getX() - holder.itemView.getX();
        // Unlike X, Y is animated as an absolute position, so endY is the table's Y less the card
        // image's offset, with the same 60-pixel adjustment as an add from the table.
        float endY = tableView.getY() - (holder instanceof PlayesCardViewHolder?(((PlayesCardViewHolder)holder).cardImage.getY()-60):holder.itemView.getY());

        holder.itemView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator translationX = ObjectAnimator.ofFloat(holder.itemView,
               View.TRANSLATION_X,
                endX
        ); ObjectAnimator translationY = ObjectAnimator.ofFloat(holder.itemView,
                View.Y,
                endY
        );
        animatorSet.playTogether(translationX,translationY,ObjectAnimator.ofFloat(holder.itemView, View.ALPHA, 0.f));

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Once moved and faded out, the item is hidden and handed back for recycling, its
                // view restored for reuse.
                holder.itemView.setVisibility(View.GONE);
                dispatchRemoveFinished(holder);
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setAlpha(1);
                holder.itemView.setTranslationX(0);
                holder.itemView.setTranslationY(0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setDuration(400);
        animatorSet.start();
        // Returning true asks for runPendingAnimations, though the finish for this holder comes
        // from the listener above rather than from DefaultItemAnimator's queue.
        return true;
    }

    public void setFromDeck(boolean fromDeck) {
        isFromDeck = fromDeck;
    }
}
