/*
 * Checks WellaNexMoneyConvertUtils.toChinese, which writes an amount in capital numerals with 元, 角
 * and 分 and a leading 负 for negatives, when called with float and double values.
 */
package com.wellanex.framework.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The _CH print fields: an amount in Chinese capital numerals, rounded to cents. */
public class WellaNexMoneyConvertUtilsTest {

    @Test
    public void writesAmountsInCapitalNumeralsWithZerosAndCents() {
        assertEquals("零元整", WellaNexMoneyConvertUtils.toChinese(0f));
        assertEquals("壹拾贰元玖角", WellaNexMoneyConvertUtils.toChinese(12.9f));
        // A run of zeros inside the amount gives a single 零 (100010 gives 壹拾万零壹拾元整), whole amounts
        // end in 整, and below one yuan 元 is left out (0.05 gives 伍分).
        assertEquals("壹佰元零伍分", WellaNexMoneyConvertUtils.toChinese(100.05f));
        assertEquals("壹仟零伍元整", WellaNexMoneyConvertUtils.toChinese(1005f));
        assertEquals("壹拾万零壹拾元整", WellaNexMoneyConvertUtils.toChinese(100010f));
        assertEquals("壹拾贰万叁仟肆佰伍拾陆元柒角捌分", WellaNexMoneyConvertUtils.toChinese(123456.78));
        assertEquals("伍分", WellaNexMoneyConvertUtils.toChinese(0.05f));
        assertEquals("负叁元贰角", WellaNexMoneyConvertUtils.toChinese(-3.2f));
    }
}
