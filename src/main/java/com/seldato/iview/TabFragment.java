/*
 * Shows one category's groups as a pull-to-refresh, load-more list that is fetched page by page.
 * Each request joins the base URL and the next-page suffix, appends the returned groups to the
 * list the adapter displays, and stores the holder's next URL as the new suffix. An empty suffix
 * on a non-empty list means the last page, so load-more is turned off. Refresh, a result from
 * ItemListActivity and the jump to the last-viewed group each replace both the list and the
 * suffix, so later page loads continue from the new state.
 */
package com.seldato.iview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldato.iview.activities.ItemListActivity;
import com.seldato.iview.adapters.GroupAdapter;
import com.seldato.iview.structs.GroupCategory;
import com.seldato.iview.utils.LocalData;
import com.seldato.iview.utils.WebUtil;
import com.seldato.iview.views.RefreshListView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TabFragment extends Fragment {

    /**
     * Bundle keys shared by the creation arguments and the saved instance state.
     */
    private static final String TAG = TabFragment.class.getSimpleName();
    private static final String URL = "baseCategoryUrl";
    private static final String INDEX = "category_index";
    private static final String NEXT_PAGE = "next_page";
    private static final String GROUPS = "groups";

    /**
     * Also used as the Picasso pause/resume tag, as the key for the last-viewed lookup, and to
     * match results coming back from ItemListActivity.
     */
    private String mBaseCategoryUrl;
    private int mCategoryIndex;
    private List<GroupCategory> mGroupList;
    private GroupAdapter mGroupAdapter;
    /**
     * Empty means "request the first page" while the list is empty, and "no more pages" once
     * groups have been loaded.
     */
    private String mNextCategoryPageUrl;

    private RefreshListView mListView;
    private View mBackgroundV;
    private TextView mMsgTV;
    /**
     * Stops a load-more gesture from starting a second request while one is running.
     */
    private boolean mIsLoading = false;
    private AsyncTask<Void, Void, WebUtil.GroupHolder> mLoadGroupTask;

    /**
     * Only the URL goes into the arguments, so on a fresh start getInt(INDEX) finds no key and the
     * category index is 0.
     */
    public static TabFragment newInstance(String url) {
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments and brings back the groups already loaded, so a
        // recreated fragment does not start from an empty list.
        if (savedInstanceState != null) {
            mBaseCategoryUrl = savedInstanceState.getString(URL);
            mCategoryIndex = savedInstanceState.getInt(INDEX);
            mGroupList = (List<GroupCategory>) savedInstanceState.getSerializable(GROUPS);
            mNextCategoryPageUrl = savedInstanceState.getString(NEXT_PAGE, "");
        } else if (getArguments() != null) {
            mBaseCategoryUrl = getArguments().getString(URL);
            mCategoryIndex = getArguments().getInt(INDEX);
            mGroupList = new ArrayList<>();
            mNextCategoryPageUrl = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pic_list, container, false);

        mBackgroundV = rootView.findViewById(R.id.ll_back);
        mMsgTV = (TextView) mBackgroundV.findViewById(R.id.tv_message);
        mListView = (RefreshListView) rootView.findViewById(R.id.list_view);

        // The loading message is visible only while the list is empty.
        setBackground(R.string.loading);

        mGroupAdapter = new GroupAdapter(getActivity(), mGroupList, mBaseCategoryUrl);
        mListView.setAdapter(mGroupAdapter);
        // A view recreated after the last page keeps its groups and asks for no page again.
        boolean hasMore = mGroupList.isEmpty() || !TextUtils.isEmpty(mNextCategoryPageUrl);
        // Example: a fresh list gives hasMore true and page one is requested. A restored list of
        // 20 groups with suffix "" gives false, so no request is made.
        mListView.setPullLoadEnable(hasMore);
        mListView.setPullRefreshEnable(true);
        mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the list first makes setBackground show the loading panel again.
                mGroupList.clear();
                mGroupAdapter.notifyDataSetChanged();
                setBackground(R.string.loading);

                // Resetting the suffix makes the next request use the base URL alone, which
                // fetches the first page.
                mNextCategoryPageUrl = "";
                mListView.setPullLoadEnable(true);
                // A page still loading would be appended to the new list, so it is dropped.
                if (mLoadGroupTask != null) {
                    mLoadGroupTask.cancel(true);
                }
                loadNextPage();
            }

            @Override
            public void onLoadMore() {
                if (!mIsLoading) {
                    loadNextPage();
                } else {
                    // Only closes the footer's loading state, so the request already running
                    // finishes alone.
                    mListView.onLoadMoreComplete();
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                    // Requests tagged with the category URL are paused while flinging and resumed
                    // in every other scroll state.
                    Picasso.with(getActivity()).pauseTag(mBaseCategoryUrl);
                } else {
                    Picasso.with(getActivity()).resumeTag(mBaseCategoryUrl);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List-view positions are one ahead of group indexes, as setSelection(pos + 1)
                // elsewhere also assumes. The category index is passed so that onActivityResult
                // can recognise the reply, and the current list and suffix are passed so paging
                // can go on in the activity.
                ItemListActivity.launchActivity(getActivity(), mGroupList, position - 1, 
                        mCategoryIndex, mBaseCategoryUrl, mNextCategoryPageUrl);
            }
        });

        if (hasMore) {
            loadNextPage();
        }

        return rootView;
    }

    /**
     * Runs one page request in the background and merges its result on the UI thread. Callers rely
     * on mIsLoading being cleared and on both list footers being completed when it finishes.
     */
    private void loadNextPage() {
        mIsLoading = true;
        mLoadGroupTask = new AsyncTask<Void, Void, WebUtil.GroupHolder>() {
            @Override
            protected WebUtil.GroupHolder doInBackground(Void... params) {
                // Example: base B with suffix "" requests B. With suffix S it requests B followed
                // by S.
                String requestUrl = mBaseCategoryUrl + mNextCategoryPageUrl;
                WebUtil.GroupHolder groups = null;
                try {
                    groups = WebUtil.getGroups(requestUrl, mBaseCategoryUrl);
                } catch (IOException e) {
                    // A failed fetch leaves the holder null, which onPostExecute reports as a
                    // network error without changing the list.
                    e.printStackTrace();
                }

                return groups;
            }

            @Override
            protected void onPostExecute(WebUtil.GroupHolder holder) {
                if (holder != null) {
                    mGroupList.addAll(holder.getList());
                    mGroupAdapter.notifyDataSetChanged();

                    mNextCategoryPageUrl = holder.getNextUrl();
                    if (TextUtils.isEmpty(mNextCategoryPageUrl)) {
                        Toast.makeText(getActivity(), "已全部加载完毕", Toast.LENGTH_SHORT).show();
                        mListView.setPullLoadEnable(false);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
                }
                // Runs after both success and failure. The panel stays visible only if the list is
                // still empty, and it now shows the pull-to-refresh hint.
                setBackground(R.string.no_data_pull_refresh);

                mIsLoading = false;
                // Either gesture may have started this load, so whichever footer is active is
                // completed.
                if (mListView.isRefreshing()) {
                    mListView.onRefreshComplete();
                }

                if (mListView.isLoadingMore()) {
                    mListView.onLoadMoreComplete();
                }
            }
        };
        // Runs on the thread pool rather than the default serial executor.
        mLoadGroupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled AsyncTask does not call onPostExecute, so a late result cannot touch views
        // that have been destroyed.
        if (mLoadGroupTask != null) {
            mLoadGroupTask.cancel(true);
        }
    }

    public void setBackground(int textRes) {
        // The panel shows only when there are no groups, so the message alone changes once items
        // exist.
        mBackgroundV.setVisibility(mGroupList.size() == 0 ? View.VISIBLE : View.GONE);
        mMsgTV.setText(textRes);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(URL, mBaseCategoryUrl);
        outState.putString(NEXT_PAGE, mNextCategoryPageUrl);
        outState.putInt(INDEX, mCategoryIndex);
        // The whole list is saved so that recreation restores it instead of fetching again.
        outState.putSerializable(GROUPS, (Serializable)mGroupList);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers to this fragment's own request code, with OK and data, are handled.
        if (requestCode != mCategoryIndex || resultCode != Activity.RESULT_OK 
                || data == null) return;

        String baseUrl = data.getStringExtra(ItemListActivity.BASE_URL);
        // The base URL must match as well, so a list from another category never replaces this
        // one.
        if (!baseUrl.equals(mBaseCategoryUrl)) return;
        List<GroupCategory> list = (List<GroupCategory>) data.getSerializableExtra(ItemListActivity.GROUP_LIST);
        mNextCategoryPageUrl = data.getStringExtra(ItemListActivity.NEXT_URL);
        // The returned suffix decides load-more here too: an empty suffix turns it off.
        mListView.setPullLoadEnable(!TextUtils.isEmpty(mNextCategoryPageUrl));
        mGroupList.clear();
        mGroupList.addAll(list);
        mGroupAdapter.notifyDataSetChanged();

        // The position is a group index, so it is shifted by one for the list view. Out-of-range
        // values leave the scroll as it is.
        int pos = data.getIntExtra(ItemListActivity.POSITION, 0);
        if (mListView != null && pos < mGroupList.size()) {
            mListView.setSelection(pos + 1);
        }
    }

    /**
     * Finds the stored last-viewed group URL for this category. A background search then replaces
     * the list and suffix with the search result and scrolls to the last group flagged as viewed.
     */
    public void goToLast() {
        final String lastGroupUrl = LocalData.getLastView(mBaseCategoryUrl);
        if (TextUtils.isEmpty(lastGroupUrl)) {
            Toast.makeText(getActivity(), "未找到上次浏览位置", Toast.LENGTH_SHORT).show();
        } else {
            new AsyncTask<String, Void, WebUtil.GroupHolder>() {
                private ProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setTitle("请稍后");
                    progressDialog.setMessage("正在查找上次浏览位置");
                    progressDialog.show();
                }

                @Override
                protected WebUtil.GroupHolder doInBackground(String... params) {
                    // params[0] is the stored last-viewed group URL passed to execute.
                    return WebUtil.searchForGroupUrl(mBaseCategoryUrl, params[0]);
                }

                @Override
                protected void onPostExecute(WebUtil.GroupHolder holder) {
                    // The dialog is dismissed before either outcome, so it never stays open after
                    // the search.
                    progressDialog.dismiss();
                    if (holder == null) {
                        Toast.makeText(getActivity(), "查找上次浏览位置失败", Toast.LENGTH_SHORT).show();
                    } else {
                        mGroupList.clear();
                        mGroupList.addAll(holder.getList());
                        mGroupAdapter.notifyDataSetChanged();

                        mNextCategoryPageUrl = holder.getNextUrl();

                        // Starts at 1, which selects group 0 when nothing is flagged. The loop
                        // keeps the last flagged index: with flags at indexes 2 and 5, pos becomes
                        // 6, which is group 5.
                        int pos = 1;
                        for (int i = 0; i < mGroupList.size(); i++) {
                            GroupCategory group = mGroupList.get(i);
                            if (group.isIsViewed()) {
                                pos = i + 1;
                            }
                        }
                        mListView.setSelection(pos);
                        if (TextUtils.isEmpty(mNextCategoryPageUrl)) {
                            Toast.makeText(getActivity(), "已全部加载完毕", Toast.LENGTH_SHORT).show();
                            mListView.setPullLoadEnable(false);
                        }
                    }
                }
            }.execute(lastGroupUrl);
        }
    }
}
