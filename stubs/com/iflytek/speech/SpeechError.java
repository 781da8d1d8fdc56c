package com.iflytek.speech;

/**
 * Stand-in for the iFlytek speech SDK's SpeechError: why a recognition ended without text.
 */
public class SpeechError {
	private final int errorCode;
	private final String errorDesc;
	private final int errorType;

	public SpeechError(int errorCode, String errorDesc, int errorType) {
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
		this.errorType = errorType;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	public int getErrorType() {
		return errorType;
	}
}
