/*
 * A plain value object for one video: its id, title, creation date text and duration, which start
 * empty or 0.
 */
package com.cyterex.funny.lib;

/**
 * One video of a YouTube search, as ManagerYoutube parses it.
 */
public class Youtube {
	private String id = "";
	private String title = "";
	private String date_create = "";
	private int duration = 0;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDate_create() {
		return date_create;
	}
	public void setDate_create(String date_create) {
		this.date_create = date_create;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
}
