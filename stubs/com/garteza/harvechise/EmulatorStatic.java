package com.garteza.harvechise;

/**
 * Stand-in: the real class is not part of this source. getkey hands back what it is given,
 * undecoded, so the package check in EmulatorProvider.c refuses and stays in force.
 */
public class EmulatorStatic {
	public static String getkey(String key) {
		return key;
	}
}
