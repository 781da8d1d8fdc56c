/*
 * Declares the two calls that start and stop a lottery view.
 */
package com.wellebex.mobile.ui;

/**
 * A lottery view the StartLottery and StopLottery scripts drive.
 */
public interface LotteryInterface {
	void startLottery();

	void stopLottery();
}
