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

    public SlideUpItemAnimator(Context context, View dV) {
        deckView = dV;
        moveUpRemove = AnimationUtils.loadAnimation(context, R.anim.remove_up);
        this.context=context;
    }

    @Override
    public void runPendingAnimations() {

    }

    @Override
    public boolean animateMove(
            RecyclerView.ViewHolder viewHolder, int i, int i2, int i3, int i4) {
        dispatchMoveFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder viewHolder) {
        // Each add inflates a fresh animator, so concurrent adds never share one instance.
        Animator mAnimationSet = AnimatorInflater.loadAnimator(context,R.animator.zoom_in);
        mAnimationSet.setInterpolator(new BounceInterpolator());
        mAnimationSet.setTarget(viewHolder.itemView);
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dispatchAddFinished(viewHolder);
            }
        });
        mAnimationSet.start();
        return true;
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder viewHolder)
    {
       Animator mAnimationSet = AnimatorInflater.loadAnimator(context,R.animator.zoom_out);
        mAnimationSet.setInterpolator(new BounceInterpolator());
        mAnimationSet.setTarget(viewHolder.itemView);
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The zoomed-out view is handed back for recycling at full size, for reuse.
                dispatchRemoveFinished(viewHolder);
                viewHolder.itemView.setScaleX(1);
                viewHolder.itemView.setScaleY(1);
            }
        });
        mAnimationSet.start();
        return true;
    }

    @Override
    public void endAnimations() {

    }

    /**
     * Always reports that no animation is running, whatever has been started.
     */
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
        if (newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }
}
