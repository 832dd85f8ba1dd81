/*
 * checkAuthServer ignores its address argument and returns false for every input.
 */
package com.zaldemex.accountsync.util;

public final class NetWorkUtil {

	public static boolean checkAuthServer(String server_address) {

		return false;
	}

}
