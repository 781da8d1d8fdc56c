package com.wellebex.mobile.embed;

import com.wellebex.mobile.dom.Element;
import com.wellebex.mobile.ui.Component;

import java.util.ArrayList;

/**
 * A component created from an embed element's classid (see EmbedManager).
 */
public interface Embed extends Component {
	/** The embed's parameter elements. */
	ArrayList<Element> getEmbedParams();
}
