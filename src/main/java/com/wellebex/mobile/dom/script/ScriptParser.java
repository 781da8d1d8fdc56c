/*
 * Tokenises a small script language and reports it as events to a ScriptParserHandler: script
 * start and end, function start, name and end, parameters, and block ends. Quoted text becomes a
 * parameter, and a semicolon closes a block and reads the next name up to '('. Any other run of
 * text counts as a function name if '(' comes before ',' or ')'; otherwise it counts as an
 * unquoted parameter. The cursor lives only in pos, and every read rewinds the reader to its mark
 * and skips pos characters.
 */
package com.wellebex.mobile.dom.script;

import com.wellebex.mobile.tool.ActivityStore;

import java.io.Reader;
import java.io.StringReader;

/*
 * 1.function funcname(param)  addElement('charElement');addClazz('chard_pie_chars','aDiv');addItem('charId', 'charRaw');
 * 2.'String'
 */
public class ScriptParser {
	/**
	 * read() returns -1 at the end of input, and casting that to char gives this value.
	 */
	public static final char EOF = (char) 0xFFFF;
	private ScriptParserHandler parserHandler;
	private Reader reader;
	private int pos = 0;
	public boolean whiteignore = false;

	public void setParserHandler(ScriptParserHandler parserHandler) {
		this.parserHandler = parserHandler;
	}

	public void parse(String paragraph) throws Exception {
		pos = 0;
		reader = new StringReader(paragraph);
		if (reader.markSupported()) {
			// StringReader ignores the read-ahead limit, so reset always returns to the string's
			// start.
			reader.mark(0);
		}
		parserHandler.scriptStart();
		while (true) {
			char ch = getChar();
			if (ActivityStore.debugon)
				System.out.println("syst~~~~~~~~~" + ch);
			
			if (EOF == ch) {
				break;
			} else if ('\'' == ch) {
				parseFunctionParam(pos);
			} else if (';' == ch) {
				parserHandler.blockEnd();
				parseFunctionName(pos);
				// Peeks one character so that a trailing ';' ends parsing instead of looping
				// again.
				if (getChar() == EOF) {
					break;
				} else {
					ungetChar();
				}
			} else if (')' == ch) {
				parserHandler.funcEnd();
			} else if (',' == ch || ' ' == ch || '\n' == ch || '\r' == ch
					|| '\t' == ch) {
				// skip
			} else {
				ungetChar();
				int nowPos = pos;
				if (isFuncName(nowPos)) {
					// isFuncName has consumed the '(', so pos-1 excludes it; for "f(x" nowPos=0,
					// pos=2, and the name is "f".
					char[] funcName = makeString(nowPos, pos - 1);
					setFunctionName(funcName);
				} else {
					// isFuncName pushed back the ',' or ')', so pos points at it and the slice
					// stops just before it.
					char[] funcParam = makeString(nowPos, pos);
					setFunctionParam(funcParam);
				}
			}
		}
		parserHandler.scriptEnd();
	}

	public void parseFunctionName(int start) throws Exception{
		StringBuffer funcName = new StringBuffer();
		parserHandler.funcStart();
		parserHandler.funcNameStart();
		while (true) {
			char ch = getChar();
			if (EOF == ch) {
				if (!funcName.toString().equals("")) {
					parserHandler.funcNameEnd(funcName.toString().trim());
					
				}
				break;
			} else if ('(' == ch) {
				if (!funcName.toString().equals("")) {
					parserHandler.funcNameEnd(funcName.toString().trim());
					
				}
				break;
			}
			funcName.append(ch);
		}
	}

	public void setFunctionName(char[] funcName) {
		parserHandler.funcStart();
		parserHandler.funcNameStart();
		if (funcName!=null) {
			String funcname=new String(funcName).trim();
			if (!"".equals(funcname)) {
				parserHandler.funcNameEnd(funcname);
			}
		}
	}

	public void parseFunctionParam(int start) throws Exception {
		StringBuffer param = new StringBuffer();
		parserHandler.paramStart();
		while (true) {
			char ch = getChar();
			if (EOF == ch) {
				break;
			} else if (ch == '\\') {
				// A backslash makes the next character literal, so \' does not close the
				// parameter.
				param.append(getChar());
			} else if (ch == '\'') {
				break;
			} else {
				param.append(ch);
			}
		}
		parserHandler.paramEnd(param.toString());
	}

	public void setFunctionParam(char[] funcParam) {
		parserHandler.paramStart();
		String funcparam;
		if(funcParam!=null){
			// The regex matches a single backslash, and every one is removed.
			funcparam = new String(funcParam).trim().replaceAll("\\\\", "");
			parserHandler.paramEnd(funcparam);
		}else{
			parserHandler.paramEnd("");
		}
	}
	
	public char[] makeString(int start, int end) throws Exception {
		int length = end - start;
		char[] data = new char[length];
		reader.reset();
		reader.skip(start);
		reader.read(data);
		String text = new String(data);
		if (text.trim().equals("")) {
			if(whiteignore) {
				data = null;
			}
		}
		if (whiteignore) {
			// With whiteignore on, the returned chars are always trimmed.
			data = text.trim().toCharArray();
		}
		return data;
	}
	
	public char getChar() throws Exception {
		reader.reset();
		if (pos > 0)
			reader.skip(pos);
		// Reading is O(pos) per character because the reader is rewound and skipped each time.
		char ch = (char) reader.read();
		pos++;
		return ch;
	}

	public void skipChar() {
		pos++;
	}

	public void skipChar(int count) {
		pos = pos + count;
	}

	public void ungetChar() throws Exception {
		ungetChar(1);
	}

	public void ungetChar(int count) throws Exception {
		reader.reset();
		// The cursor clamps at 0 rather than going negative.
		if (pos - count <= 0)
			pos = 0;
		else
			pos -= count;
	}

	public boolean isFuncName(int start) throws Exception {
		boolean result = false;
		if (parserHandler.isScriptIf()) {
			while (true) {
				char ch = getChar();
				if (ch == EOF) {
					return result;
				} else if (ch == '\\') { // escaped character is skipped
					getChar();
				} else if (ch == '(') {
					return true;
				} else if (ch == ')') {
					ungetChar();
					return result;
				} else if (ch == ',') {
					ungetChar();
					return result;
				} else if (ch == '=' || ch == '!') {
					if(getChar()=='='){
						if (start != pos-2){
							ungetChar(2);
						}
						break;
					}
				} else if (ch == '<' || ch == '>') {
					// A '<' or '>' at token start becomes its own token, and it keeps a following
					// '='. Elsewhere it is pushed back and ends the preceding token.
					if(start == pos-1){
						if(getChar()!='='){
							ungetChar();
						}
					}else{
						ungetChar();
					}
					break;
				}
			}
		}else{
			while (true) {
				char ch = getChar();
				if (ch == EOF) {
					return result;
				} else if (ch == '\\') { // escaped character is skipped
					getChar();
				} else if (ch == '(') {
					return true;
				} else if (ch == ')') {
					ungetChar();
					return result;
				} else if (ch == ',') {
					ungetChar();
					return result;
				}
			}
		}
		return result;
	}

}
