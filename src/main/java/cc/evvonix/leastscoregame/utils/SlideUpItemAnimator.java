/*
 * Starts each add and remove animation as soon as it is requested, not in runPendingAnimations,
 * which does nothing. A fresh animator is inflated for each item and reports the add or remove
 * finish to RecyclerView when it ends. isRunning always reports false, and endAnimations and
 * endAnimation do nothing. So RecyclerView is never told that an animation is still going and
 * cannot cut one short through this class.
 */
package cc.evvonix.leastscoregame.utils;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cc.evvonix.leastscoregame.R;

/**
 * Zooms added and removed items with a bounce using animator resources. Moves and changes are
 * finished at once without animating anything.
 */
public class SlideUpItemAnimator extends SimpleItemAnimator {
    private View deckView;
    private Animation moveUpRemove;
    Context context;

    public SlideUpItemAnimator(Context context, View deckView) {
        this.deckView = deckView;
        moveUpRemove = AnimationUtils.loadAnimation(context, R.anim.remove_up);
        this.context=context;
    }

    @Override
    public void runPendingAnimations() {

    }

    @Override
    public boolean animateMove(
            RecyclerView.ViewHolder viewHolder, int fromX, int fromY, int toX, int toY) {
        // A move is finished at once, and returning false means no runPendingAnimations call is
        // needed for it.
        dispatchMoveFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder viewHolder) {
        // Inflating a new Animator on each call lets several items animate at once, since each
        // animator is given a single target.
        Animator animator = AnimatorInflater.loadAnimator(context,R.animator.zoom_in);
        animator.setInterpolator(new BounceInterpolator());
        animator.setTarget(viewHolder.itemView);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dispatchAddFinished(viewHolder);
            }
        });
        animator.start();
        // Returning true requests runPendingAnimations, which here has nothing to do.
        return true;
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder viewHolder)
    {
       Animator animator = AnimatorInflater.loadAnimator(context,R.animator.zoom_out);
        animator.setInterpolator(new BounceInterpolator());
        animator.setTarget(viewHolder.itemView);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The zoomed-out view is handed back for recycling at full size, for reuse.
                dispatchRemoveFinished(viewHolder);
                viewHolder.itemView.setScaleX(1);
                viewHolder.itemView.setScaleY(1);
            }
        });
        animator.start();
        return true;
    }

    @Override
    public void endAnimations() {

    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder viewHolder) {

    }


    @Override
    public boolean animateChange(
            RecyclerView.ViewHolder oldHolder,
            RecyclerView.ViewHolder newHolder,
            int fromLeft, int fromTop, int toLeft, int toTop) {
        dispatchChangeFinished(oldHolder, true);
        // The new holder is finished separately only when it differs, so a holder used for both
        // sides is dispatched once.
        if (newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }
}
