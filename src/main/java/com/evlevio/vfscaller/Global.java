package com.evlevio.vfscaller;

/**
 * This class contains the global variables shared across the application.
 */
public class Global {
	// Phone number of the current call
	public static  String phoneNumber = null;
}
