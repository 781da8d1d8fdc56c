package com.wellebex.mobile.tool;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Writes an amount in capital RMB words: "1234.56" gives "壹仟贰佰叁拾肆元伍角陆分", "0" gives
 * "零元整", "12.5" gives "壹拾贰元伍角". The amount is rounded half-up to fen.
 */
public final class ChangeRMB {
	private static final String DIGITS = "零壹贰叁肆伍陆柒捌玖";
	private static final String UNITS = "拾佰仟";

	/**
	 * A blank amount gives ""; text that is not a number (such as ".") throws
	 * NumberFormatException.
	 */
	public static String doChangeRMB(String amount) {
		if (amount.trim().length() == 0) {
			return "";
		}
		BigDecimal value = new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP);
		StringBuilder sb = new StringBuilder();
		if (value.signum() < 0) {
			sb.append('负');
			value = value.negate();
		}
		String yuan = value.toBigInteger().toString();
		int cents = value.movePointRight(2).remainder(BigDecimal.valueOf(100)).intValue();
		int jiao = cents / 10;
		int fen = cents % 10;
		if (!"0".equals(yuan)) {
			appendYuan(sb, yuan);
			sb.append('元');
		} else if (cents == 0) {
			sb.append("零元");
		}
		if (cents == 0) {
			return sb.append('整').toString();
		}
		if (jiao > 0) {
			sb.append(DIGITS.charAt(jiao)).append('角');
		} else if (!"0".equals(yuan)) {
			// 12.06: the empty jiao place is read as 零.
			sb.append('零');
		}
		if (fen > 0) {
			sb.append(DIGITS.charAt(fen)).append('分');
		}
		return sb.toString();
	}

	/**
	 * Digits in groups of four, the groups marked 万, 亿, 万(亿), 亿...; a run of zeros before a
	 * non-zero digit is read as one 零 ("100000001" gives 壹亿零壹).
	 */
	private static void appendYuan(StringBuilder sb, String digits) {
		boolean zero = false;
		boolean groupHasDigit = false;
		int len = digits.length();
		for (int i = 0; i < len; i++) {
			int d = digits.charAt(i) - '0';
			int pos = len - 1 - i;
			if (d == 0) {
				zero = true;
			} else {
				if (zero) {
					sb.append('零');
					zero = false;
				}
				sb.append(DIGITS.charAt(d));
				if (pos % 4 != 0) {
					sb.append(UNITS.charAt(pos % 4 - 1));
				}
				groupHasDigit = true;
			}
			if (pos % 4 == 0 && pos > 0) {
				// 万 needs a digit in its own group; 亿 follows any digit before it (壹万亿).
				if (pos / 4 % 2 == 1 && groupHasDigit) {
					sb.append('万');
				} else if (pos / 4 % 2 == 0) {
					sb.append('亿');
				}
				groupHasDigit = false;
			}
		}
	}
}
