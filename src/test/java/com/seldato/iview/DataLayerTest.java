package com.seldato.iview;

import com.seldato.iview.structs.Category;
import com.seldato.iview.structs.GroupCategory;
import com.seldato.iview.structs.ItemCategory;
import com.seldato.iview.utils.DBUtil;
import com.seldato.iview.utils.LocalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void categoriesAreCachedOncePerSite() {
        DBUtil.insertCategory(new Category("a", "http://x/a/"), "http://x/");
        DBUtil.insertCategory(new Category("a again", "http://x/a/"), "http://x/");
        DBUtil.insertCategory(new Category("b", "http://x/b/"), "http://x/");
        List<Category> cached = DBUtil.getCategories("http://x/");
        assertEquals(2, cached.size());
        assertEquals("a", cached.get(0).getTitle());
        assertTrue(DBUtil.getCategories("http://y/").isEmpty());
    }

    @Test
    public void groupStatusStoresNewGroupsAndCopiesTheirFlags() {
        GroupCategory group = new GroupCategory("g", "http://x/a/1.html", "http://x/1.jpg");
        DBUtil.setGroupStatus("http://x/a/", group);
        assertFalse(group.isIsLoaded() || group.isIsViewed());
        assertFalse(DBUtil.setGroupLoaded("http://x/a/2.html"));

        assertTrue(DBUtil.setGroupLoaded(group.getUrl()));
        GroupCategory loaded = new GroupCategory("g", group.getUrl(), null);
        DBUtil.setGroupStatus("http://x/a/", loaded);
        assertTrue(loaded.isIsLoaded());
        assertFalse(loaded.isIsViewed());

        DBUtil.setGroupRead(group.getUrl());
        GroupCategory read = new GroupCategory("g", group.getUrl(), null);
        DBUtil.setGroupStatus("http://x/a/", read);
        assertTrue(read.isIsViewed());
    }

    @Test
    public void itemTypesComeBackFromTheirOrdinals() {
        for (ItemCategory.Type type : ItemCategory.Type.values()) {
            DBUtil.insertItem(new ItemCategory(type.name(), "http://x/" + type, type, "http://x/g.jpg"), "http://x/g/");
        }
        DBUtil.insertItem(new ItemCategory("again", "http://x/Gif", ItemCategory.Type.Picture, null), "http://x/g/");
        List<ItemCategory> items = DBUtil.getGroupItems("http://x/g/");
        assertEquals(ItemCategory.Type.values().length, items.size());
        for (ItemCategory item : items) {
            assertEquals(item.getTitle(), item.getType().name());
            assertEquals("http://x/g.jpg", item.getGroupImageUrl());
        }
        assertFalse(DBUtil.containsItem("http://x/none"));
    }

    @Test
    public void lastViewIsKeptPerCategory() {
        assertEquals("", LocalData.getLastView("http://x/a/"));
        LocalData.setLastView("http://x/a/", "http://x/a/3.html");
        assertEquals("http://x/a/3.html", LocalData.getLastView("http://x/a/"));
        assertEquals("", LocalData.getLastView("http://x/b/"));
    }
}
