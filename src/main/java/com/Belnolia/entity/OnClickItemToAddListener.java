package com.Belnolia.entity;

import java.util.List;

/**
 * Hands the device list's chosen nodes to the screen that plays them.
 */
public interface OnClickItemToAddListener {
	void playItemNode(PlayNode item);

	void playAllItemNode(List<PlayNode> items);
}
