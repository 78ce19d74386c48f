/*
 * Checks SpriteAnimation's clock-driven playback: which frame shows after a given time, that
 * playing the running sequence again leaves it alone, and how a sequence ends when it is held,
 * looped or reset.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class SpriteAnimationTest
{
    // sequence 0 stands on frame 0; sequence 1 runs frames 2 to 5 at 100 ms a frame
    static SpriteAnimation golfer()
    {
        SpriteAnimation a = new SpriteAnimation( 0, 0, 16, 24, 2, false );
        a.setFrame( 0, 0, 0, 100 );
        a.setFrame( 1, 2, 5, 100 );
        return a;
    }

    static void elapse( SpriteAnimation a, long ms )
    {
        // Passes the current state back with a start time ms in the past, so advance picks the
        // frame for that much elapsed time without sleeping.
        a.setState( a.state, System.currentTimeMillis() - ms );
        a.advance();
    }

    @Test
    public void playStartsASequenceOnceAndAdvanceStepsByTime()
    {
        SpriteAnimation a = golfer();
        a.play( 1, 1, 0, false );
        assertEquals( 1, a.getSequence() );
        assertEquals( 2, a.getFrame() );
        assertEquals( 1, a.isPlaying() );
        elapse( a, 250 );
        // 250 ms at 100 ms a frame is two whole frames past frame 2.
        assertEquals( 4, a.getFrame() );
        // the same sequence again does not rewind it
        a.play( 1, 1, 0, false );
        assertEquals( 4, a.getFrame() );
        elapse( a, 50 );
        assertEquals( 4, a.getFrame() );
    }

    @Test
    public void theEndHoldsLoopsOrResets()
    {
        SpriteAnimation held = golfer();
        held.play( 1, 1, 0, false );
        elapse( held, 350 );
        assertEquals( 5, held.getFrame() );
        elapse( held, 150 );
        assertEquals( 5, held.getFrame() );

        SpriteAnimation looped = golfer();
        looped.play( 1, 1, 1, false );
        elapse( looped, 350 );
        elapse( looped, 150 );
        // A third argument of 1 wraps past frame 5 back to frame 2, and the sequence keeps
        // playing.
        assertEquals( 2, looped.getFrame() );
        assertEquals( 1, looped.isPlaying() );

        SpriteAnimation reset = golfer();
        reset.play( 1, 1, 0, true );
        elapse( reset, 450 );
        // With the last argument true, running past the end falls back to sequence 0 and stops.
        // GameCanvas's SWING also takes isPlaying() == 0 as the moment of the hit.
        assertEquals( 0, reset.getFrame() );
        assertEquals( 0, reset.getSequence() );
        assertEquals( 0, reset.isPlaying() );
    }
}
