/*
 * Starts the Golf MIDlet in MicroEmulator's headless runner with System.out sent into a buffer.
 * Tests can then see the clips, the vibration and the lifecycle calls the game prints. The other
 * tests call Golf's 20.12 fixed-point helpers directly, where toFixed(1) is 4096.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

public class GolfTest
{
    /**
     * GameCanvasTest shares this buffer. Each startGame call replaces it, and a test may reset it
     * so that it sees only later output.
     */
    static ByteArrayOutputStream printed;

    // Starts the Golf MIDlet in the headless emulator and returns its canvas once its loop runs.
    static GameCanvas startGame() throws Exception
    {
        printed = new ByteArrayOutputStream();
        // The PrintStream flushes on every println and replaces System.out for the whole JVM, so
        // output from the loop thread lands here too.
        System.setOut( new PrintStream( printed, true ) );
        // Starts the MIDlet named Golf. The options keep record stores in memory and load classes
        // from the test's class path.
        Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system", "Golf" } );
        MIDlet golf = MIDletBridge.getCurrentMIDlet();
        // Polls at most 250 times, 20 ms apart, about five seconds. The loop thread's run prints
        // the theme first, so seeing it means the loop has started.
        for( int i = 0; i < 250; i++ )
        {
            Object shown = Display.getDisplay( golf ).getCurrent();
            if( shown instanceof GameCanvas && printed.toString().indexOf( "play /theme.mmf" ) >= 0 )
                return (GameCanvas) shown;
            Thread.sleep( 20 );
        }
        throw new AssertionError( "no game shown: " + printed );
    }

    @Test
    public void startShowsHoleOneAndPlaysTheTheme() throws Exception
    {
        GameCanvas canvas = startGame();
        assertTrue( canvas.running );
        assertEquals( 1, canvas.scoreCard.currentHole );
        assertEquals( GameCanvas.PARS[0], canvas.scoreCard.par );
        // Hole one's level has 12 columns; TileMapTest reads the same level.
        assertEquals( 12, canvas.tileMap.cols );
        assertNotNull( canvas.tileMap.background );
        assertEquals( canvas.tileMap.startX, canvas.ballX );
        assertEquals( canvas.tileMap.startY, canvas.ballY );
        Golf.quitGame();
    }

    @Test
    public void exitEndsTheGameAndStopsTheClips() throws Exception
    {
        GameCanvas canvas = startGame();
        // commandAction ignores both arguments and quits. Quitting must stop the loop, drop the
        // map, and stop the theme after it has played.
        canvas.commandAction( null, canvas );
        assertFalse( canvas.running );
        assertNull( canvas.tileMap );
        String out = printed.toString();
        assertTrue( out, out.indexOf( "stop /theme.mmf" ) > out.indexOf( "play /theme.mmf" ) );
        assertTrue( out, out.indexOf( "notifyDestroyed" ) >= 0 );
    }

    @Test
    public void parseFixedReadsSignsAndFourFractionDigits()
    {
        // 1.5 * 4096 = 6144 and -2.75 * 4096 = -11264. Digits past the fourth after the point are
        // dropped, so 3.14159 reads as 3.1415.
        assertEquals( 6144, Golf.parseFixed( "1.5" ) );
        assertEquals( -11264, Golf.parseFixed( "-2.75" ) );
        assertEquals( 2048, Golf.parseFixed( ".5" ) );
        assertEquals( -4096, Golf.parseFixed( "-1" ) );
        assertEquals( Golf.parseFixed( "3.1415" ), Golf.parseFixed( "3.14159" ) );
    }

    @Test
    public void fixedMulAndDivKeepSignAndFraction()
    {
        // 10240 is 2.5, so 1.5 * 2.5 = 3.75 gives 15360, and -2 * 1.5 = -3 gives -12288.
        assertEquals( 15360, Golf.fixedMul( 6144, 10240 ) );
        assertEquals( -15360, Golf.fixedMul( -6144, 10240 ) );
        assertEquals( -12288, Golf.fixedMul( Golf.toFixed( -2 ), 6144 ) );
        // a product past the 20.12 range gives 0
        assertEquals( 0, Golf.fixedMul( Golf.toFixed( 1000 ) + 1, Golf.toFixed( 1000 ) + 1 ) );
        // 3 / 1.5 = 2 gives 8192, and 1.5 / 2 = 0.75 gives 3072.
        assertEquals( 8192, Golf.fixedDiv( Golf.toFixed( 3 ), 6144 ) );
        assertEquals( -8192, Golf.fixedDiv( Golf.toFixed( -3 ), 6144 ) );
        assertEquals( 3072, Golf.fixedDiv( 6144, Golf.toFixed( 2 ) ) );
    }

    @Test
    public void fixedToIntRoundsHalfAwayFromZero()
    {
        // 6144 is 1.5 and rounds to 2. 5120 is 1.25 and rounds to 1. -100 is about -0.024 and
        // rounds to 0.
        assertEquals( 2, Golf.fixedToInt( 6144 ) );
        assertEquals( -2, Golf.fixedToInt( -6144 ) );
        assertEquals( 1, Golf.fixedToInt( 5120 ) );
        assertEquals( -1, Golf.fixedToInt( -5120 ) );
        assertEquals( -1, Golf.fixedToInt( Golf.toFixed( -1 ) ) );
        assertEquals( 0, Golf.fixedToInt( -100 ) );
    }

    @Test
    public void sinAndCosFollowTheQuarterTurns()
    {
        // angles in 20.12 radians: 6434 is a quarter turn
        assertEquals( 0, Golf.sin( 0 ) );
        // 12868 is a half turn and 19302 three quarters, and -6434 gives the same -1 as three
        // quarters. 2144 is about 0.52 radians, near 30 degrees, so its sine is 0.5, which is
        // 2048.
        assertEquals( 4096, Golf.sin( 6434 ) );
        assertEquals( 0, Golf.sin( 12868 ) );
        assertEquals( -4096, Golf.sin( 19302 ) );
        assertEquals( -4096, Golf.sin( -6434 ) );
        assertEquals( 2048, Golf.sin( 2144 ) );
        assertEquals( 4096, Golf.cos( 0 ) );
        assertEquals( -4096, Golf.cos( 12868 ) );
    }

    @Test
    public void offsetsPointAlongTheAimWithUpNegative()
    {
        // offsetX and offsetY take a length in whole pixels and an angle in 20.12 degrees, and
        // return 20.12 pixels. Y grows downward, so 90 degrees gives -10.
        assertEquals( Golf.toFixed( 10 ), Golf.offsetX( 10, 0 ) );
        assertEquals( 0, Golf.offsetY( 10, 0 ) );
        assertEquals( Golf.toFixed( -10 ), Golf.offsetY( 10, Golf.toFixed( 90 ) ) );
        assertEquals( Golf.toFixed( -10 ), Golf.offsetX( 10, Golf.toFixed( 180 ) ) );
        // At 45 degrees x and y cancel to within 100 units. At 90 degrees x stays within 200 units
        // of zero, the error these tests allow.
        assertTrue( Math.abs( Golf.offsetX( 10, Golf.toFixed( 45 ) ) + Golf.offsetY( 10, Golf.toFixed( 45 ) ) ) < 100 );
        assertTrue( Math.abs( Golf.offsetX( 10, Golf.toFixed( 90 ) ) ) < 200 );
    }
}
