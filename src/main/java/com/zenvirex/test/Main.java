/*
 * Holds a program entry point whose main method runs no statements, so it ends at once.
 */
package com.zenvirex.test;

public class Main {

	private static String name="Calibration";

	public static void main(String[] args) {
	}
	
}
