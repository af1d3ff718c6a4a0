/*
 * Wraps one shared SQLite database that caches scraped categories, groups and items, each keyed by
 * url. init must be called first: it builds the helper and opens the writable handle in the static
 * db, which every other method uses. Rows link upward by url, since Groups.group_category and
 * Images.image_group hold parent urls that the getters filter on. Queries and writes run under the
 * DBUtil class lock, while cursors are read after it is released; raising the schema version drops
 * and recreates all three tables.
 */
package com.seldato.iview.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.seldato.iview.structs.Category;
import com.seldato.iview.structs.GroupCategory;
import com.seldato.iview.structs.ItemCategory;

import java.util.ArrayList;
import java.util.List;

public class DBUtil {

    private static final String TAG = DBUtil.class.getSimpleName();
    private static final String DATABASE_NAME = "iView.db";
    /**
     * The url columns are primary keys, so inserting an already stored url fails and insert
     * returns -1 instead of throwing.
     */
    private static final String DATABASE_CREATE_CATEGORY = "create table Categories(category_url text primary key, category_name text,base_url text);";
    /**
     * The loaded and read flags are set to true only by setGroupLoaded and setGroupRead;
     * insertGroup never writes them.
     */
    private static final String DATABASE_CREATE_GROUP = "create table Groups(group_url text primary key, group_name text,group_category text,group_loaded boolean default false,group_read boolean default false,group_img_url text);";
    /**
     * image_type holds an ItemCategory.Type ordinal, read back through the int constructor.
     */
    private static final String DATABASE_CREATE_IMAGE = "create table Images(image_url text primary key, image_name text,image_group text,image_next_url text,image_group_image_url text,image_type integer default 0);";
    /**
     * Raising this number makes onUpgrade wipe and recreate every table, discarding all cached
     * data.
     */
    private static final int DATABASE_VERSION = 6;
    public static final String CATEGORY_TABLE = "Categories";
    public static final String GROUP_TABLE = "Groups";
    public static final String IMAGE_TABLE = "Images";

    private static DatabaseHelper DBHelper;
    /**
     * Single writable handle shared by all methods; null until init runs.
     */
    private static SQLiteDatabase db;

    //Table categories column
    public static final String KEY_CATEGORY_NAME = "category_name";
    public static final String KEY_CATEGORY_URL = "category_url";
    public static final String KEY_BASE_URL = "base_url";
    //Table groups column
    public static final String KEY_GROUP_NAME = "group_name";
    public static final String KEY_GROUP_URL = "group_url";
    //URL of the category of the group
    public static final String KEY_GROUP_CATEGORY = "group_category";
    //Flag indicates if it has been loaded
    public static final String KEY_GROUP_LOADED = "group_loaded";
    //Flag indicates if it has been viewed
    public static final String KEY_GROUP_READ = "group_read";
    public static final String KEY_GROUP_IMG_URL = "group_img_url";
    //Table images column
    public static final String KEY_IMAGE_NAME = "image_name";
    public static final String KEY_IMAGE_URL = "image_url";
    //URL of the group of the image
    public static final String KEY_IMAGE_GROUP = "image_group";
    //URL of the first image showed in the group,used to cache it
    public static final String KEY_IMAGE_GROUP_IMAGE_URL = "image_group_image_url";
    //The Type of the image,Picture,Gif or Video
    public static final String KEY_IMAGE_TYPE = "image_type";
    //URL of the next image
    public static final String KEY_IMAGE_NEXT_URL = "image_next_url";


    /**
     * Creates the helper and opens the database at once, which runs onCreate or onUpgrade when
     * needed; calling it again replaces both the helper and the handle.
     */
    public static synchronized void init(Context ctx) {
        Log.d(TAG, "DB initialized");
        DBHelper = new DatabaseHelper(ctx);
        open();
    }

    /**
     * Besides dropping, it recreates the three tables, so the database is empty but usable
     * afterwards; it works on the passed handle, not the static one.
     */
    public static synchronized void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + CATEGORY_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + GROUP_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + IMAGE_TABLE);
        db.execSQL(DATABASE_CREATE_CATEGORY);
        db.execSQL(DATABASE_CREATE_GROUP);
        db.execSQL(DATABASE_CREATE_IMAGE);
    }

    private static synchronized void open() throws SQLException {
        db = DBHelper.getWritableDatabase();
    }

    /**
     * The static db field keeps the closed handle, so further queries need init first.
     */
    public synchronized static void close() {
        DBHelper.close();
    }

    /**
     * A duplicate category url is only logged as an error, not replaced, because insert returns -1
     * on the primary key conflict.
     */
    public static void insertCategory(Category category, String baseUrl) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_BASE_URL, baseUrl);
        contentValues.put(KEY_CATEGORY_NAME, category.getTitle());
        contentValues.put(KEY_CATEGORY_URL, category.getUrl());
        synchronized (DBUtil.class) {
            long result = db.insert(CATEGORY_TABLE, null, contentValues);
            Log.d(TAG, category.getTitle() + (result == -1 ? " inserting error!" : " is inserted into database"));
        }
    }

    /**
     * Returns plain Category objects stored under baseUrl; an empty list means nothing is cached,
     * which WebUtil.getCategories uses to decide to scrape.
     */
    public static List<Category> getCategories(String baseUrl) {
        String where = KEY_BASE_URL + " =?";
        String[] whereArgs = new String[]{baseUrl};
        String[] select = new String[]{KEY_CATEGORY_NAME, KEY_CATEGORY_URL};
        Cursor cursor;
        // Only the query holds the lock; the cursor is iterated after release.
        synchronized (DBUtil.class) {
            cursor = db.query(CATEGORY_TABLE, select, where, whereArgs, null, null, null);
        }
        List<Category> list = new ArrayList<Category>();
        while (cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex(KEY_CATEGORY_NAME));
            String url = cursor.getString(cursor.getColumnIndex(KEY_CATEGORY_URL));
            Category category = new Category(title, url);
            list.add(category);
        }
        cursor.close();
        return list;
    }

    /**
     * categoryUrl becomes group_category; the flag columns are left out, so a new row starts
     * unloaded and unread.
     */
    public static void insertGroup(GroupCategory group, String categoryUrl) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_GROUP_NAME, group.getTitle());
        contentValues.put(KEY_GROUP_URL, group.getUrl());
        contentValues.put(KEY_GROUP_CATEGORY, categoryUrl);
        contentValues.put(KEY_GROUP_IMG_URL, group.getIconUrl());
        synchronized (DBUtil.class) {
            long result = db.insert(GROUP_TABLE, null, contentValues);
            Log.d(TAG, group.getTitle() + (result == -1 ? " inserting error!" : " is inserted into database"));
        }
    }

    /**
     * The next url column is not selected, so every returned item has a null next url.
     */
    public static List<ItemCategory> getGroupItems(String groupUrl) {
        String where = KEY_IMAGE_GROUP + " =?";
        String[] whereArgs = new String[]{groupUrl};
        String[] select = new String[]{KEY_IMAGE_NAME, KEY_IMAGE_URL, KEY_IMAGE_TYPE, KEY_IMAGE_GROUP_IMAGE_URL};
        Cursor cursor;
        synchronized (DBUtil.class) {
            cursor = db.query(IMAGE_TABLE, select, where, whereArgs, null, null, null);
        }
        List<ItemCategory> list = new ArrayList<ItemCategory>();
        while (cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_NAME));
            String url = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_URL));
            int type = cursor.getInt(cursor.getColumnIndex(KEY_IMAGE_TYPE));
            String groupImageUrl = cursor.getString(cursor.getColumnIndex(KEY_IMAGE_GROUP_IMAGE_URL));
            // type goes through Type.values(), so a stored ordinal outside the enum would throw
            // here.
            ItemCategory item = new ItemCategory(title, url, type, groupImageUrl);
            list.add(item);
        }
        cursor.close();
        return list;
    }

    /**
     * Checks for the url first, so scraping the same item again leaves the existing row, including
     * its group and next url, untouched.
     */
    public static void insertItem(ItemCategory item, String groupUrl) {
        if (!DBUtil.containsItem(item.getUrl())) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_IMAGE_NAME, item.getTitle());
            contentValues.put(KEY_IMAGE_URL, item.getUrl());
            contentValues.put(KEY_IMAGE_GROUP, groupUrl);
            contentValues.put(KEY_IMAGE_GROUP_IMAGE_URL,item.getGroupImageUrl());
            contentValues.put(KEY_IMAGE_TYPE, item.getType().ordinal());
            contentValues.put(KEY_IMAGE_NEXT_URL, item.getNextUrl());
            synchronized (DBUtil.class) {
                db.insert(IMAGE_TABLE, null, contentValues);
            }
        }
    }

    /**
     * Any row with this image url counts; the method takes the class lock itself.
     */
    public static boolean containsItem(String url) {
        synchronized (DBUtil.class) {
            Cursor cursor = db.query(true, IMAGE_TABLE, null,
                    KEY_IMAGE_URL + "=?", new String[]{url}, null, null, null,
                    null);
            boolean exists = cursor.getCount() > 0;
            cursor.close();
            return exists;
        }
    }

    /**
     * Returns true when at least one row matched the url; false means the group has not been
     * inserted.
     */
    public static boolean setGroupLoaded(String url) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_GROUP_LOADED, true);
        String where = KEY_GROUP_URL + " =?";
        String[] whereArgs = new String[]{url};
        synchronized (DBUtil.class) {
            int result = db.update(GROUP_TABLE, contentValues, where, whereArgs);
            return result > 0;
        }
    }

    /**
     * Unlike setGroupLoaded, the count of updated rows is discarded, so an unknown url has no
     * effect.
     */
    public static void setGroupRead(String url) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_GROUP_READ, true);
        String where = KEY_GROUP_URL + " =?";
        String[] whereArgs = new String[]{url};
        synchronized (DBUtil.class) {
            db.update(GROUP_TABLE, contentValues, where, whereArgs);
        }

    }

    /**
     * Copies the stored flags onto group, or inserts it when no row matches its url, storing
     * baseUrl as its category url. Flags are read as integers because SQLite keeps booleans as 0
     * or 1.
     */
    public static void setGroupStatus(String baseUrl, GroupCategory group) {
        Cursor c;
        synchronized (DBUtil.class) {
            c = db.query(true, DBUtil.GROUP_TABLE,
                        new String[]{DBUtil.KEY_GROUP_LOADED, DBUtil.KEY_GROUP_READ}, DBUtil.KEY_GROUP_URL + "=?",
                        new String[]{group.getUrl()}, null, null,
                        null, null);
        }
            if (c.moveToNext()) {
                if (c.getInt(c.getColumnIndex(DBUtil.KEY_GROUP_LOADED)) == 1) {
                    group.setIsLoaded(true);
                }
                if (c.getInt(c.getColumnIndex(DBUtil.KEY_GROUP_READ)) == 1) {
                    group.setIsViewed(true);
                }
            } else {
                //If the group not exists in db,insert it
                DBUtil.insertGroup(group, baseUrl);
            }
            c.close();
    }

    /**
     * Opens the database file at DATABASE_VERSION, calling onCreate for a new file and onUpgrade
     * when the stored version is lower.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE_CATEGORY);
            db.execSQL(DATABASE_CREATE_GROUP);
            db.execSQL(DATABASE_CREATE_IMAGE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Delegates to dropTable, which both drops and recreates, so no per-version migration
            // is done.
            dropTable(db);
        }
    }
}
