package com.iflytek.speech;

/**
 * Stand-in for the iFlytek speech SDK's SpeechConfig: recording settings.
 */
public class SpeechConfig {
	/** Recording sample rate. */
	public enum RATE {
		rate16k
	}
}
