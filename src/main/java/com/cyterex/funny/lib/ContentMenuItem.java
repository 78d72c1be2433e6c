/*
 * Holds one side-menu header: a title and subtitle, an image given as a link or a drawable id, and
 * the MenuType that picks its child list.
 */
package com.cyterex.funny.lib;

/**
 * A header of the side menu. Headers of one MenuType share one child list.
 */
public class ContentMenuItem {
	/**
	 * Keys ActivityMain's child lists: the ITEM_VIEW headers share the content types, ITEM_HOT_TAG
	 * holds the tags, and the other two types have none.
	 */
	public enum MenuType {
		ITEM_ACCOUNT, ITEM_VIEW, ITEM_HOT_TAG, ITEM_OTHER
	};

	private String title = "";
	private String sub_title = "";
	private String linkImg = "";
	/**
	 * ActivityMain passes 0 when the image comes from linkImg, as with a user's avatar.
	 */
	private int idImg = 0;
	private MenuType typeMenu;

	public ContentMenuItem(String title, String sub_title, String linkImg, int idImg, MenuType typeMenu) {
		this.title = title;
		this.sub_title = sub_title;
		this.linkImg = linkImg;
		this.idImg = idImg;
		this.typeMenu = typeMenu;
	}

	public String getTitle() {
		return title;
	}
	public String getSub_title() {
		return sub_title;
	}
	public String getLinkImg() {
		return linkImg;
	}
	public int getIdImg() {
		return idImg;
	}
	public MenuType getTypeMenu() {
		return typeMenu;
	}
}
