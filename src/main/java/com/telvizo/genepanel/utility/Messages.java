package com.telvizo.genepanel.utility;

/**
 * Stand-in for the product's numbered message catalog, whose texts are not in this repository:
 * each key is answered with its own number as text.
 */
public class Messages {

	public static String getMessage(int key) {
		// Every key gives its own number as text, so 42 gives "42".
		return String.valueOf(key);
	}
}
