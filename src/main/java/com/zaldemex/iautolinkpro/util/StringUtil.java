package com.zaldemex.iautolinkpro.util;

public final class StringUtil {

	private StringUtil() {
		
	}
	
	/**
	 * Compares this string to the specified object.<br>
	 * 注意当s1和s2都为null 是true,当s1为null但s2不为null时是false。<br>
	 * @param s1
	 * @param s2
	 * @return
	 * 
	 * @see String#equals(Object)
	 */
	public static boolean equals(String s1, String s2) {
		if ((s1 == null) && (s2 == null)) {
			return true;
		} else if ((s1 == null) && (s2 != null)) {
			return false;
		} else {
			return s1.equals(s2);
		}
	}
	
	/**
	 * Returns true if, and only if, TextUtils.length(str) == 0
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
        return (str == null) || str.isEmpty();
	}
}
