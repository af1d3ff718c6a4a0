package com.seldato.iview;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldato.iview.activities.ItemListActivity;
import com.seldato.iview.host.Launcher;
import com.seldato.iview.structs.GroupCategory;
import com.seldato.iview.utils.DBUtil;
import com.seldato.iview.utils.LocalData;
import com.seldato.iview.utils.WebUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends OnSite {

    private GroupCategory group(int row) {
        return (GroupCategory) list().getItemAtPosition(row);
    }

    private TextView message() {
        return (TextView) mPager.findViewById(R.id.tv_message);
    }

    private void pullDown(ListView list, float distance) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }

    @Test
    public void startShowsOneTabPerCategoryAndCachesThem() throws Exception {
        ListView list = start();
        assertEquals(2, mPager.getAdapter().getCount());
        assertEquals("美女", mPager.getAdapter().getPageTitle(0));
        assertEquals("动态图", mPager.getAdapter().getPageTitle(1));
        assertEquals(2, DBUtil.getCategories(WebUtil.BASE_URL).size());
        assertEquals("美女：第1组", group(1).getTitle());
        assertEquals(8, list.getCount());
        // not VIP: the ad bar stands at the bottom of the root layout
        ViewGroup root = (ViewGroup) mPager.getParent();
        assertEquals(1, ((LinearLayout) root.getChildAt(root.getChildCount() - 1)).getChildCount());
        assertTrue(ShadowToast.showedToast("请注意，您正在使用流量浏览图片！"));

        // the next start reads the categories from the database
        site.stop();
        mMain = Launcher.launch().get();
        ViewPager pager = (ViewPager) mMain.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
    }

    @Test
    public void tabPagesThroughTheCategory() throws Exception {
        ListView list = start();
        list.scrollListBy(1000);
        waitFor(() -> list.getCount() == 9);
        assertEquals("已全部加载完毕", ShadowToast.getTextOfLatestToast());
        assertEquals("美女：第7组", group(7).getTitle());

        list.scrollListBy(-2000);
        pullDown(list, 20);
        assertEquals(9, list.getCount());
        pullDown(list, 400);
        waitFor(() -> list.getCount() == 8);
        assertEquals("美女：第1组", group(1).getTitle());

        site.stop();
        pullDown(list, 400);
        waitFor(() -> message().getVisibility() == View.VISIBLE
                && message().getText().toString().equals(mMain.getString(R.string.no_data_pull_refresh)));
        assertEquals(mMain.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getCount());
    }

    @Test
    public void openedGroupComesBackReadWithTheGrownList() throws Exception {
        ListView list = start();
        ItemListActivity items = openGroup(5);
        assertEquals("第5组", ((Toolbar) items.findViewById(R.id.toolbar)).getTitle());
        assertEquals(MEINV + "5.html", LocalData.getLastView(MEINV));
        ViewPager pager = (ViewPager) items.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter().getCount() == 7);
        assertTrue(((LinearLayout) items.findViewById(R.id.AdLinearLayout)).getChildCount() > 0);

        closeGroup(items);
        waitFor(() -> list.getCount() == 9);
        assertTrue(group(5).isIsViewed());
        GroupCategory stored = new GroupCategory("", MEINV + "5.html", "");
        waitFor(() -> {
            DBUtil.setGroupStatus(MEINV, stored);
            return stored.isIsViewed();
        });
        TextView title = (TextView) list.getChildAt(5 - list.getFirstVisiblePosition()).findViewById(R.id.tv_group_title);
        assertEquals(mMain.getResources().getColor(R.color.text_grey1), title.getCurrentTextColor());
        // the returned list is the whole category, so the tab asks for no further page
        String netError = mMain.getString(R.string.net_error);
        Launcher.runUntil(() -> ShadowToast.showedToast(netError), 1000);
        assertFalse(ShadowToast.showedToast(netError));
    }

    @Test
    public void goToLastFindsTheStoredGroup() throws Exception {
        ListView list = start();
        shadowOf(mMain).clickMenuItem(R.id.action_last_view);
        assertEquals("未找到上次浏览位置", ShadowToast.getTextOfLatestToast());

        LocalData.setLastView(MEINV, MEINV + "7.html");
        shadowOf(mMain).clickMenuItem(R.id.action_last_view);
        waitFor(() -> list.getCount() == 3);
        assertEquals("美女：第7组", group(1).getTitle());
        assertEquals("已全部加载完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recreatedLauncherReachesTheTabsShown() throws Exception {
        ListView first = start();
        first.scrollListBy(1000);
        waitFor(() -> first.getCount() == 9);
        mController.recreate();
        ListView list = shown();
        // every page was loaded before, so the restored tab asks for none again
        Launcher.runUntil(() -> list.getCount() != 9, 1000);
        assertEquals(9, list.getCount());
        shadowOf(mMain).clickMenuItem(R.id.action_last_view);
        assertTrue(ShadowToast.showedToast("未找到上次浏览位置"));

        ItemListActivity items = openGroup(3);
        closeGroup(items);
        assertTrue(((GroupCategory) list.getItemAtPosition(3)).isIsViewed());
    }
}
