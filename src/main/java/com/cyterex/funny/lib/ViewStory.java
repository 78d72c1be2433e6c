/*
 * Serializable holder for one story as filled by ManagerViewStory.parseJsonViewStory. It carries
 * counters, identifiers, title, type, content and the media part: an image list for type 2
 * stories, a ytid for the others. It also holds a per-instance table of type slugs and the myLike
 * flag set from the shared liked list.
 */
package com.cyterex.funny.lib;

import java.io.Serializable;
import java.util.ArrayList;

public class ViewStory implements Serializable{
	/**
	 * Fixed so that stored serialized copies still load; changing fields incompatibly without
	 * changing this breaks reading them.
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	
	/**
	 * Counter values keep the server's text form and stay empty when the story has no usable
	 * counter.
	 */
	private String nrComment = "";
	private String fbComment = "";
	private String totalComment = "";
	private int voteUp = 0;
	/**
	 * 1 when the id was found in ManagerViewStory.storyLiked during parsing, otherwise 0.
	 */
	private int myLike = 0;
	private int vodeDown = 0;
	private String nrView = "";
	private String iid = "";
	private String title = "";
	private String slug = "";
	private long ts = 0;
	/**
	 * Both default to 0 when the JSON omits them.
	 */
	private int type;
	private int isover18;
	private String content_story = "";
	private String ytid = "";
	private String id = "";
	/**
	 * Starts as an empty list, so stories that are not type 2 still return a list from getListImg.
	 */
	private ArrayList<ImageStory> listImg = new ArrayList<ImageStory>();


	public ArrayList<ImageStory> getListImg() {
		return listImg;
	}

	public void setListImg(ArrayList<ImageStory> listImg) {
		this.listImg = listImg;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Indexed by position, with 0 empty and 1 to 7 holding slugs. For example, getTypeSlug(2)
	 * returns "anh-vui".
	 */
	private String[] typeSlug = {"","truyen-cuoi","anh-vui","video-clip-hai","cau-do-vui","flash-game","link-vui","cau-noi-noi-tieng",};
	public String getFbComment() {
		return fbComment;
	}
	public String getTotalComment() {
		return totalComment;
	}
	public int getVodeDown() {
		return vodeDown;
	}
	public void setFbComment(String fbComment) {
		this.fbComment = fbComment;
	}
	public void setTotalComment(String totalComment) {
		this.totalComment = totalComment;
	}
	public void setVodeDown(int vodeDown) {
		this.vodeDown = vodeDown;
	}
	public String getNrComment() {
		return nrComment;
	}
	public void setNrComment(String nrComment) {
		this.nrComment = nrComment;
	}
	public int getVoteUp() {
		return voteUp;
	}
	public void setVoteUp(int voteUp) {
		this.voteUp = voteUp;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getIsover18() {
		return isover18;
	}
	public void setIsover18(int isover18) {
		this.isover18 = isover18;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getIid() {
		return iid;
	}
	public void setIid(String iid) {
		this.iid = iid;
	}
	public String getSlug() {
		return slug;
	}
	public void setSlug(String slug) {
		this.slug = slug;
	}
	public String getNrView() {
		return nrView;
	}
	public void setNrView(String nrView) {
		this.nrView = nrView;
	}
	public String getContent_story() {
		return content_story;
	}
	public void setContent_story(String content_story) {
		this.content_story = content_story;
	}
	public String getYtid() {
		return ytid;
	}
	public void setYtid(String ytid) {
		this.ytid = ytid;
	}
	public String[] getTypeSlug() {
		return typeSlug;
	}
	/**
	 * Any position outside 0 to 7 throws ArrayIndexOutOfBoundsException.
	 */
	public String getTypeSlug(int pos) {
		return typeSlug[pos];
	}

	public void setTypeSlug(String[] typeSlug) {
		this.typeSlug = typeSlug;
	}
	
	

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public int getMyLike() {
		return myLike;
	}

	public void setMyLike(int myLike) {
		this.myLike = myLike;
	}

	@Override
	public String toString() {
		// Only counters, ids, title, slug and type are printed; content, media, ts and flags are
		// left out.
		return "nrComment:" + this.nrComment+"\n"+"fbComment:" + this.fbComment+"\t"+"totalComment:" + this.totalComment+"\t"+"voteUp:" + this.voteUp+"\t"+"vodeDown:" + this.vodeDown+"\t"+"nrView:" + this.nrView+"\t"+"iid;" + this.iid+"\t"+"title:" + this.title+"\t"+"slug:" + this.slug+"\t"+"type:" + this.type;
	}
	
	
}
