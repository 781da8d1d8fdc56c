package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the iFlytek speech SDK's SynthesizerDialog. There is no speech engine here: the
 * dialog shows the text it was asked to speak; the voice settings change nothing.
 */
public class SynthesizerDialog extends Dialog {
	private String text;

	public SynthesizerDialog(Context context, String params) {
		super(context);
	}

	public void setText(String text, String params) {
		this.text = text;
	}

	public void setVoiceName(String name) {
	}

	public void setSpeed(int speed) {
	}

	public void setVolume(int volume) {
	}

	/** The stand-in plays nothing, so a background sound changes nothing. */
	public void setBackgroundSound(String music) {
	}

	@Override
	public void show() {
		TextView view = new TextView(getContext());
		view.setText(text);
		setContentView(view);
		super.show();
	}
}
