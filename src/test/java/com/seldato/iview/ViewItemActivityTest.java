package com.seldato.iview;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldato.iview.activities.ItemListActivity;
import com.seldato.iview.activities.ViewItemActivity;
import com.seldato.iview.views.TouchImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewItemActivityTest extends OnSite {

    private static int resId(ImageView view) {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void touch(View view, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, action, xs.length, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void itemsShowFullScreenFromTheTappedOne() throws Exception {
        start();
        ItemListActivity group = openGroup(1);
        RecyclerView items = (RecyclerView) group.findViewById(R.id.rv_items);
        waitFor(() -> items.getAdapter().getItemCount() == 4 && items.findViewHolderForAdapterPosition(1) != null);
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        ViewItemActivity activity = Robolectric.buildActivity(ViewItemActivity.class,
                parceled(shadowOf(group).getNextStartedActivity())).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("美女：第1组", activity.getSupportActionBar().getTitle());

        // the picture, the gif tapped and the broken gif after it
        List<ImageView> gifs = new ArrayList<>();
        TouchImageView picture = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.imageView);
            if (image instanceof GifImageView) {
                gifs.add((ImageView) image);
            } else {
                picture = (TouchImageView) image;
            }
        }
        TouchImageView pictureView = picture;
        assertEquals(2, gifs.size());
        waitFor(() -> pictureView.getDrawable() != null && gifs.get(0).getDrawable() != null
                && gifs.get(1).getDrawable() != null);
        assertTrue(resId(pictureView) != R.drawable.ic_image_error);
        ImageView good = gifs.get(0).getDrawable() instanceof GifDrawable ? gifs.get(0) : gifs.get(1);
        ImageView broken = good == gifs.get(0) ? gifs.get(1) : gifs.get(0);
        assertTrue(good.getDrawable() instanceof GifDrawable);
        assertEquals(R.drawable.empty_icon, resId(broken));
        assertEquals("100%", ((TextView) ((View) good.getParent()).findViewById(R.id.tv_progress)).getText().toString());

        touch(pictureView, MotionEvent.ACTION_DOWN, 100);
        touch(pictureView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 140);
        touch(pictureView, MotionEvent.ACTION_MOVE, 50, 250);
        touch(pictureView, MotionEvent.ACTION_MOVE, 20, 300);
        touch(pictureView, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 300);
        touch(pictureView, MotionEvent.ACTION_UP, 20);
        assertEquals(ImageView.ScaleType.MATRIX, pictureView.getScaleType());
        assertTrue(activity.getSupportActionBar().isShowing());

        touch(pictureView, MotionEvent.ACTION_DOWN, 100);
        touch(pictureView, MotionEvent.ACTION_UP, 100);
        assertFalse(activity.getSupportActionBar().isShowing());
        touch(pictureView, MotionEvent.ACTION_DOWN, 100);
        touch(pictureView, MotionEvent.ACTION_UP, 100);
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
