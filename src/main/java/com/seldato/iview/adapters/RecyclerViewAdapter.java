/*
 * Fills a RecyclerView with pictures, GIFs and videos from an ItemCategory list. getItemViewType
 * reports each item's Type ordinal, onCreateViewHolder turns that ordinal into a matching holder
 * and layout, and onBindViewHolder loads a thumbnail with Picasso and sets a click action. Picture
 * and GIF taps open ViewItemActivity with the whole list and the tapped position. Video taps hand
 * the item URL to AppConnect's player. Any other type gets a bare ErrorViewHolder that is not
 * bound.
 */
package com.seldato.iview.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.waps.AppConnect;

import com.seldato.iview.R;
import com.seldato.iview.activities.ViewItemActivity;
import com.seldato.iview.structs.ItemCategory;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = RecyclerViewAdapter.class.getSimpleName();
    private final Fragment mFragment;
    /**
     * Passed to ViewItemActivity as its title and used as the tag on every Picasso request, so
     * loads from one list share a key.
     */
    private final String mTitle;
    /**
     * A null list reports zero items, so bind and view-type calls never run against it.
     */
    private List<ItemCategory> mItems;

    public RecyclerViewAdapter(Fragment fragment, String title, List<ItemCategory> items) {
        this.mItems = items;
        this.mFragment = fragment;
        this.mTitle = title;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is the ordinal returned by getItemViewType, so a new Type needs its own
        // branch here or it falls through to the loading layout.
        if (viewType == ItemCategory.Type.Picture.ordinal()) {
            return new PictureViewHolder(LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.item_single_picture, parent, false));
        } else if (viewType == ItemCategory.Type.Gif.ordinal()) {
            return new GifViewHolder(LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.item_single_gif, parent, false));
        } else if (viewType == ItemCategory.Type.Video.ordinal()) {
            return new VideoViewHolder(LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.item_single_video, parent, false));
        } else {
            return new ErrorViewHolder(LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.item_group_loading, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Runs for every holder kind, ErrorViewHolder included, so an item must exist at this
        // position.
        Log.d(TAG, "Displaying " + mItems.get(position).getUrl());
        if (holder instanceof PictureViewHolder) {
            PictureViewHolder pictureViewHolder = (PictureViewHolder) holder;
            pictureViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ViewItemActivity gets the full list plus the index, so it can open on the
                    // tapped item and page through the rest.
                    ViewItemActivity.launchViewItemActivity(mFragment.getActivity(), mItems, position, mTitle);
                }
            });
            // resize(300, 0) fixes the width and lets Picasso derive the height from the aspect
            // ratio: a 600x400 image is decoded at 300x200, while a 200-pixel-wide image stays as
            // it is because of onlyScaleDown.
            Picasso.with(mFragment.getActivity().getApplicationContext()).load(mItems.get(position).getUrl()).resize(300,0).onlyScaleDown().noFade().tag(mTitle).placeholder(R.color.bg_loading_image).error(R.drawable.ic_image_error).into(pictureViewHolder.imageView);

        } else if (holder instanceof GifViewHolder) {
            GifViewHolder gifViewHolder = (GifViewHolder) holder;
            gifViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewItemActivity.launchViewItemActivity(mFragment.getActivity(), mItems, position, mTitle);
                }
            });

            // GIF rows use the same request settings as pictures, so Picasso shows a still
            // thumbnail in the list.
            Picasso.with(mFragment.getActivity().getApplicationContext()).load(mItems.get(position).getUrl()).resize(300,0).onlyScaleDown().noFade().tag(mTitle).placeholder(R.color.bg_loading_image).error(R.drawable.ic_image_error).into(gifViewHolder.imageView);
        } else if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            // Video rows show the item's group image; the item URL itself is kept for the player.
            Picasso.with(mFragment.getActivity().getApplicationContext()).load(mItems.get(position).getGroupImageUrl()).resize(300, 0).onlyScaleDown().noFade().tag(mTitle).placeholder(R.color.bg_loading_image).error(R.drawable.ic_image_error).into(videoViewHolder.imageView);
            videoViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read from the list when the tap happens, using the position this
                    // row was bound with.
                    AppConnect.getInstance(mFragment.getActivity()).showPlayer(mFragment.getActivity(), mItems.get(position).getUrl());

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Items with the same Type share a view type, so RecyclerView recycles their holders among
        // each other.
        return mItems.get(position).getType().ordinal();
    }

    public class PictureViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        PictureViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    public class GifViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        GifViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        VideoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * Wraps the inflated loading layout for types with no branch; onBindViewHolder leaves it
     * untouched.
     */
    public class ErrorViewHolder extends RecyclerView.ViewHolder {
        public ErrorViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Opens the URL with an app that declares it can view the given MIME type, or shows a short
     * toast when none is found.
     */
    private void startViewIntent(Context context, String urlString, String useContentType) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        // The context may not be an activity, so a new task is needed
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        viewIntent.setDataAndType(Uri.parse(urlString), useContentType);
        if (isIntentResolvable(context, viewIntent)) {
            context.startActivity(viewIntent);
        } else {
            Toast.makeText(context, "没有找到应用打开该类型的文件", Toast.LENGTH_SHORT).show();
        }
    }

    // Whether any activity can handle the intent
    private boolean isIntentResolvable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // Flags of 0 list every matching activity, not only those marked as default.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        return !activities.isEmpty();
    }
}
