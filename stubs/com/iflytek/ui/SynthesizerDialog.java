package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the iFlytek speech SDK's SynthesizerDialog. There is no speech engine here: the
 * dialog shows the text it was asked to speak and keeps it with the voice settings.
 */
public class SynthesizerDialog extends Dialog {
	private String text;
	private String voiceName;
	private int speed;
	private int volume;

	public SynthesizerDialog(Context context, String params) {
		super(context);
	}

	public void setText(String text, String params) {
		this.text = text;
	}

	public void setVoiceName(String name) {
		voiceName = name;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setVolume(int volume) {
		this.volume = volume;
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

	public String getText() {
		return text;
	}

	public String getVoiceName() {
		return voiceName;
	}

	public int getSpeed() {
		return speed;
	}

	public int getVolume() {
		return volume;
	}
}
