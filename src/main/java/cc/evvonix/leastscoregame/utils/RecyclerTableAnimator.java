/*
 * Slides a removed RecyclerView item sideways to the deck view's X, then hands it back for
 * recycling with its translation reset. Adds, moves and changes keep DefaultItemAnimator's
 * behavior. setDontAnimate(true) makes only the next removal fall back to the default remove
 * animation.
 */
package cc.evvonix.leastscoregame.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTableAnimator extends DefaultItemAnimator {

    private Context context;
    private View deckView;
    private boolean dontAnimate = false;
    public RecyclerTableAnimator(Context context, View deckView) {
       this.context=context;
        this.deckView = deckView;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {

        // The flag is cleared on first use, so a later removal slides to the deck again unless the
        // flag is set anew.
        if(dontAnimate){
            dontAnimate=false;
            return super.animateRemove(holder);
        }
        holder.itemView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        AnimatorSet animatorSet = new AnimatorSet();
        float endX = deckView.getX();
        // For example, a deck at X 40 and an item at X 300 give newX -260, a translation that ends
        // the item at the deck's X.
        float newX = endX - holder.itemView.getX();

        // With one value given, the translation animates from its current value; Y is not changed,
        // so the item moves only horizontally.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(holder.itemView,
                View.TRANSLATION_X,
                newX
        );
        animatorSet.playTogether(translationX);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Once it has slid, the item is hidden and handed back for recycling, its view
                // restored for reuse.
                holder.itemView.setVisibility(View.GONE);
                dispatchRemoveFinished(holder);
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setTranslationX(0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.setDuration(250);
        animatorSet.start();
        // Returning true asks for runPendingAnimations, but the finish for this holder is
        // dispatched by the listener above, not by DefaultItemAnimator.
        return true;
    }

    public void setDontAnimate(boolean dontAnimate) {
        this.dontAnimate = dontAnimate;
    }
}
