/*
 * Turns an amount into the Chinese capital-figure form used on financial papers. The float and
 * double entry points turn NaN and infinities away, then hand a BigDecimal to the private
 * overload. That overload rounds to cents, splits the amount into sign, yuan, jiao and fen, and
 * writes the fraction words. The yuan part goes to convertInteger, which splits at 亿 and 万 into
 * four-digit sections that convertSection writes.
 */
package com.wellanex.framework.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * 金额转换为中文大写（财务大写）的辅助工具类,不能被继承
 * 
 * 例：123456.78 → 壹拾贰万叁仟肆佰伍拾陆元柒角捌分；100.05 → 壹佰元零伍分；0 → 零元整。
 * 金额先按十进制文本四舍五入到分，没有角和分时以"整"结尾，负数前加"负"。
 */
public class WellaNexMoneyConvertUtils {

	private static final String[] DIGITS = { "零", "壹", "贰", "叁", "肆", "伍", "陆",
			"柒", "捌", "玖" };

	// 节内单位，下标为从个位起的位置
	private static final String[] SECTION_UNITS = { "", "拾", "佰", "仟" };

	private static final BigInteger TEN_THOUSAND = BigInteger.valueOf(10000L);
	private static final BigInteger ONE_THOUSAND = BigInteger.valueOf(1000L);
	private static final BigInteger HUNDRED_MILLION = BigInteger.valueOf(100000000L);
	private static final BigInteger TEN_MILLION = BigInteger.valueOf(10000000L);

	/**
	 * 禁止构造函数
	 */
	private WellaNexMoneyConvertUtils() {
	}

	/**
	 * 将金额转换为中文大写。float 先经 Float.toString 取其十进制文本再舍入到分，
	 * 因此 12.9f 得到"壹拾贰元玖角"而不是"…捌角玖分"。
	 * 
	 * @param money
	 *            金额（元）
	 * @return 中文大写金额；NaN 或无穷大时返回空文本
	 */
	public static String toChinese(float money) {
		if (Float.isNaN(money) || Float.isInfinite(money)) {
			return "";
		}
		return toChinese(new BigDecimal(Float.toString(money)));
	}

	/**
	 * 将金额转换为中文大写。double 经 Double.toString 取其十进制文本再舍入到分。
	 * 
	 * @param money
	 *            金额（元）
	 * @return 中文大写金额；NaN 或无穷大时返回空文本
	 */
	public static String toChinese(double money) {
		if (Double.isNaN(money) || Double.isInfinite(money)) {
			return "";
		}
		// BigDecimal.valueOf works from Double.toString, so 0.1 stays 0.1 instead of becoming its
		// exact binary expansion.
		return toChinese(BigDecimal.valueOf(money));
	}

	/**
	 * 四舍五入到分后转换
	 */
	private static String toChinese(BigDecimal money) {
		// HALF_UP rounds by magnitude, so 2.345 becomes 2.35 and -2.345 becomes -2.35.
		BigDecimal value = money.setScale(2, RoundingMode.HALF_UP);
		StringBuilder sb = new StringBuilder();
		// A value that rounds to zero is "零元整", never "负零元整".
		if (value.signum() < 0) {
			sb.append("负");
			value = value.negate();
		}
		// The amount is now whole cents: 123.45 becomes 12345, which splits into yuan 123 and
		// fraction 45, giving jiao 4 and fen 5.
		BigInteger cents = value.movePointRight(2).toBigInteger();
		BigInteger[] parts = cents.divideAndRemainder(BigInteger.valueOf(100L));
		BigInteger yuan = parts[0];
		int fraction = parts[1].intValue();
		int jiao = fraction / 10;
		int fen = fraction % 10;

		if (yuan.signum() == 0) {
			if (jiao == 0 && fen == 0) {
				return "零元整";
			}
			// Below one yuan there is no "元": 0.5 → 伍角, 0.05 → 伍分.
			if (jiao > 0) {
				sb.append(DIGITS[jiao]).append("角");
			}
			if (fen > 0) {
				sb.append(DIGITS[fen]).append("分");
			}
			return sb.toString();
		}

		sb.append(convertInteger(yuan)).append("元");
		if (jiao == 0 && fen == 0) {
			sb.append("整");
		} else if (jiao == 0) {
			// 100.05 → 壹佰元零伍分
			sb.append("零").append(DIGITS[fen]).append("分");
		} else {
			sb.append(DIGITS[jiao]).append("角");
			if (fen > 0) {
				sb.append(DIGITS[fen]).append("分");
			}
		}
		return sb.toString();
	}

	/**
	 * 转换大于零的整数部分。按亿、万分节，节间缺位时补一个"零"。
	 */
	private static String convertInteger(BigInteger n) {
		// Recursing on the quotient lets very large amounts repeat the unit: 10^16 splits into
		// 10^8 and 0, giving 壹亿亿.
		if (n.compareTo(HUNDRED_MILLION) >= 0) {
			BigInteger[] parts = n.divideAndRemainder(HUNDRED_MILLION);
			StringBuilder sb = new StringBuilder();
			sb.append(convertInteger(parts[0])).append("亿");
			if (parts[1].signum() > 0) {
				// A remainder below ten million is missing its top digit, so a zero is written:
				// 100,005,000 gives 壹亿 + 零 + 伍仟.
				if (parts[1].compareTo(TEN_MILLION) < 0) {
					sb.append("零");
				}
				sb.append(convertInteger(parts[1]));
			}
			return sb.toString();
		}
		if (n.compareTo(TEN_THOUSAND) >= 0) {
			// Here n is below 10^8, so the quotient fits one section of 1 to 9999.
			BigInteger[] parts = n.divideAndRemainder(TEN_THOUSAND);
			StringBuilder sb = new StringBuilder();
			sb.append(convertSection(parts[0].intValue())).append("万");
			if (parts[1].signum() > 0) {
				// For example, 10,050 splits into 1 and 50, which gives 壹万 + 零 + 伍拾.
				if (parts[1].compareTo(ONE_THOUSAND) < 0) {
					sb.append("零");
				}
				sb.append(convertSection(parts[1].intValue()));
			}
			return sb.toString();
		}
		// Here n is between 1 and 9999.
		return convertSection(n.intValue());
	}

	/**
	 * 转换 1 到 9999 的一节。中间连续的零只读一个"零"，末尾的零不读；10 读作"壹拾"。
	 */
	private static String convertSection(int section) {
		StringBuilder sb = new StringBuilder();
		// This flag records a zero seen after a written digit. It is written only when a later
		// nonzero digit follows, so 1005 gives 壹仟零伍 while 5000 gives just 伍仟.
		boolean zeroPending = false;
		for (int pos = 3; pos >= 0; pos--) {
			// pos runs from 3 down to 0, so this picks the thousands, hundreds, tens and units
			// digits: for 1234 at pos 2, 1234 / 100 = 12 and 12 % 10 = 2.
			int digit = (section / pow10(pos)) % 10;
			if (digit == 0) {
				if (sb.length() > 0) {
					zeroPending = true;
				}
				continue;
			}
			if (zeroPending) {
				sb.append("零");
				zeroPending = false;
			}
			sb.append(DIGITS[digit]).append(SECTION_UNITS[pos]);
		}
		return sb.toString();
	}

	/**
	 * Computes 10 to the given power by int multiplication; only exponents 0 to 3 are used.
	 */
	private static int pow10(int exponent) {
		int result = 1;
		for (int i = 0; i < exponent; i++) {
			result *= 10;
		}
		return result;
	}
}
