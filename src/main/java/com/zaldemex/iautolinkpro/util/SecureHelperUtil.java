/*
 * Reversibly escapes strings. Encoding first turns each existing "^" into "^u005e". It then breaks
 * every case-insensitive match of each INJECT_STR_ARR word by inserting a raw "^" at its midpoint,
 * and replaces each INJECT_CHAR_ARR character with "^u" plus four hex digits. Decoding undoes
 * these steps in reverse: it removes the inserted hats, then turns each "^uXXXX" back into its
 * character. The inserted hat survives encoding only because "^" is absent from INJECT_CHAR_ARR.
 */
package com.zaldemex.iautolinkpro.util;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecureHelperUtil {

    /**
     * 黑名单辅助符
     */
    private static final String HELPER_CHAR = "^";

    /**
     * 黑名单字符串
     */
    public static String[] INJECT_STR_ARR = new String[]{"http"};

    /**
     * 自由字符串数组
     * 注意！"^"千万不能添加
     */
    public static String[] INJECT_CHAR_ARR = new String[]{
            "|", "&", ";", "$", "<", ">", "\\", "(", ")", "'", "*", "%", "-", "+", "\n", "\r"
    };

    /**
     * 字符串匹配关键字三连问,先入为主匹配后期字符串防注入。
     * 1,是要区分大小写还是不区分?
     * 2,匹配到就拼接,回头继续匹配,还是直接替换？
     * 3,要不要考虑先截取文件名,匹配后再拼接?
     * <p>
     * 1，不区分 ，不能穷尽
     * 2，直接再头匹配，所以不能穷尽
     * 3，考虑,目前未实现
     * 4，匹配字符换分大小写 ，要兼容三种情况HTTP，hTTp
     */

    /**
     * 编码字符串
     *
     * @param src:源字符串
     * @return
     */
    public static String encodeInjectStr(String src) {

        // A null argument throws NullPointerException here; an empty string is returned unchanged.
        if (!src.isEmpty()) {
            // hats already in the text are encoded too, so decoding gives them back unchanged
            src = src.replace(HELPER_CHAR, HELPER_CHAR + "u005e");
            //1,字符串处理
            for (String tmpstr : INJECT_STR_ARR) {
                //1.1,去匹配小写(2)+等于 (4)
                Pattern pattern = Pattern.compile(tmpstr, Pattern.CASE_INSENSITIVE);
                // The word is compiled as a regex, so its characters carry regex meaning.
                Matcher matcher = pattern.matcher(src);
                StringBuffer sb = new StringBuffer();
                while (matcher.find()) {
                    String group = matcher.group();
                    // Splits the match at half its length: "HTTP" becomes "HT^TP", and a
                    // three-letter match "abc" would become "a^bc".
                    group = group.substring(0, group.length() / 2)
                            + HELPER_CHAR
                            + group.substring(group.length() / 2);
                    matcher.appendReplacement(sb, group);
                }
                matcher.appendTail(sb);
                src = sb.toString();
            }
            //2,非字符处理
            StringBuffer retSb = new StringBuffer();
            // Each character can grow to six ("^uXXXX"), hence the sixfold capacity.
            retSb.ensureCapacity(src.length() * 6);
            List<String> tempList = Arrays.asList(INJECT_CHAR_ARR);
            for (int idx = 0; idx < src.length(); idx++) {
                char chVal = src.charAt(idx);
                // Characters outside the list, including the hats inserted above, are copied as
                // is.
                if (!tempList.contains(String.valueOf(chVal))) {

                    retSb.append(chVal);
                    continue;
                }

                // Pads to four hex digits: '\n' (0x0a) becomes "^u000a" and '|' (0x7c) becomes
                // "^u007c". Above 0xFF the hex is written unpadded.
                if (chVal < 0x100) { /* in the range of ISO-8859-1 */
                    retSb.append(HELPER_CHAR);
                    retSb.append('u');
                    if (chVal < 0x10) {
                        retSb.append("000");
                    } else {
                        retSb.append("00");
                    }
                    retSb.append(Integer.toString(chVal, 16));
                } else {
                    retSb.append(HELPER_CHAR);
                    retSb.append('u');
                    retSb.append(Integer.toString(chVal, 16));
                }
            }
            src = retSb.toString();
        }
        return src;
    }

    /**
     * 解码字符串
     *
     * @param src:源字符串
     * @return
     */
    public static String decodeInjectStr(String src) {
        if (!src.isEmpty()) {
            //1,去匹配小写HTTP 词汇进行还原
            for (String tmpstr : INJECT_STR_ARR) {

                int length = tmpstr.length();
                // For "http" this builds the regex "ht\^tp", matching exactly the hatted form that
                // encoding produces.
                String regStr = tmpstr.substring(0, length / 2)
                        + "\\" + HELPER_CHAR
                        + tmpstr.substring(length / 2);
                //去掉所有找到的字符串内的特殊字符
                Pattern pattern = Pattern.compile(regStr, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(src);
                StringBuffer sb = new StringBuffer();
                while (matcher.find()) {
                    String group = matcher.group();
                    // "HT^TP" splits into "HT" and "TP", which are rejoined as "HTTP", keeping the
                    // original case.
                    String[] tmpStrs = group.split("\\" + HELPER_CHAR);
                    group = tmpStrs[0] + tmpStrs[1];
                    matcher.appendReplacement(sb, group);
                }
                matcher.appendTail(sb);
                src = sb.toString();
            }
            //2,非字符处理
            StringBuffer retSb = new StringBuffer();
            retSb.ensureCapacity(src.length());
            // Each pass either copies plain text up to the next hat or consumes one hat or escape,
            // so idx always advances.
            for (int idx = 0; idx < src.length(); ) {
                //2.1 先找到怀疑为编码字符串的^，找到了继续判断
                int indexHat = src.indexOf(HELPER_CHAR, idx);
                // A hat as the final character cannot start an escape, so the remainder is copied
                // with it and parsing ends.
                if ((indexHat + 1) == src.length()) {
                    /* find the hat which is located at the end of this string,
                     * then copy the rests and finish the parsing.
                     */
                    retSb.append(src.substring(idx, indexHat + 1));
                    break;
                }

                if (indexHat == idx) {
                    /* a hat at the current position may start an encoded char "^uXXXX" */
                    if (src.charAt(indexHat + 1) == 'u' && indexHat + 6 <= src.length()) {
                        try {
                            char ch = (char) Integer.parseInt(src.substring(indexHat + 2, indexHat + 6), 16);
                            retSb.append(ch);
                            idx = indexHat + 6;
                        } catch (NumberFormatException e) {
                            /* malformed "^uXXXX": keep the hat as it is */
                            retSb.append(src.substring(indexHat, indexHat + 1));
                            idx = indexHat + 1;
                        }
                    } else {
                        /* only a hat char */
                        retSb.append(src.substring(indexHat, indexHat + 1));
                        idx = indexHat + 1;
                    }
                    continue;
                }

                // With no hat left, the rest is copied; otherwise text up to the hat is copied and
                // the next pass handles the hat.
                if (indexHat == -1) {
                    retSb.append(src.substring(idx));
                    idx = src.length();
                } else {
                    retSb.append(src.substring(idx, indexHat));
                    idx = indexHat;
                }
            }
            src = retSb.toString();
        }

        return src;
    }

    /**
     * Round-trips a sample string and prints the original, encoded and decoded forms.
     */
    public static void main(String[] args) {
        String str = "1\\n2\\r3\\t4httpsge^^#$%@!HDCHTTPHttp%$hTtPSE#";
        String encodeStr = SecureHelperUtil.encodeInjectStr(str);
        String decodeStr = SecureHelperUtil.decodeInjectStr(encodeStr);
        System.out.println("orgstr:" + str);
        System.out.println("ENCODE:" + encodeStr);
        System.out.println("DECODE:" + decodeStr);
    }
}
