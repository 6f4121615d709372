/*
 * Static string helpers for number display (comma grouping, one-decimal "万" and "W" forms from
 * 10000 up), null- and "null"-aware emptiness tests, tolerant parsing into int, JSON and
 * BigDecimal with fallbacks, joining, truncation and stripping of Hebrew and Arabic characters.
 * The methods keep no state apart from the shared DecimalFormat. Several build on each other:
 * formatWan uses formatThousands and formatFloat, truncate uses isEmpty, parseInt uses
 * parseIntOrDefault, and parseJson uses isValid.
 */
package com.netease.cc.utils;

import android.support.annotation.IntRange;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 字符串
 */
public class StringUtils {

    public static final String TAG = "v";

    /**
     * Pattern "#,###" groups digits in threes and prints no fraction, e.g. 1234567 gives
     * "1,234,567" with the default locale's separator.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#,###");

    private StringUtils() {
    }

    /**
     * Minimum fraction digits 0 drops trailing zeros and HALF_UP rounds the last kept digit, e.g.
     * formatFloat(1, 12.0f) gives "12" and formatFloat(1, 1.26f) gives "1.3"; the number is
     * grouped in the default locale's style.
     */
    public static String formatFloat(@IntRange(from = 1, to = 10) int decimalDigits, float floats) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(decimalDigits);
        nf.setRoundingMode(RoundingMode.HALF_UP);
        return nf.format(floats);
    }

    public static String formatThousands(long money) {
        return decimalFormat.format(money);
    }

    /**
     * 字符串截取
     */
    public static String truncate(String str, int length) {
        // Null, blank or "null" input gives "" rather than null.
        if (StringUtils.isEmpty(str)) {
            return "";
        } else {
            // Text longer than length keeps its first length chars plus "...", e.g. ("abcdef", 3)
            // gives "abc..."; text of length or less comes back unchanged.
            return str.length() > length ? String.format("%s...", str.substring(0, length)) : str;
        }
    }

    /**
     * 字符串连接
     */
    public static String join(List<String> list, String separator) {
        // A null list yields null, not "", while a null element is appended as the text "null" by
        // StringBuilder.
        if (list == null) {
            return null;
        }

        if (separator == null) {
            separator = "";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0, s = list.size(); i < s; i++) {
            if (i > 0) {
                builder.append(separator);
            }

            builder.append(list.get(i));
        }

        return builder.toString();
    }

    public static String concat(String... args) {

        if (args == null || args.length == 0) {
            return "";
        }

        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            String str = args[i];
            // Null and empty arguments are skipped, so concat("a", null, "", "b") gives "ab".
            if (str != null && str.length() > 0) {
                strBuilder.append(str);
            }
        }
        return strBuilder.toString();
    }

    /**
     * 判断是否为ip地址正则
     */
    public static boolean isIpAddress(String addr) {
        //判断ip地址的正则表达式
        String regex = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."
                + "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."
                + "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\."
                + "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";

        Pattern pattern = Pattern.compile(regex);

        return pattern.matcher(addr).matches();
    }

    /**
     * “将字符串转化为int”的合并方法
     *
     * @param numStr   原始字符串
     * @param defValue 转化出错时的缺省值
     * @return 转化结果
     */
    public static int parseIntOrDefault(String numStr, int defValue) {
        int value;
        try {
            // Any exception, including NullPointerException from a null numStr, yields defValue; "
            // 42 " parses to 42 after trim, "4.2" falls back.
            value = Integer.parseInt(numStr.trim());
        } catch (Exception e) {
            value = defValue;
        }
        return value;
    }

    public static String formatWan(long value) {
        // Values below 10000, negatives included, are grouped, e.g. 9999 gives "9,999"; otherwise
        // 123456 / 10000f = 12.3456 becomes "12.3万".
        if (value < 10000) {
            return formatThousands(value);
        }
        return formatFloat(1, value / 10000f) + "万";
    }

    public static boolean isEmptyOrNull(String str) {
        // Whitespace-only text is not empty here, and "null" matches only in lower case after
        // trim.
        return str == null || "".equals(str) || "null".equals(str.trim());
    }

    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // One decimal in the default locale, e.g. 15000 gives "1.5W"; counts below 10000 print
        // plainly.
        return String.format(Locale.getDefault(), "%.1fW", count / 10000f);
    }

    public static boolean isBlankOrNull(String text) {
        // Unlike isEmptyOrNull, whitespace-only text also counts as blank.
        return text == null || "".equals(text.trim()) || "null".equals(text.trim());
    }

    /** 是否有效字符串 */
    public static boolean isValid(String text) {
        // No trimming and exact case: " null" and "NULL" are both valid.
        return text != null && !"".equals(text) && !"null".equals(text);
    }

    public static boolean isAllDigits(String string) {
        int len = string.length();
        // Scans from the end; an empty string returns true, and Character.isDigit also accepts
        // non-ASCII digits. A null string throws NullPointerException.
        for (int i = len; --i >= 0; ) {
            char ch = string.charAt(i);
            if (Character.isDigit(ch)) continue;
            return false;
        }
        return true;
    }

    public static boolean isEmpty(String str) {
        // Trims and ignores case, so "  NULL " is empty as well as null, "" and whitespace.
        return (str == null) ||
                (str == "") ||
                (str.trim().equals("")) ||
                (str.trim().equalsIgnoreCase("null")) ||
                (str.trim().length() == 0);
    }

    public static int parseInt(String str) {
        return parseIntOrDefault(str, 0);
    }

    public static JSONObject parseJson(String string) {
        JSONObject jsonObject = null;
        try {
            // Returns null both for invalid text and when parsing throws; the error is only
            // printed.
            if (isValid(string)) {
                jsonObject = new JSONObject(string);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 删除阿拉伯或希伯来文字
     * <p>
     * 阿拉伯文范围 0x0600-0x06FF
     * 希伯来文范围 0x0590-0x05FF
     */
    public static String removeArabicHebrew(String headStr) {
        if (headStr != null) {
            char[] cc = headStr.toCharArray();
            if (cc.length > 0) {
                String resultStr = "";
                for (char aCc : cc) {
                    // Drops every char from 0x0590 to 0x06FF; null and empty input come back as
                    // they are.
                    if (!(aCc >= 0x0590 && aCc <= 0x05FF) && !(aCc >= 0x600 && aCc <= 0x06FF)) {
                        resultStr += aCc;
                    }
                }
                headStr = resultStr;
            }
        }
        return headStr;
    }

    public static BigDecimal toBigDecimal(String str) {
        BigDecimal decimal;
        try {
            decimal = new BigDecimal(str);
        } catch (Exception e) {
            // An unparseable or null string gives -1, which matches a real "-1" input.
            decimal = new BigDecimal("-1");
        }
        return decimal;
    }
}
