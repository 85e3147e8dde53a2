/*
 * Stand-in for Nokia's UI API DeviceControl, which no registry serves: the phone's vibrator is a
 * device, so each call is printed on standard output instead.
 */
package com.nokia.mid.ui;

public class DeviceControl {
	public static void startVibra(int frequency, long duration) {
		System.out.println("Vibra " + frequency + "% for " + duration + " ms");
	}
}
