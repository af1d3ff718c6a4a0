/*
 * A category that also carries an icon image url and two flags, loaded and viewed, which
 * DBUtil.setGroupStatus fills from the Groups table.
 */
package com.seldato.iview.structs;

import java.io.Serializable;

public class GroupCategory extends Category implements Serializable {

    /**
     * Both flags are false until set, so a group freshly built from a page looks unloaded and
     * unviewed.
     */
    private boolean mIsLoaded=false;
    private String mIconUrl;
    private boolean mIsViewed=false;

    public GroupCategory(String title, String url,String imgUrl) {
        super(title, url);
        mIconUrl=imgUrl;
    }

    public boolean isIsLoaded() {
        return mIsLoaded;
    }

    public void setIsLoaded(boolean mIsLoaded) {
        this.mIsLoaded = mIsLoaded;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public boolean isIsViewed() {
        return mIsViewed;
    }

    public void setIsViewed(boolean mIsViewed) {
        this.mIsViewed = mIsViewed;
    }
}
