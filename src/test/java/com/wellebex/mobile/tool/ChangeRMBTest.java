/*
 * Checks ChangeRMB.doChangeRMB on an amount with jiao and fen, and on zero.
 */
package com.wellebex.mobile.tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChangeRMBTest {

	@Test
	public void amountWithJiaoAndFen() {
		assertEquals("壹仟贰佰叁拾肆元伍角陆分", ChangeRMB.doChangeRMB("1234.56"));
	}

	@Test
	public void zeroIsZeroYuanWhole() {
		assertEquals("零元整", ChangeRMB.doChangeRMB("0"));
	}
}
