// Stand-in for the phone maker's vibration device API: it prints what the phone would do.
package com.samsung.util;

public class Vibration
{
    public static void start( int duration, int strength )
    {
        System.out.println( "Vibration start duration " + duration + " strength " + strength );
    }
}
