package com.seldato.iview;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.seldato.iview.activities.ItemListActivity;
import com.seldato.iview.host.Launcher;
import com.seldato.iview.host.SiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stand-in site, with the app started from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OnSite {
    protected static final String MEINV = "http://m.27bao.com/meinv/";
    protected SiteServer site;
    protected ActivityController<? extends Activity> mController;
    protected Activity mMain;
    protected ViewPager mPager;
    protected Intent mOpened;

    @Before
    public void startSite() throws IOException {
        site = new SiteServer();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", Launcher.runUntil(condition, 15000));
    }

    /**
     * Starts the app and waits for the first tab's first page.
     */
    protected ListView start() throws InterruptedException {
        mController = Launcher.launch();
        return shown();
    }

    /**
     * Waits for the launcher's tabs and the first tab's first page, after a start or a recreation.
     */
    protected ListView shown() throws InterruptedException {
        mMain = mController.get();
        mPager = (ViewPager) mMain.findViewById(R.id.view_pager);
        waitFor(() -> mPager.getAdapter() != null && list() != null && list().getCount() > 2);
        return list();
    }

    protected ListView list() {
        return (ListView) mPager.findViewById(R.id.list_view);
    }

    /**
     * Taps the row of the first tab and starts the ItemListActivity that the tap asks for.
     */
    protected ItemListActivity openGroup(int row) {
        list().performItemClick(list().getChildAt(row), row, row);
        mOpened = shadowOf(mMain).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ItemListActivity.class, parceled(mOpened)).setup().get();
    }

    /**
     * Goes back from the group pager and hands its result to the launcher, as Android does.
     */
    protected void closeGroup(ItemListActivity items) {
        items.onBackPressed();
        ShadowActivity shadow = shadowOf(items);
        shadowOf(mMain).receiveResult(mOpened, shadow.getResultCode(), parceled(shadow.getResultIntent()));
    }

    protected static Intent parceled(Intent intent) {
        // Android hands intents between activities as parcels, so each side gets its own copy.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }
}
