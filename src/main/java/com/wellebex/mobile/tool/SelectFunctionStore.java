/*
 * Plain holder of one chosen menu function. Callers read and write the public fields directly, and
 * del starts false.
 */
package com.wellebex.mobile.tool;

/**
 * One function picked for the left menu's "my functions" list, from a menu element's id, icon,
 * value and onclick attributes.
 */
public class SelectFunctionStore {
	public String menuid;
	public String icon;
	public String value;
	public String onclick;
	/** True while the list is in edit (delete) mode. */
	public boolean del;

	public SelectFunctionStore(String menuid, String icon, String value, String onclick) {
		this.menuid = menuid;
		this.icon = icon;
		this.value = value;
		this.onclick = onclick;
	}
}
