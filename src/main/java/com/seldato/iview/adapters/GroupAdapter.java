/*
 * Supplies a list-style view with one row per GroupCategory, showing its title and a small icon.
 * getView reuses recycled rows through a holder kept in each row's tag, then colours the title by
 * the viewed flag and starts an icon load through Picasso. Item ids are just positions, so an id
 * changes if the list is reordered.
 */
package com.seldato.iview.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldato.iview.R;
import com.seldato.iview.structs.GroupCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {
    private static final String TAG = GroupAdapter.class.getSimpleName();
    private List<GroupCategory> mGroups = new ArrayList<GroupCategory>();
    private Context mContext;
    /**
     * Used only as the Picasso request tag, so every icon load from this adapter shares one key.
     */
    private final String mCategoryUrl;

    public GroupAdapter(Context context, List<GroupCategory> groups, String categoryUrl) {
        this.mGroups = groups;
        this.mContext = context;
        this.mCategoryUrl = categoryUrl;
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;

        // A null convertView means there is no row to recycle: inflate one and keep its holder in
        // the tag so later reuse skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_header, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        GroupCategory group = mGroups.get(position);
        holder.mTitleTv.setText(group.getTitle());
        // Viewed groups are greyed out; both branches set a colour because a recycled row keeps
        // whatever colour its previous group had.
        if(group.isIsViewed()) {
            holder.mTitleTv.setTextColor(mContext.getResources().getColor(R.color.text_grey1));
        } else {
            holder.mTitleTv.setTextColor(mContext.getResources().getColor(R.color.black1));
        }
        // With no icon URL the placeholder colour is set directly, so a recycled row does not keep
        // the previous group's icon.
        if (!TextUtils.isEmpty(group.getIconUrl())) {
            // The icon is decoded at no more than 80x80; onlyScaleDown leaves smaller images at
            // their own size.
            Picasso.with(mContext).load(group.getIconUrl()).resize(80, 80).onlyScaleDown().noFade().tag(mCategoryUrl).placeholder(R.color.bg_loading_image).error(R.drawable.ic_image_error).into(holder.mIconIv);
        } else {
            holder.mIconIv.setImageResource(R.color.bg_loading_image);
        }

        return convertView;
    }

    private class GroupViewHolder {
        TextView mTitleTv;
        ImageView mIconIv;


        public GroupViewHolder(View itemView) {
            mTitleTv = (TextView) itemView.findViewById(R.id.tv_group_title);
            mIconIv = (ImageView) itemView.findViewById(R.id.iv_thumb);
        }
    }


}
