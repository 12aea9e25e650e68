/*
 * Feeds a ViewPager four fixed drawables, one page each. getCount sizes the pager from the array,
 * and instantiateItem builds an ImageView for a position and attaches it to the container.
 * destroyItem detaches it again. isViewFromObject can compare by identity because the page view
 * itself is the key object.
 */
package cc.evvonix.leastscoregame.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cc.evvonix.leastscoregame.R;

/**
 * The tutorial's pages, one image each. The constructor only keeps the context, since
 * TutorialActivity builds the adapter before its onCreate.
 */
public class ImageAdapter extends PagerAdapter {

    /**
     * Array order is page order, so adding a drawable here adds a page with no other change.
     */
    private final int[] images = {R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3, R.drawable.tutorial_4};
    private Context context;

    public ImageAdapter(Context context) {
        this.context = context;
    }

    /**
     * The index i pages after the pager's current one; it may be past the last page.
     */
    public int getItem(ViewPager viewPager, int i) {
        return viewPager.getCurrentItem() + i;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The pager asks only for positions 0 to getCount() - 1, so position indexes images
        // directly.
        imageView.setImageResource(images[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
