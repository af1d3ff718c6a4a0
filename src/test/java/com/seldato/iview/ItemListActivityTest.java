package com.seldato.iview;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.seldato.iview.activities.ItemListActivity;
import com.seldato.iview.structs.GroupCategory;
import com.seldato.iview.structs.ItemCategory.Type;
import com.seldato.iview.utils.AdsUtils;
import com.seldato.iview.utils.DBUtil;
import com.seldato.iview.utils.LocalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ItemListActivityTest extends OnSite {

    private static RecyclerView loadedItems(ItemListActivity activity) throws InterruptedException {
        // The first group's page is the pager's first child.
        RecyclerView items = (RecyclerView) activity.findViewById(R.id.rv_items);
        waitFor(() -> items.getAdapter().getItemCount() == 4);
        return items;
    }

    @Test
    public void itemsFollowTheNextLinksAndComeFromTheDatabaseNextTime() throws Exception {
        start();
        RecyclerView items = loadedItems(openGroup(1));
        Type[] types = {Type.Picture, Type.Gif, Type.Gif, Type.Video};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i].ordinal(), items.getAdapter().getItemViewType(i));
        }
        GroupCategory group = new GroupCategory("美女：第1组", MEINV + "1.html", "");
        waitFor(() -> {
            DBUtil.setGroupStatus(MEINV, group);
            return group.isIsLoaded();
        });

        site.stop();
        ItemListActivity.launchActivity(mMain, new ArrayList<>(Collections.singletonList(group)), 0, 0, MEINV, null);
        Intent again = shadowOf(mMain).getNextStartedActivityForResult().intent;
        loadedItems(Robolectric.buildActivity(ItemListActivity.class, parceled(again)).setup().get());
    }

    @Test
    public void videoRowHandsItsUrlToTheSystemViewer() throws Exception {
        start();
        ItemListActivity activity = openGroup(1);
        RecyclerView items = loadedItems(activity);
        items.scrollToPosition(3);
        waitFor(() -> items.findViewHolderForAdapterPosition(3) != null);
        items.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("video/*", viewer.getType());
        assertEquals("http://m.27bao.com/video/1.mp4", viewer.getDataString());
    }

    @Test
    public void adsShowOnlyWhileNotVip() throws Exception {
        AdsUtils.setVIP(true);
        assertTrue(LocalData.getBoolean(LocalData.SHOW_ADS));
        RuntimeEnvironment.getApplication().onCreate();
        start();
        assertEquals(2, ((ViewGroup) mPager.getParent()).getChildCount());
        ItemListActivity activity = openGroup(1);
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.AdLinearLayout)).getChildCount());
        for (int i = 0; i < 100; i++) {
            AdsUtils.showRndPopAds(activity);
        }
        assertFalse(ShadowToast.showedToast("广告（弹出广告位）"));

        AdsUtils.setVIP(false);
        for (int i = 0; i < 100; i++) {
            AdsUtils.showRndPopAds(activity);
        }
        assertTrue(ShadowToast.showedToast("广告（弹出广告位）"));
    }
}
