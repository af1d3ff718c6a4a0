package com.seldato.iview;

import com.seldato.iview.host.Launcher;
import com.seldato.iview.host.SiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Runs each test against the stand-in site.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OnSite {
    protected static final String SITE = "http://m.27bao.com/";
    protected static final String MEINV = SITE + "meinv/";
    protected SiteServer site;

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
}
