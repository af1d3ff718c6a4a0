/*
 * One scraped media item: a category with a media Type, the image url of its group and the url of
 * the item that follows it. The int constructor rebuilds the Type from an ordinal stored in the
 * database.
 */
package com.seldato.iview.structs;

public class ItemCategory extends Category {

    private Type type;
    private String groupImageUrl;
	private String nextUrl;
	private int id;

    public ItemCategory(String title, String url,int type,String groupImageUrl) {
        super(title, url);
        // Indexes Type.values(), so type must be 0 to 3; any other value throws
        // ArrayIndexOutOfBoundsException.
        this.type=Type.values()[type];
        this.groupImageUrl=groupImageUrl;
    }


	public String getNextUrl() {
		return nextUrl;
	}

	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

    public Type getType() {
        return type;
    }

    public String getGroupImageUrl() {
        return groupImageUrl;
    }

    public ItemCategory(String title, String url,Type type,String groupImageUrl) {
        super(title, url);
        this.type=type;
        this.groupImageUrl=groupImageUrl;
    }

    /**
     * Declaration order matters: the ordinals are persisted in image_type, whose default 0 maps to
     * Unknown.
     */
    public enum Type{
        Unknown,
        Picture,
        Gif,
        Video
    }
}
