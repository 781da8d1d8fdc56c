/*
 * Defines the callbacks of a script parse: script bounds, call start and end, call names,
 * parameters and statement ends. isScriptIf lets the parser ask the handler about its current
 * state.
 */
package com.wellebex.mobile.dom.script;

/**
 * Receives the events of ScriptParser.
 */
public interface ScriptParserHandler {
	void scriptStart();

	void scriptEnd();

	void funcStart();

	void funcNameStart();

	void funcNameEnd(String funcName);

	void paramStart();

	void paramEnd(String param);

	void funcEnd();

	/** A ';' ends the statement. */
	void blockEnd();

	/** True while the innermost open call is if(...): comparison operators then end a token. */
	boolean isScriptIf();
}
