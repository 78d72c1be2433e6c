/*
 * A serializable value object for one picture of a story: its id, extension, url, pixel size and
 * scale.
 */
package com.cyterex.funny.lib;

import java.io.Serializable;

/**
 * One picture of a type 2 story. Scale is height over width.
 */
public class ImageStory implements Serializable {
	/**
	 * A fixed id keeps serialized pictures readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String id = "";
	private String ext = "";
	private String url = "";
	private int h = 0;
	private int w = 0;
	/**
	 * Starts at 1, a square, until set; for example, 600 wide and 900 high gives 1.5.
	 */
	private float scale = 1;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getExt() {
		return ext;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getH() {
		return h;
	}
	public void setH(int h) {
		this.h = h;
	}
	public int getW() {
		return w;
	}
	public void setW(int w) {
		this.w = w;
	}
	public float getScale() {
		return scale;
	}
	public void setScale(float scale) {
		this.scale = scale;
	}
}
