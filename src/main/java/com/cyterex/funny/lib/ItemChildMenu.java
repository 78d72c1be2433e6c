package com.cyterex.funny.lib;

/**
 * A child row of the side menu: a content type with a check box, or a hot tag.
 */
public class ItemChildMenu {
	private String label;
	private String value;
	private boolean check;

	public ItemChildMenu(String label, String value, boolean check) {
		this.label = label;
		this.value = value;
		this.check = check;
	}

	public String getLabel() {
		return label;
	}
	public String getValue() {
		return value;
	}
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
}
