/*
 * Serializable holder for one list item: its id, icon, value, onclick event string and badge, plus
 * a Boolean flag that getFunctionMark returns. The constructors set different subsets of the
 * fields, and the accessors read and write them directly.
 */
package com.wellebex.mobile.tool;

import java.io.Serializable;

public class DeskListStore implements Serializable {

	/**
	 * Serialized copies are checked against this value when they are read back, so it must change
	 * when the fields change in an incompatible way.
	 */
	private static final long serialVersionUID = -60235028874133258L;
	private String id;
	private String icon;
	private String value;
	private String onclick;
	private String badge;
	/**
	 * Only the four-argument constructor keeps this default of false. The other two constructors
	 * overwrite it with their argument, which may be null.
	 */
	private Boolean staticfunction=new Boolean(false);
	
	public DeskListStore(String key, String icon, String value, String onclick,Boolean staticfunction) {
		this.id = key;
		this.icon = icon;
		this.value = value;
		this.onclick = onclick;
		this.staticfunction = staticfunction;
	}
	
	public DeskListStore(String key, String icon, String value, String onclick) {
		this.id = key;
		this.icon = icon;
		this.value = value;
		this.onclick = onclick;
	}
	
	public DeskListStore(String id, String icon, String value, String onclick,
			String badge, Boolean staticfunction) {
		this.id = id;
		this.icon = icon;
		this.value = value;
		this.onclick = onclick;
		this.badge = badge;
		this.staticfunction = staticfunction;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The event accessors read and write the onclick field.
	 */
	public void setEvent(String event) {
		this.onclick = event;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public String getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

	public String getValue() {
		// A null value reads back as an empty string. The other getters return their fields
		// unchanged, null included.
		if(value==null){
			return "";
		}
		return value;
	}

	public String getEvent() {
		return onclick;
	}
	public String getBadge(){
		return badge;
	}
	public Boolean getFunctionMark(){
		return staticfunction;
	}
}
