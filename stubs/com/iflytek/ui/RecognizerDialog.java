package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for the iFlytek speech SDK's RecognizerDialog. A microphone and a speech engine are
 * outside this machine, so what the user "says" is the system property {@value #TEXT_PROPERTY}:
 * once shown, the dialog hands that text to its listener as one last result, closes and ends
 * with no error; with the property unset or empty it closes and ends with {@link #NO_SPEECH}.
 */
public class RecognizerDialog extends Dialog {
	public static final String TEXT_PROPERTY = "stub.speech.text";
	/** Error code of a session in which nothing was said. */
	public static final int NO_SPEECH = 1;

	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params) {
		super(context);
	}

	/** The stand-in has a single engine, so the engine name and grammar change nothing. */
	public void setEngine(String engine, String params, String grammar) {
	}

	/** The stand-in records no sound, so the rate changes nothing. */
	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		final String text = System.getProperty(TEXT_PROPERTY, "");
		TextView view = new TextView(getContext());
		view.setText(text);
		setContentView(view);
		super.show();
		// The session ends after the dialog has appeared, as with a real recording.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				dismiss();
				if (text.length() > 0) {
					listener.onResults(new ArrayList<RecognizerResult>(
							Collections.singletonList(new RecognizerResult(text))), true);
					listener.onEnd(null);
				} else {
					listener.onEnd(new SpeechError(NO_SPEECH, "no speech", 0));
				}
			}
		});
	}
}
