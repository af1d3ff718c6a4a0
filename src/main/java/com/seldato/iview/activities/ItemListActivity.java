/*
 * Shows a horizontal pager of groups, one fragment per group, starting from a list, position and
 * paging URLs passed in by the launching activity. Selecting a page retitles the toolbar, marks
 * the group read and viewed, and fetches the next page of groups in the background when the user
 * nears the end of the list. Leaving through back or the toolbar arrow returns the possibly grown
 * list, current page and next-page URL to the caller. Each fragment fills its list either by
 * walking a chain of web pages one item at a time or by reading stored items from the database.
 */
package com.seldato.iview.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.waps.AppConnect;

import com.seldato.iview.R;
import com.seldato.iview.adapters.RecyclerViewAdapter;
import com.seldato.iview.structs.GroupCategory;
import com.seldato.iview.structs.ItemCategory;
import com.seldato.iview.utils.AdsUtils;
import com.seldato.iview.utils.DBUtil;
import com.seldato.iview.utils.LocalData;
import com.seldato.iview.utils.WebUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemListActivity extends AppCompatActivity {

	/**
	 * These keys are used both for the launch intent and for the result bundle, so the caller can
	 * read the result with the same constants.
	 */
	public static final String GROUP_LIST = "group_list";
	public static final String POSITION = "group_position";
	public static final String BASE_URL = "base_url";
	public static final String NEXT_URL = "next_url";

	private String TAG = ItemListActivity.class.getSimpleName();
	private Context mContext;
	private Toolbar mToolbar;
	private List<GroupCategory> mGroupList;
	ViewPager mViewPager = null;
	GroupPagerAdapter mGroupPagerAdapter;
	/**
	 * Relative path appended to mBaseCategoryUrl to request the next page of groups; null or empty
	 * means there is nothing more to fetch.
	 */
	private String mNextCategoryUrl;
	private String mBaseCategoryUrl;
	private boolean mHasMore;
	/**
	 * Guards against starting a second load, since updateTitle runs on every page selection and
	 * could otherwise queue duplicate requests.
	 */
	private boolean mIsLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);
		mContext = this;
		Intent intent = getIntent();
		if (null == intent) {
			Toast.makeText(mContext, "Intent cannot be null!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		int pos = intent.getIntExtra(POSITION, 0);
		mBaseCategoryUrl = intent.getStringExtra(BASE_URL);
		mNextCategoryUrl = intent.getStringExtra(NEXT_URL);
		mHasMore = !TextUtils.isEmpty(mNextCategoryUrl);
		mGroupList = (List<GroupCategory>) intent.getSerializableExtra(GROUP_LIST);
		// A position equal to or past the end of the list is rejected here, so the pager never
		// asks for a group that does not exist.
		if (null == mGroupList || mGroupList.isEmpty() || mGroupList.size() <= pos) {
			Log.e(TAG, "Incorrect Parameters");
			Toast.makeText(mContext, "参数有误！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// initToolBar must run before init, because init calls updateTitle, which sets the title
		// on mToolbar.
		initToolBar();
		init(pos);
		// The banner is placed into AdLinearLayout only for users who are not VIP.
		if (!AdsUtils.isVIP()) {
			LinearLayout adlayout = (LinearLayout) findViewById(R.id.AdLinearLayout);
			AppConnect.getInstance(mContext).showBannerAd(mContext, adlayout);

		}
	}

	private void init(int pos) {
		mGroupPagerAdapter = new GroupPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(mGroupPagerAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTitle(position);
				System.gc();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		mViewPager.setCurrentItem(pos);
		// Called directly so the starting page gets its title, read mark and prefetch check
		// without waiting for a page change.
		updateTitle(pos);
	}

	private void updateTitle(int position) {
		final GroupCategory group = mGroupList.get(position);
		String title = group.getTitle();
		// Keeps only the text after the first ASCII colon, falling back to a full-width colon; for
		// "Set:Beach" index is 3 and the title becomes "Beach", and with no colon index is -1 so
		// substring(0) keeps the whole title.
		int index = title.indexOf(":");
		if (index < 0)
			index = title.indexOf("：");
		title = title.substring(index + 1);
		mToolbar.setTitle(title);
		new Thread(new Runnable() {
			@Override
			public void run() {
				DBUtil.setGroupRead(group.getUrl());
			}
		}).start();

		group.setIsViewed(true);
		// Prefetch triggers on the last two pages: with 10 groups, positions 8 and 9 pass the test
		// since both exceed 7.
		if (position > mGroupList.size() - 3 && mHasMore && !mIsLoading) {
			loadNextPage();
		}
		LocalData.setLastView(mBaseCategoryUrl, group.getUrl());
	}

	private void loadNextPage() {
		Toast.makeText(mContext, "正在加载下一组", Toast.LENGTH_SHORT).show();
		// Set on the main thread before the task starts, so a page selection that arrives while
		// the request is running sees the flag.
		mIsLoading = true;
		new AsyncTask<Void, Void, WebUtil.GroupHolder>() {
			@Override
			protected WebUtil.GroupHolder doInBackground(Void... params) {
				String requestUrl = mBaseCategoryUrl + mNextCategoryUrl;
				WebUtil.GroupHolder groups = null;
				try {
					// An IOException leaves groups null, which onPostExecute reports as a network
					// error; mHasMore stays true, so the next selection near the end retries the
					// same URL.
					groups = WebUtil.getGroups(requestUrl, mBaseCategoryUrl);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return groups;
			}

			@Override
			protected void onPostExecute(WebUtil.GroupHolder holder) {
				if (null != holder) {
					mGroupList.addAll(holder.getList());
					// Because getItemPosition returns POSITION_NONE, this notification makes the
					// pager rebuild every live fragment, not only add new pages.
					mGroupPagerAdapter.notifyDataSetChanged();
					mNextCategoryUrl = holder.getNextUrl();
					if (TextUtils.isEmpty(mNextCategoryUrl)) {
						Toast.makeText(mContext, "已全部加载完毕", Toast.LENGTH_SHORT).show();
						mHasMore = false;
					}
				} else {
					Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
				mIsLoading = false;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void initToolBar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		// The back arrow stores the result the same way as onBackPressed, so both exits return the
		// current state.
		mToolbar.setTitle(R.string.app_name);// 标题的文字需在setSupportActionBar之前
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationIcon(R.drawable.ic_actionbar_back);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult();
				finish();
			}
		});
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * categoryIndex is passed as the request code so the caller can tell which category a result
	 * belongs to; groupList must be a Serializable list such as ArrayList, or the cast fails.
	 */
	public static void launchActivity(Activity activity, List<GroupCategory> groupList, int position,
									  int categoryIndex,
									  String baseUrl,
									  String nextUrl) {
		Intent intent = new Intent(activity, ItemListActivity.class);
		intent.putExtra(GROUP_LIST, (Serializable) groupList);
		intent.putExtra(POSITION, position);
		intent.putExtra(BASE_URL, baseUrl);
		intent.putExtra(NEXT_URL, nextUrl);
		activity.startActivityForResult(intent, categoryIndex);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_item_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The settings item is consumed here but performs no action.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Packs the same four keys the launch intent uses, with the pager's current page in place of
	 * the starting position, so the caller can resume where the user left off.
	 */
	private void setResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable(GROUP_LIST, (Serializable) mGroupList);
		bundle.putInt(POSITION, mViewPager.getCurrentItem());
		bundle.putString(NEXT_URL, mNextCategoryUrl);
		bundle.putString(BASE_URL, mBaseCategoryUrl);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
	}

	@Override
	public void onBackPressed() {
		setResult();
		// The result must be set before the superclass finishes the activity.
		super.onBackPressed();
	}

	// Since this is an object collection, use a FragmentStatePagerAdapter, and
	// NOT a FragmentPagerAdapter.
	public class GroupPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Updated in setPrimaryItem to the fragment currently shown.
		 */
		public ItemListFragment mCurrFragment;

		public GroupPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			mCurrFragment = (ItemListFragment) object;
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public ItemListFragment getItem(int i) {
			return ItemListFragment.newInstance(mGroupList.get(i));
		}

		@Override
		public int getCount() {
			return mGroupList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Before removing the page, a random popup ad may be shown on the fragment's activity,
			// and the fragment's list is emptied and its tagged image requests cancelled; its
			// onDestroyView and onDestroy are then invoked directly after the superclass removes
			// it.
			ItemListFragment oldFragment = (ItemListFragment) object;
			AdsUtils.showRndPopAds(oldFragment.getActivity());
			oldFragment.destory();
			super.destroyItem(container, position, object);
			oldFragment.onDestroyView();
			oldFragment.onDestroy();
		}

		// 这样每次调用notifyDataSetChanged()都会重新生成新的View
		@Override
		public int getItemPosition(Object object) {
			// Reports every fragment as stale, so notifyDataSetChanged recreates all pages from
			// getItem.
			return POSITION_NONE;
		}
	}

	/**
	 * Shows one group's items in a vertical RecyclerView, loading them when its view is created.
	 */
	public static class ItemListFragment extends Fragment {
		/**
		 * The fragment argument holding the group shown by the fragment.
		 */
		private static final String ARG_GROUP = "section_number";

		private String TAG = ItemListFragment.class.getSimpleName();
		/**
		 * Shared with RecyclerViewAdapter; every change to it is followed by notifyDataSetChanged
		 * on the main thread.
		 */
		private ArrayList<ItemCategory> mItemList;
		private GroupCategory mGroup;
		private RecyclerViewAdapter mAdapter;

		public static ItemListFragment newInstance(GroupCategory group) {
			ItemListFragment fragment = new ItemListFragment();
			Bundle args = new Bundle();
			args.putSerializable(ARG_GROUP, group);
			fragment.setArguments(args);
			return fragment;
		}

		public ItemListFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.group_item_list, container, false);
			// Reading the group from arguments lets a fragment restored by the FragmentManager
			// through the empty constructor still find its group.
			mGroup = (GroupCategory) getArguments().getSerializable(ARG_GROUP);
			mItemList = new ArrayList<>();
			RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_items);
			///创建默认的线性LayoutManager
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
			mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

			//设置LayoutManager
			recyclerView.setLayoutManager(mLayoutManager);
			//// 创建并设置Adapter
			 mAdapter = new RecyclerViewAdapter(this, mGroup.getTitle(), mItemList);
			recyclerView.setAdapter(mAdapter);
			// Loading starts only after mAdapter exists, because progress updates notify it.
			loadImages();
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					// The group title is the Picasso tag that links pausing, resuming and
					// cancelling; requests pause while the user drags and resume when the list
					// settles or stops.
					if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
						Picasso.with(getActivity()).pauseTag(mGroup.getTitle());
					} else {
						Picasso.with(getActivity()).resumeTag(mGroup.getTitle());
					}
				}
			});
			return rootView;
		}

		/**
		 * Empties the shared list, refreshes the adapter and cancels pending Picasso requests
		 * tagged with the group title.
		 */
		public void destory() {
			mItemList.clear();
			mAdapter.notifyDataSetChanged();
			Picasso.with(getActivity()).cancelTag(mGroup.getTitle());

		}

		/**
		 * For a group not yet loaded, follows a chain of pages starting at the group URL, each
		 * page giving one item and the URL of the next, until the next URL is empty; a loaded
		 * group is read from the database instead.
		 */
		public void loadImages() {
			new AsyncTask<Void, ItemCategory, List<ItemCategory>>() {
				@Override
				protected void onPreExecute() {
					// Clears on the main thread before the background work, so reloading does not
					// append to old items.
					mItemList.clear();
				}

				@Override
				protected List<ItemCategory> doInBackground(Void... params) {
					List<ItemCategory> list = new ArrayList<>();
					if (!mGroup.isIsLoaded()) {
						String url = mGroup.getUrl();
						//读取网络数据
						while (!TextUtils.isEmpty(url)) {
							ItemCategory imageItem = WebUtil.getGroupDetail(url, mGroup.getUrl(),
									mGroup.getIconUrl());
							if (null == imageItem) {
								// A failed page aborts the walk without marking the group loaded,
								// so the next load starts again from the first page.
								return null;
							}
							// Each item is published as it arrives, so the list grows page by
							// page; the returned list stays empty on this path and onPostExecute
							// adds nothing more.
							publishProgress(imageItem);
							url = imageItem.getNextUrl();
						}
						// The in-memory flag is set only when the database update succeeds,
						// keeping both in step.
						if (DBUtil.setGroupLoaded(mGroup.getUrl())) {
							Log.d(TAG, mGroup.getUrl() + " loaded");
							mGroup.setIsLoaded(true);
						}
						return list;
					} else {
						//读取数据库
						list.addAll(DBUtil.getGroupItems(mGroup.getUrl()));
						return list;
					}

				}

				@Override
				protected void onProgressUpdate(ItemCategory... values) {
					mItemList.add(values[0]);
					mAdapter.notifyDataSetChanged();
				}

				@Override
				protected void onPostExecute(List<ItemCategory> list) {
					// A null result (a failed walk) or an empty list leaves the items already
					// shown unchanged.
					if (null != list && !list.isEmpty()) {
						mItemList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
