/*
 * Scrapes a mobile website with Jsoup into categories, groups and items, caching results through
 * DBUtil. Categories come from the database when present, otherwise from the site's menu.
 * getGroups reads one listing page and its next-page link, searchForGroupUrl walks those pages to
 * find a remembered group, and getGroupDetail reads one item page, stores it and returns the url
 * of the following page. When the static mCanWatch switch is off, the network methods skip
 * fetching and return null.
 */
package com.seldato.iview.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.seldato.iview.structs.Category;
import com.seldato.iview.structs.GroupCategory;
import com.seldato.iview.structs.ItemCategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebUtil {
	private static final String TAG = WebUtil.class.getSimpleName();
	private static final String NEXT_PAGE = "下一页";
	public final static String BASE_URL = "http://m.27bao.com/";

	/**
	 * Public, mutable switch checked before each fetch.
	 */
	public static boolean mCanWatch= true;

	//Get the categories data
	public static List<Category> getCategories() {
        // An empty cache triggers a scrape; with mCanWatch off the result can be null rather than
        // empty.
        List<Category> list=DBUtil.getCategories(BASE_URL);
        if(list.size()==0){
            list=queryCategories();
        }
        return list;
	}

    private static List<Category> queryCategories() {
        List<Category> categories = new ArrayList<Category>();
        if (mCanWatch) {
            Document doc = null;
            try {
                doc = Jsoup.connect(BASE_URL).get();
                Element idElement = doc.getElementById("menu");
                Elements element = idElement.getElementsByTag("ul");
                Elements lis = element.select("li");
                for (Element li : lis) {
                    Elements as = li.getElementsByTag("a");
                    String title = as.text();
                    //Ignore index page
                    if (title.equals("首页"))
                        continue;
                    String url = as.attr("href").trim();
                    if (url.startsWith("/")) {
                        url = BASE_URL + url.substring(1);
                    }
                    Category category = new Category(title, url);
                    // Stored as soon as parsed, so later runs find these in the database and skip
                    // the network.
                    DBUtil.insertCategory(category, BASE_URL);
                    categories.add(category);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            categories = null;
        }
        return categories;
    }

	/**
	 * Parses list items under the element with id main into groups, syncing each with the
	 * database, then looks in the showpage block for the NEXT_PAGE link. Unlike the other
	 * scrapers, IO errors propagate to the caller.
	 */
	public static GroupHolder getGroups(String requestUrl,String baseCategoryUrl) throws IOException {
		GroupHolder groupHolder=null;
		if (mCanWatch) {
			groupHolder=new GroupHolder();
			Document doc = Jsoup.connect(requestUrl).get();
			List<GroupCategory> groups = new ArrayList<GroupCategory>();
			Element idElement = doc.getElementById("main");
			Elements element = idElement.getElementsByTag("ul");
			Elements lis = element.select("li");
			for (Element li : lis) {
				Elements as = li.getElementsByTag("a");
				String title = as.text();
				String url = as.attr("href").trim();
				if (url.startsWith("/")) {
					url = BASE_URL + url.substring(1);
				}
				//Get the img url of children groups to decorate
				Elements imgs=li.getElementsByTag("img");
				// attr on Elements returns the src of the first img that has one, or an empty
				// string when there is none.
				String img=imgs.attr("src").trim();
				if (img.startsWith("/")) {
					img = BASE_URL + img.substring(1);
				}
				GroupCategory g = new GroupCategory(title, url,img);
				//Test whether the group has been loaded,and set it
				DBUtil.setGroupStatus(baseCategoryUrl, g);
				groups.add(g);
			}
			groupHolder.setList(groups);
			Elements element2 = idElement.getElementsByClass("showpage");
			lis = element2.select("li");
			String nextUrl = null;
			for (Element li : lis) {
				Elements as = li.getElementsByTag("a");
				String text = as.text();
				if (text.equals(NEXT_PAGE)) {
					// Kept as written in the page, not resolved against BASE_URL;
					// searchForGroupUrl appends it to the category url.
					nextUrl = as.attr("href").trim();
					break;
				}
			}
			// A missing or empty link leaves nextUrl null in the holder, which marks the last
			// page.
			if (!TextUtils.isEmpty(nextUrl))
				groupHolder.setNextUrl(nextUrl);
		}
		return groupHolder;

	}
	/**
	 * Fetches a category's pages in order until one lists lastGroupUrl and returns that page's
	 * holder; if the group is on page three, the suffixes are empty, then the first and second
	 * next links. Returns null when pages run out, the switch is off or a fetch fails.
	 */
	public static GroupHolder searchForGroupUrl(String baseCategoryUrl,String lastGroupUrl){
		GroupHolder groupHolder;
		String nextUrl="";
		try {
			while (true){
				String requestUrl=baseCategoryUrl+nextUrl;
				groupHolder=getGroups(requestUrl,baseCategoryUrl);
				if(groupHolder==null){
					return null;
				}
				List<GroupCategory> list=groupHolder.getList();
				for(GroupCategory groupCategory:list){
					if(groupCategory.getUrl().equals(lastGroupUrl)){
						return groupHolder;
					}
				}
				nextUrl=groupHolder.getNextUrl();
				if(TextUtils.isEmpty(nextUrl)){
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 *Get the ItemCategory of current image
	 * @param requestUrl The url of current image
	 * @param baseGroupUrl The url of current group
	 * @param groupImageUrl The url of a image in the group used to cache
     * @return the ItemCategory of current image
	 */
	public static ItemCategory getGroupDetail(String requestUrl, String baseGroupUrl,String groupImageUrl) {
		Log.d(TAG,"Find image url in "+requestUrl);
		// Stays null when the switch is off, when a flash item has no url, or after an IO error,
		// since it is assigned only after the page is parsed.
		ItemCategory result = null;
		if (mCanWatch) {
			try {
				Document doc = Jsoup.connect(requestUrl).get();
				Element idElement = doc.getElementById("main");
				String url, title;
				Element element = idElement.getElementById("imgString");
				//Test whether it's a picture group
                Elements pics = element.getElementsByTag("img");
                // An img inside imgString means a picture or gif page; otherwise the media url is
                // looked for in an embed's flashvars.
                if(pics.size()!=0){
                    url = pics.attr("src").trim();
                    if(TextUtils.isEmpty(url)){
                        //If the url of the imgString is empty,use the default
                        url=groupImageUrl;
                    }
                    if (url.startsWith("/")) {
                        url = BASE_URL + url.substring(1);
                    }
                    title = pics.attr("alt").trim();
                    result = new ItemCategory(title, url,getItemType(url),groupImageUrl);
                }else{
					Elements embed=element.select("embed");
					String flashvars = embed.attr("flashvars");
					// For flashvars v=httpABC&x=1, begin is 2 and end is 9, so the url is httpABC.
					int begin = flashvars.indexOf("http");
					int end = flashvars.indexOf("&", begin);
					//Without a parameter after it the url runs to the end of flashvars
					if (end == -1) {
						end = flashvars.length();
					}
					if (begin < 0) {
						Log.e(TAG, "The Flash url is empty where requestUrl: " + requestUrl);
						return null;
					}
					url = flashvars.substring(begin, end);
					if (url.startsWith("/")) {
						url = BASE_URL + url.substring(1);
					}
					title = idElement.getElementsByTag("h1").text();
					result = new ItemCategory(title, url,getItemType(url),groupImageUrl);
                }
				// Get the next page url
				Elements element2 = idElement.select("li");
				// Stays empty on the last page, so callers see an empty next url rather than null.
				String nextUrl = "";
				for (Element li : element2) {
					Elements as = li.getElementsByTag("a");
					String text = as.text();
					if (text.equals(NEXT_PAGE)) {
						nextUrl = as.attr("href").trim();
						// The href is relative to the current page's folder: for requestUrl
						// a/b/3.html and href 4.html the next url is a/b/4.html.
						nextUrl = requestUrl.substring(0,
								requestUrl.lastIndexOf("/") + 1) + nextUrl;
						break;
					}
				}
				result.setNextUrl(nextUrl);
				// Stored under the group url; insertItem skips urls already present.
				DBUtil.insertItem(result, baseGroupUrl);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Chooses the type from the url's ending, case-sensitively; anything else, including uppercase
	 * extensions or trailing query strings, is Unknown.
	 */
	private static ItemCategory.Type getItemType(String url){
		ItemCategory.Type type= ItemCategory.Type.Unknown;
		if(url.endsWith(".jpg")){
			type= ItemCategory.Type.Picture;
		}else if(url.endsWith(".gif")){
			type= ItemCategory.Type.Gif;
		}else if(url.endsWith(".mp4")||url.endsWith(".flv")){
			type= ItemCategory.Type.Video;
		}
		return type;
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		}
		return false;
	}

	public static boolean checkIsWifiActiv(Context context) {
		ConnectivityManager cManage = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cManage != null) {
			// Scans every network the system reports and returns true as soon as a WIFI one is
			// connected.
			NetworkInfo[] info = cManage.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (NetworkInfo anInfo : info) {
					if ("WIFI".equals(anInfo.getTypeName())) {
						if (anInfo.isConnected()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

    /**
     * One listing page: its groups and the raw next-page href, which is null on the last page.
     */
    public static class GroupHolder {
        List<GroupCategory> list;
        String nextUrl;

        public void setList(List<GroupCategory> list) {
            this.list = list;
        }

        public void setNextUrl(String nextUrl) {
            this.nextUrl = nextUrl;
        }

        public List<GroupCategory> getList() {
            return list;
        }

        public String getNextUrl() {
            return nextUrl;
        }
    }
}
