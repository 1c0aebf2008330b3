/*
 * Stand-in for the Nokia UI API's DeviceControl, which a Nokia device
 * supplies and no registry serves: it has no vibrator, so it prints what
 * the device would do on standard output.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
    /**
     * Starts the vibrator with a frequency for a duration in ms.
     */
    public static void startVibra(int freq, long duration)
    {
        System.out.println("DeviceControl: vibration of " + freq
            + " for " + duration + " ms");
    }

    /**
     * Stops the vibrator.
     */
    public static void stopVibra()
    {
        System.out.println("DeviceControl: vibration stopped");
    }
}
