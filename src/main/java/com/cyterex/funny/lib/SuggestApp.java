/*
 * A plain value object for one suggested app, whose fields all start empty so no getter returns
 * null unless a setter was given null.
 */
package com.cyterex.funny.lib;

/**
 * One suggested app, as ManagerSuggestApp parses it.
 */
public class SuggestApp {
	private String name = "";
	/**
	 * SuggestAppAdapter passes this to ImageLoader as the logo's image address.
	 */
	private String logo = "";
	private String link = "";
	private String provider = "";
	/**
	 * Kept as text and shown as it stands.
	 */
	private String size = "";
	/**
	 * Shown as the row's description text.
	 */
	private String discription = "";

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getProvider() {
		return provider;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getDiscription() {
		return discription;
	}
	public void setDiscription(String discription) {
		this.discription = discription;
	}
}
