/*
 * Checks how TileMap loads a level, finds obstacles and clamps its scroll. The 176 by 160 play
 * area is set both in GameCanvas's static fields and in the constructor. Scroll values are 20.12
 * offsets of the map from the view, so they run from 0 down to the view size minus the map size.
 * Tiles are 16 pixels, so a map of 20 rows and 40 columns is 320 by 640 pixels.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class TileMapTest
{
    TileMap map;

    @Before
    public void playArea()
    {
        GameCanvas.playWidth  = 176;
        GameCanvas.playHeight = 160;
        map = new TileMap( 176, 160 );
    }

    // a rows x cols level of empty tiles with the given obstacles, each {top, left, bottom, right}
    static DataInputStream level( int rows, int cols, int[][] obstacles ) throws Exception
    {
        // Writes a short 0, then rows and columns as single bytes and rows * cols zero tile bytes.
        // Two zero bytes follow, then the obstacle count as a byte, then each obstacle as an int
        // and a zero short. A row, column or count value above 255 does not fit its byte.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( bytes );
        out.writeShort( 0 );
        out.writeByte( rows );
        out.writeByte( cols );
        out.write( new byte[rows * cols] );
        out.writeByte( 0 );
        out.writeByte( 0 );
        out.writeByte( obstacles.length );
        for( int i = 0; i < obstacles.length; i++ )
        {
            int[] o = obstacles[i];
            // The int holds four 6-bit fields, so each edge must be below 64: {2, 3, 4, 5} packs
            // to 524288 + 12288 + 256 + 5 = 536837.
            out.writeInt( o[0] << 18 | o[1] << 12 | o[2] << 6 | o[3] );
            out.writeShort( 0 );
        }
        return new DataInputStream( new ByteArrayInputStream( bytes.toByteArray() ) );
    }

    @Test
    public void shippedHoleOneLoads() throws Exception
    {
        map.loadLevel( new DataInputStream( getClass().getResourceAsStream( "/level1.dat" ) ) );
        assertEquals( 14, map.rows );
        assertEquals( 12, map.cols );
        assertEquals( 7, map.tileFlags[10][1] );
        assertEquals( Golf.toFixed( 24 ), map.startX );
        assertEquals( Golf.toFixed( 160 ), map.startY );
        assertEquals( Golf.toFixed( 168 ), map.goalX );
        assertEquals( Golf.toFixed( 156 ), map.goalY );
        assertTrue( map.tiles[10][10] != 0 );
        assertEquals( 1, map.obstacleCount );
        // findObstacle takes the column first and the row second, the order GameCanvas passes them
        // in.
        assertEquals( 0, map.findObstacle( 6, 12 ) );
        assertEquals( -1, map.findObstacle( 1, 10 ) );
    }

    @Test
    public void findObstacleTakesInclusiveRangesAndTheFirstMatch() throws Exception
    {
        map.loadLevel( level( 10, 20, new int[][] { { 2, 3, 4, 5 }, { 4, 5, 6, 7 } } ) );
        // Obstacle 0 spans rows 2 to 4 and columns 3 to 5. Column 5, row 4 lies in both obstacles
        // and gives 0, the first. Column 6, row 3 lies in neither.
        assertEquals( 0, map.findObstacle( 3, 2 ) );
        assertEquals( 0, map.findObstacle( 5, 4 ) );
        assertEquals( 1, map.findObstacle( 7, 6 ) );
        assertEquals( -1, map.findObstacle( 2, 2 ) );
        assertEquals( -1, map.findObstacle( 6, 3 ) );
        // a level with no obstacles finds none, whatever the last level held
        map.loadLevel( level( 10, 20, new int[0][] ) );
        assertEquals( -1, map.findObstacle( 3, 2 ) );
    }

    @Test
    public void scrollStaysWithinTheMap() throws Exception
    {
        map.loadLevel( level( 20, 40, new int[0][] ) );
        map.velocityX = Golf.toFixed( -1000 );
        map.velocityY = Golf.toFixed( -1000 );
        map.scroll();
        // A push far to the left and up stops at 176 - 640 and 160 - 320 pixels, where the map's
        // right and bottom edges meet the view's.
        assertEquals( Golf.toFixed( 176 - 640 ), map.scrollX );
        assertEquals( Golf.toFixed( 160 - 320 ), map.scrollY );
        map.velocityX = Golf.toFixed( 1000 );
        map.velocityY = Golf.toFixed( 1000 );
        map.scroll();
        assertEquals( 0, map.scrollX );
        assertEquals( 0, map.scrollY );
        // a map lower than the view is padded to it and does not scroll up or down
        map.loadLevel( level( 5, 40, new int[0][] ) );
        map.velocityY = Golf.toFixed( -1000 );
        map.scroll();
        assertEquals( 0, map.scrollY );
    }

    @Test
    public void dragToKeepsThePointInViewWithinTheMap() throws Exception
    {
        map.loadLevel( level( 20, 40, new int[0][] ) );
        // aiming pins the point 20 pixels from the side behind the shot
        map.dragTo( Golf.toFixed( 300 ), 0, Golf.toFixed( 45 ), true );
        assertEquals( Golf.toFixed( 20 - 300 ), map.scrollX );
        map.dragTo( Golf.toFixed( 300 ), 0, Golf.toFixed( 135 ), true );
        assertEquals( Golf.toFixed( 156 - 300 ), map.scrollX );
        // Keeping a point 10 pixels in at 20 would need a positive scroll, so the scroll clamps at
        // 0.
        map.dragTo( Golf.toFixed( 10 ), 0, Golf.toFixed( 45 ), true );
        assertEquals( 0, map.scrollX );
        // Pinning 630 would need 20 - 630 = -610. Aiming stops at -454, 10 pixels short of
        // scroll's -464.
        map.dragTo( Golf.toFixed( 630 ), 0, Golf.toFixed( 45 ), true );
        assertEquals( Golf.toFixed( 176 - 640 + 10 ), map.scrollX );
        // following moves the view only for a point past a margin
        map.dragTo( Golf.toFixed( 600 ), Golf.toFixed( 100 ), 0, false );
        assertEquals( Golf.toFixed( 176 - 640 + 10 ), map.scrollX );
        assertEquals( 0, map.scrollY );
        // Past the left edge and the bottom, x is brought to 20 from the left, and y clamps at
        // -150, again 10 pixels short of the full -160.
        map.dragTo( Golf.toFixed( 100 ), Golf.toFixed( 300 ), 0, false );
        assertEquals( Golf.toFixed( 20 - 100 ), map.scrollX );
        assertEquals( Golf.toFixed( 160 - 320 + 10 ), map.scrollY );
    }

    @Test
    public void moveHorizontalStepsTenPixelsToItsTarget() throws Exception
    {
        map.loadLevel( level( 20, 40, new int[0][] ) );
        // From scroll 0 toward -25 the steps go to -10 and then -20. The third step stops on the
        // target and returns true.
        assertFalse( map.moveHorizontal( Golf.toFixed( -25 ), 20, true ) );
        assertFalse( map.moveHorizontal( Golf.toFixed( -25 ), 20, true ) );
        assertTrue( map.moveHorizontal( Golf.toFixed( -25 ), 20, true ) );
        assertEquals( Golf.toFixed( -25 ), map.scrollX );
        // A target past the map's end stops at the same -454 limit as aiming.
        while( !map.moveHorizontal( Golf.toFixed( -1000 ), 20, true ) )
            ;
        assertEquals( Golf.toFixed( 176 - 640 + 10 ), map.scrollX );
        // Moving back toward +50 with the last argument false, the view stops at 0.
        while( !map.moveHorizontal( Golf.toFixed( 50 ), 156, false ) )
            ;
        assertEquals( 0, map.scrollX );
    }
}
