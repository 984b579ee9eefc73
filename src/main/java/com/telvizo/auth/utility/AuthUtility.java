package com.telvizo.auth.utility;

/**
 * Facts about the platform the library runs on.
 */
public class AuthUtility {

	/** true on Windows */
	public static final boolean isWin32 = System.getProperty("os.name").startsWith("Windows");
}
