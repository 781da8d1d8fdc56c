/*
 * Turns parser events into Function trees with a stack of open calls: funcStart pushes,
 * funcNameEnd and paramEnd fill the innermost call, and funcEnd pops. For example, "a(b(x),y)"
 * gives executeList [a], with a's parameters [b, "y"] and b's ["x"].
 */
package com.wellebex.mobile.dom.script;

import java.util.LinkedList;

/**
 * Builds the Function trees of a script. Each parse starts a new executeList holding the
 * top-level calls in order; a call opened inside another becomes that call's next parameter.
 */
public class DefaultScriptParserHandler implements ScriptParserHandler {
	public LinkedList<Function> executeList = new LinkedList<Function>();
	/** The open calls, innermost first. */
	private final LinkedList<Function> open = new LinkedList<Function>();

	public void scriptStart() {
		// A new list, so an earlier list still being iterated (eval) stays intact.
		executeList = new LinkedList<Function>();
		open.clear();
	}

	public void scriptEnd() {
		closeAll();
	}

	public void funcStart() {
		Function function = new Function();
		if (!open.isEmpty()) {
			// A nested call is added to its parent when it opens, so it keeps its place among the
			// parent's string parameters.
			open.peek().paramerters.add(function);
		}
		open.push(function);
	}

	public void funcNameStart() {
	}

	public void funcNameEnd(String funcName) {
		if (!open.isEmpty()) {
			open.peek().funcName = funcName;
		}
	}

	public void paramStart() {
	}

	public void paramEnd(String param) {
		if (!open.isEmpty()) {
			open.peek().paramerters.add(param);
		}
	}

	/** Closes the innermost call; a closed top-level call with a name is kept. */
	public void funcEnd() {
		if (open.isEmpty()) {
			return;
		}
		Function function = open.pop();
		// Nested calls are never added here, and a top-level call whose name stayed empty is
		// dropped.
		if (open.isEmpty() && function.funcName.length() > 0) {
			executeList.add(function);
		}
	}

	public void blockEnd() {
		closeAll();
	}

	public boolean isScriptIf() {
		return !open.isEmpty() && "if".equals(open.peek().funcName);
	}

	/** Closes calls left open by a missing ')', so only the broken statement is affected. */
	private void closeAll() {
		while (!open.isEmpty()) {
			funcEnd();
		}
	}
}
