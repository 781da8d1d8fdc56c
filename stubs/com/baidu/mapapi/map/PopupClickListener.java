package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's PopupClickListener: a tap on a shown {@link PopupOverlay}.
 */
public interface PopupClickListener {
	/** index is the part of the popup tapped; the stand-in popup has one part, 0. */
	void onClickedPopup(int index);
}
