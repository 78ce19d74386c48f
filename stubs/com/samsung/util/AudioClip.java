// Stand-in for the phone maker's sound device API: it checks that the clip exists and prints what
// the phone would play.
package com.samsung.util;

import java.io.IOException;
import java.io.InputStream;

public class AudioClip
{
    private final String name;

    public AudioClip( int type, String name )
    {
        InputStream in = AudioClip.class.getResourceAsStream( name );
        if( in == null )
            throw new IllegalArgumentException( "AudioClip: no resource " + name );
        try
        {
            in.close();
        }
        catch( IOException e )
        {
        }
        this.name = name;
    }

    public void play( int loop, int volume )
    {
        System.out.println( "AudioClip play " + name + " loop " + loop + " volume " + volume );
    }

    public void stop()
    {
        System.out.println( "AudioClip stop " + name );
    }
}
