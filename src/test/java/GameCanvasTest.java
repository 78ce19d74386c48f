/*
 * Drives GameCanvas by hand. Each test starts the real game, stops its loop thread, then sends key
 * presses through keyPressed and runs tick itself, so every state change happens on the test's own
 * calls. Effects that leave no field behind, such as the hit and explosion clips and the
 * vibration, are read from the text GolfTest captures from System.out. The shot tests play hole
 * one as loaded, from the default aim of 45 degrees and power 8.
 */
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class GameCanvasTest
{
    GameCanvas canvas;

    // The game as Golf starts it, with its loop stopped so that the test runs the ticks.
    @Before
    public void start() throws Exception
    {
        canvas = GolfTest.startGame();
        // stop joins the loop thread before it returns, so no tick from that thread can run beside
        // the test's own ticks.
        canvas.stop();
    }

    @After
    public void quit()
    {
        Golf.quitGame();
    }

    /**
     * getKeyCode turns a game action into this device's key code, which goes straight to
     * keyPressed. Outside AIM the canvas drops every key except FIRE on a holed card.
     */
    void press( int gameAction, int times )
    {
        for( int i = 0; i < times; i++ )
            canvas.keyPressed( canvas.getKeyCode( gameAction ) );
    }

    // a shot from FIRE until the canvas aims again or the ball is holed
    void shoot() throws Exception
    {
        press( GameCanvas.FIRE, 1 );
        // SLIDE returns to AIM after both a landing and a hazard, so a shot ends at AIM or HOLED.
        // The 1000-tick cap keeps a shot that never settles from hanging the test.
        for( int i = 0; i < 1000 && canvas.state != GameCanvas.AIM && canvas.state != GameCanvas.HOLED; i++ )
        {
            // SWING waits for the golfer's frame 3 or for the swing to end, and the animation
            // moves by clock time, so ticks with no pause could use up the cap before the club
            // meets the ball.
            if( canvas.state == GameCanvas.SWING )
                Thread.sleep( 10 );
            canvas.tick();
        }
    }

    boolean exploded()
    {
        String out = GolfTest.printed.toString();
        // hazard plays the explosion and vibrates in the same step, so both texts must be present.
        // The buffer holds everything printed since the game started, so any earlier explosion
        // counts too.
        return out.indexOf( "play /explosion.mmf" ) >= 0 && out.indexOf( "Vibration start" ) >= 0;
    }

    @Test
    public void aSwingLandsTheBallOnTheGround() throws Exception
    {
        shoot();
        assertEquals( GameCanvas.AIM, canvas.state );
        assertEquals( 1, canvas.scoreCard.strokes );
        assertTrue( GolfTest.printed.toString().indexOf( "play /swinghit.mmf" ) >= 0 );
        assertFalse( exploded() );
        assertTrue( canvas.ballX > canvas.tileMap.startX );
        // ballY is a whole number of 16-pixel rows. Because toFixed(16) is 1 << 16, a shift by 16
        // turns each coordinate into the tile row or column under the ball.
        assertEquals( 0, canvas.ballY % Golf.toFixed( 16 ) );
        assertTrue( canvas.tileMap.tiles[canvas.ballY >> 16][canvas.ballX >> 16] != 0 );
    }

    @Test
    public void aBallInAnObstacleGoesBackWithTheExplosion() throws Exception
    {
        // Power drops from 8 to 6. The shorter shot comes down in hole one's obstacle, and hazard
        // puts the ball back where it was played from, which is the start.
        press( GameCanvas.DOWN, 2 );
        shoot();
        assertEquals( 1, canvas.scoreCard.strokes );
        assertTrue( exploded() );
        assertEquals( canvas.tileMap.startX, canvas.ballX );
        assertEquals( canvas.tileMap.startY, canvas.ballY );
    }

    @Test
    public void leavingTheMapAtASideOrTheBottomIsOutOfBounds() throws Exception
    {
        // 18 steps of 5 degrees turn the aim from 45 to 135, a shot to the left, so the ball
        // leaves the map at its left edge.
        press( GameCanvas.LEFT, 18 );
        shoot();
        assertTrue( exploded() );
        assertEquals( canvas.tileMap.startX, canvas.ballX );

        // straight up over a map with no ground: the ball falls out at the bottom
        GolfTest.printed.reset();
        // The new map has 10 rows, 20 columns and no ground. Nine RIGHT steps bring the aim from
        // 135 back to 90, so the ball rises and falls in its column until ballY reaches 160
        // pixels, the bottom of the 10 rows.
        canvas.tileMap.loadLevel( TileMapTest.level( 10, 20, new int[0][] ) );
        canvas.ballX = Golf.toFixed( 100 );
        canvas.ballY = Golf.toFixed( 50 );
        press( GameCanvas.RIGHT, 9 );
        shoot();
        assertTrue( exploded() );
        assertEquals( Golf.toFixed( 50 ), canvas.ballY );
    }

    @Test
    public void theBallLandsOnTheFirstGroundTopItComesDownOn() throws Exception
    {
        canvas.tileMap.loadLevel( TileMapTest.level( 10, 20, new int[0][] ) );
        canvas.tileMap.tiles[3][2] = 1;
        canvas.tileMap.tiles[5][2] = 1;
        // Row tops lie at row * 16 pixels. From 10 pixels the scan starts at row 1, and row 3 at
        // 48 is the first ground top at or above 100.
        assertEquals( 3, canvas.landingRow( 2, Golf.toFixed( 10 ), Golf.toFixed( 100 ) ) );
        // A top that sits exactly at both ends counts: 48 is already a row top, so the scan starts
        // at row 3, and 48 <= 48.
        assertEquals( 3, canvas.landingRow( 2, Golf.toFixed( 48 ), Golf.toFixed( 48 ) ) );
        // Starting one pixel below row 3's top skips that row. Row 5's top at 80 is reached only
        // when toY is at least 80.
        assertEquals( 5, canvas.landingRow( 2, Golf.toFixed( 49 ), Golf.toFixed( 80 ) ) );
        assertEquals( -1, canvas.landingRow( 2, Golf.toFixed( 49 ), Golf.toFixed( 79 ) ) );
        // For a rising ball the scan starts at row 7, whose top lies below toY, so no row is
        // checked.
        assertEquals( -1, canvas.landingRow( 2, Golf.toFixed( 100 ), Golf.toFixed( 10 ) ) );
        // A start above the map is clamped to row 0, and the scan stops after row 9 however far
        // down toY is. Column 1 has no ground.
        assertEquals( -1, canvas.landingRow( 1, Golf.toFixed( -40 ), Golf.toFixed( 500 ) ) );
    }

    @Test
    public void holingOutScoresTheHoleAndFireLoadsTheNext() throws Exception
    {
        shoot();
        assertEquals( GameCanvas.AIM, canvas.state );
        // Once the first shot has landed, power drops from 8 to 2, and the short second shot holes
        // out.
        press( GameCanvas.DOWN, 6 );
        shoot();
        assertEquals( GameCanvas.HOLED, canvas.state );
        assertEquals( 2, canvas.scoreCard.holeScores[0] );
        // Two strokes on a par of 3 give a total of -1.
        assertEquals( 2 - GameCanvas.PARS[0], canvas.scoreCard.totalScore );
        assertFalse( canvas.scoreCard.finished );

        // FIRE on the card loads hole 2 instead of swinging. It sets strokes back to 0 and puts
        // the ball on that hole's start.
        press( GameCanvas.FIRE, 1 );
        assertEquals( GameCanvas.AIM, canvas.state );
        assertEquals( 2, canvas.scoreCard.currentHole );
        assertEquals( GameCanvas.PARS[1], canvas.scoreCard.par );
        assertEquals( 0, canvas.scoreCard.strokes );
        assertEquals( 40, canvas.tileMap.cols );
        assertEquals( canvas.tileMap.startX, canvas.ballX );
        assertEquals( canvas.tileMap.startY, canvas.ballY );
    }

    @Test
    public void theLastHoleEndsTheRound() throws Exception
    {
        // each hole in one: straight up from beside the flag
        press( GameCanvas.RIGHT, 9 );
        // loadHole leaves the angle as it is, so the presses before the loop hold for every hole.
        // The ball starts 4 pixels below the flag, and the test expects it holed after its one
        // stroke.
        for( int hole = 1; hole <= GameCanvas.PARS.length; hole++ )
        {
            canvas.ballX = canvas.tileMap.goalX;
            canvas.ballY = canvas.tileMap.goalY + Golf.toFixed( 4 );
            shoot();
            assertEquals( GameCanvas.HOLED, canvas.state );
            // After the last hole the round is finished, so this FIRE is dropped and the card
            // stays up.
            press( GameCanvas.FIRE, 1 );
        }
        assertTrue( canvas.scoreCard.finished );
        assertEquals( GameCanvas.HOLED, canvas.state );
        assertEquals( GameCanvas.PARS.length, canvas.scoreCard.currentHole );
        // Three strokes against pars of 3, 4 and 3, which add up to 10.
        assertEquals( 3 - 10, canvas.scoreCard.totalScore );
    }

    @Test
    public void theGoalReachesHalfATile() throws Exception
    {
        // A ball exactly 8 pixels off on both axes still holes out. One 20.12 unit further, 1/4096
        // of a pixel, fails on either axis.
        canvas.ballX = canvas.tileMap.goalX + Golf.toFixed( 8 );
        canvas.ballY = canvas.tileMap.goalY - Golf.toFixed( 8 );
        assertTrue( canvas.atGoal() );
        canvas.ballX++;
        assertFalse( canvas.atGoal() );
        canvas.ballX = canvas.tileMap.goalX - Golf.toFixed( 8 );
        canvas.ballY = canvas.tileMap.goalY + Golf.toFixed( 8 ) + 1;
        assertFalse( canvas.atGoal() );
    }
}
