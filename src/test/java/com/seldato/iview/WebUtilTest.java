/*
 * Checks WebUtil's scraping against the site that the tests serve. It covers group lists, which
 * have absolute item and icon links and a relative next-page link that turns null on the last
 * page, and item details, whose type, title and next link depend on the page. It also checks how
 * each entry point reports a stopped site or watching turned off.
 */
package com.seldato.iview;

import com.seldato.iview.structs.ItemCategory;
import com.seldato.iview.utils.WebUtil;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class WebUtilTest extends OnSite {

    @Test
    public void groupPagesGiveAbsoluteLinksAndTheNextPageAsWritten() throws IOException {
        WebUtil.GroupHolder first = WebUtil.getGroups(MEINV, MEINV);
        assertEquals(6, first.getList().size());
        assertEquals(MEINV + "1.html", first.getList().get(0).getUrl());
        assertEquals("http://m.27bao.com/img/p1.jpg", first.getList().get(0).getIconUrl());
        assertEquals("list_2.html", first.getNextUrl());

        // The next link is relative, so it is joined to MEINV before the second fetch.
        WebUtil.GroupHolder last = WebUtil.getGroups(MEINV + first.getNextUrl(), MEINV);
        assertEquals("美女：第7组", last.getList().get(0).getTitle());
        assertNull(last.getNextUrl());
        // A group url that no page lists gives null.
        assertNull(WebUtil.searchForGroupUrl(MEINV, MEINV + "99.html"));
    }

    @Test
    public void itemPagesGiveTheirTypeTitleAndNextPage() {
        ItemCategory picture = WebUtil.getGroupDetail(MEINV + "1.html", MEINV + "1.html", "icon");
        assertEquals(ItemCategory.Type.Picture, picture.getType());
        assertEquals("第1组 图1", picture.getTitle());
        assertEquals(MEINV + "1_2.html", picture.getNextUrl());

        ItemCategory video = WebUtil.getGroupDetail(MEINV + "1_4.html", MEINV + "1.html", "icon");
        assertEquals(ItemCategory.Type.Video, video.getType());
        assertEquals("第1组 视频", video.getTitle());
        assertEquals("icon", video.getGroupImageUrl());
        // On the group's last item the next link is an empty string, whereas getGroups marks its
        // last page with null.
        assertEquals("", video.getNextUrl());
        ItemCategory flash = WebUtil.getGroupDetail(MEINV + "flash.html", MEINV + "1.html", "icon");
        assertEquals("http://m.27bao.com/video/2.flv", flash.getUrl());
    }

    @Test
    public void failedFetchesGiveNothing() {
        // Once the site stops, getGroups throws IOException, while the other entry points return
        // empty or null.
        site.stop();
        assertTrue(WebUtil.getCategories().isEmpty());
        assertNull(WebUtil.getGroupDetail(MEINV + "1.html", MEINV + "1.html", "icon"));
        assertNull(WebUtil.searchForGroupUrl(MEINV, MEINV + "1.html"));
        try {
            WebUtil.getGroups(MEINV, MEINV);
            fail();
        } catch (IOException expected) {
            // TabFragment shows net_error for it
        }
    }

    @Test
    public void nothingIsFetchedWhileWatchingIsOff() throws IOException {
        // mCanWatch is static, so the finally block turns it back on for the tests that follow.
        WebUtil.mCanWatch = false;
        try {
            assertNull(WebUtil.getCategories());
            assertNull(WebUtil.getGroups(MEINV, MEINV));
            assertNull(WebUtil.getGroupDetail(MEINV + "1.html", MEINV + "1.html", "icon"));
        } finally {
            WebUtil.mCanWatch = true;
        }
    }
}
