/*
 * Holds one call's name, empty until named, and its mixed String and Function parameters as plain
 * mutable data.
 */
package com.wellebex.mobile.dom.script;

import java.util.ArrayList;

/**
 * One parsed script call: its name and its parameters in source order, each a String or a nested
 * Function. The executor evaluates nested calls on a copy, so a tree can be run again.
 */
public class Function {
	public String funcName = "";
	public ArrayList<Object> paramerters = new ArrayList<Object>();
}
