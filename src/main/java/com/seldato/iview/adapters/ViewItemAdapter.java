/*
 * Pages through ItemCategory entries full-screen, one view per item. instantiateItem builds either
 * a GIF page, whose bytes a GifLoaderTask downloads while showing a percentage, or a zoomable
 * picture page loaded by Picasso, and adds it to the container. destroyItem undoes this: it
 * removes the page, cancels any download kept in its tag and detaches drawables. Taps on any page
 * go to the optional OnViewTapListener with that page's position.
 */
package com.seldato.iview.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldato.iview.R;
import com.seldato.iview.structs.ItemCategory;
import com.seldato.iview.utils.AdsUtils;
import com.seldato.iview.utils.HttpUtil;
import com.seldato.iview.views.TouchImageView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ViewItemAdapter extends PagerAdapter {
    private Context mContext;
    private List<ItemCategory> mItemList;
    private OnViewTapListener mOnViewTapListener;

    public ViewItemAdapter(Context context, List<ItemCategory> items, OnViewTapListener listener) {
        this.mContext = context;
        this.mItemList = items;
        this.mOnViewTapListener = listener;
    }

    @Override
    public int getCount() {
        return mItemList != null ? mItemList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so key and view are compared by
        // identity.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Runs for every page built, including neighbours the pager creates ahead of the visible
        // one.
        AdsUtils.showRndPopAds(mContext);
        ItemCategory itemCategory = mItemList.get(position);
        View retView = null;
        if (itemCategory.getType() == ItemCategory.Type.Gif) {
            retView = LayoutInflater.from(mContext).inflate(R.layout.item_view_gif, null);
            GifViewHolder viewHolder = new GifViewHolder();
            viewHolder.gifImageView = (GifImageView) retView.findViewById(R.id.imageView);
            viewHolder.textView = (TextView) retView.findViewById(R.id.tv_progress);

            GifLoaderTask task = new GifLoaderTask(viewHolder);
            // The thread pool executor lets several GIF downloads run at once instead of queueing
            // on AsyncTask's default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, itemCategory.getUrl());
            // Kept on the page so destroyItem can cancel the download.
            retView.setTag(task);

        } else {
            retView = LayoutInflater.from(mContext).inflate(R.layout.item_view_pic, null);
            TouchImageView imageView = (TouchImageView) retView.findViewById(R.id.imageView);
            // Picture pages load the image without resizing, into a zoomable view.
            Picasso.with(mContext).load(itemCategory.getUrl()).error(R.drawable.ic_image_error).into(imageView);
        }

        retView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with a null one, taps do nothing.
                if (mOnViewTapListener != null) {
                    mOnViewTapListener.onViewTap(v, position);
                }
            }
        });

        container.addView(retView);

        return retView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Only GIF pages carry a task in their tag; picture pages have none, so nothing is
        // cancelled for them.
        if (((View) object).getTag() instanceof GifLoaderTask) {
            ((GifLoaderTask) ((View) object).getTag()).cancel(true);
        }
        unbindDrawables(((View) object));
        // Requests a collection after the page is dropped; the runtime is free to ignore it.
        System.gc();
    }

    /**
     * Walks the view tree depth first, clearing each background's callback so the drawable no
     * longer refers back to its view, then empties each group. Children are visited before
     * removeAllViews, since removing them first would leave nothing to walk.
     */
    protected void unbindDrawables(View view) {
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page instead of
        // keeping existing ones.
        return POSITION_NONE;
    }

    /**
     * Downloads one GIF's bytes off the UI thread, reporting (bytesRead, totalBytes) as progress;
     * any failure gives a null result.
     */
    class GifLoaderTask extends AsyncTask<String, Long, byte[]> {
        GifViewHolder viewHolder;

        public GifLoaderTask(GifViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        protected byte[] doInBackground(String... params) {
            InputStream inputStream = null;
            byte[] result = null;
            try {
                Response response = HttpUtil.getInstance().getGif(params[0]);
                try {
                    inputStream = response.body().byteStream();
                    long finishedBytes = 0;
                    // OkHttp reports -1 here when the response gives no length.
                    long totalBytes = response.body().contentLength();

                    publishProgress(0l, totalBytes);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
                    byte[] bytes = new byte[4096];

                    while (true) {
                        int len = inputStream.read(bytes);

                        if (len == -1) {
                            // Bytes are kept only when the count read equals the declared length;
                            // a short body, or one of unknown length (-1), leaves result null.
                            if (finishedBytes == totalBytes) {
                                result = bos.toByteArray();
                            }
                            break;
                        }

                        finishedBytes += len;

                        bos.write(bytes, 0, len);
                        publishProgress(finishedBytes, totalBytes);

                        // Checked after each 4096-byte read, so a cancel from destroyItem stops
                        // the download within one chunk and the partial bytes are dropped.
                        if (isCancelled()) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    // A failed download yields no image
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // Unknown or empty content length gives no percentage
            if (values[1] <= 0) {
                return;
            }
            // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives 512 *
            // 100 / 2048 = 25, shown as "25%".
            long progress = values[0] * 100 / values[1];
            viewHolder.textView.setText(String.format("%d%%", progress));
        }

        @Override
        protected void onPostExecute(byte[] result) {
            // Null covers network errors and incomplete downloads; a cancelled task does not reach
            // this callback, since AsyncTask calls onCancelled instead.
            if (result == null) {
                viewHolder.gifImageView.setImageResource(R.drawable.empty_icon);
            } else {
                try {
                    // GifDrawable decodes the whole byte array at once and throws when the bytes
                    // are not a readable GIF.
                    viewHolder.gifImageView.setImageDrawable(new GifDrawable(result));
                } catch (Exception e) {
                    e.printStackTrace();
                    // The image is not gif or not a regular image(For example a HTML page)
                    viewHolder.gifImageView.setImageResource(R.drawable.empty_icon);
                }
            }
        }
    }

    /**
     * Filled in instantiateItem and read by the task's progress and result callbacks, which run on
     * the UI thread.
     */
    private class GifViewHolder {
        GifImageView gifImageView;
        TextView textView;
    }

    /**
     * Receives taps on a page's root view together with the page position.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, int position);
    }

}
