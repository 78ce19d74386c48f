import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas and its loop thread. It plays the holes of a round on a TileMap, with the
 * golfer's SpriteAnimation and a ScoreCard; the play area lies above a one-line status line.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener
{
    public static boolean musicEnabled = true;
    public static boolean soundEnabled = true;

    public static int screenWidth;
    public static int screenHeight;
    public static int playWidth;
    public static int playHeight;

    private static final int STATUS_HEIGHT = 16;
    private static final int TICK_MS = 50;
    private static final int GRAVITY = 2048;   // half a pixel per tick, per tick
    private static final int ANGLE_STEP = Golf.toFixed( 5 );
    private static final int MAX_POWER = 16;   // pixels per tick at the hit
    private static final int LOOK_SPEED = Golf.toFixed( 8 );

    // what the loop does each tick
    static final int AIM    = 0;
    static final int LOOK   = 1;   // a keypad key scrolls the view
    static final int SLIDE  = 2;   // the view slides back to the aiming place
    static final int SWING  = 3;
    static final int FLIGHT = 4;
    static final int HOLED  = 5;   // the card shows the hole's score

    // par of each shipped hole; hole n is read from /level<n>.dat and /bg<n>.png
    static final int[] PARS = { 3, 4, 3 };

    volatile boolean running;
    int state;
    private Thread thread;

    TileMap         tileMap;
    ScoreCard       scoreCard;
    SpriteAnimation golfer;
    private Image   golferImage;

    // the ball's bottom centre on the map, 20.12
    int ballX;
    int ballY;
    // the shot's angle in 20.12 degrees, 0 to 180 with 90 straight up
    int angle = Golf.toFixed( 45 );
    int power = 8;
    // the ball's velocity in flight, and where the stroke was played from
    int velocityX;
    int velocityY;
    int shotX;
    int shotY;

    public GameCanvas()
    {
        screenWidth  = getWidth();
        screenHeight = getHeight();
        playWidth    = screenWidth;
        playHeight   = screenHeight - STATUS_HEIGHT;

        tileMap   = new TileMap( playWidth, playHeight );
        scoreCard = new ScoreCard();
        // 16x24 frames: 0 stands idle, 1 to 3 swing the club
        golfer    = new SpriteAnimation( 0, 0, 16, 24, 2, false );
        golfer.setFrame( 0, 0, 0, 100 );
        golfer.setFrame( 1, 1, 3, 80 );
        try
        {
            golferImage = Image.createImage( "/golfer.png" );
        }
        catch( Exception e )
        {
            System.out.println( "GameCanvas: golfer " + e );
        }
        loadHole( scoreCard.currentHole );

        addCommand( new Command( "Exit", Command.EXIT, 1 ) );
        setCommandListener( this );
    }

    private void loadHole( int hole )
    {
        tileMap.loadBackground( hole );
        try
        {
            tileMap.loadLevel( new DataInputStream( getClass().getResourceAsStream( "/level" + hole + ".dat" ) ) );
        }
        catch( Exception e )
        {
            throw new RuntimeException( "GameCanvas: level " + hole + " " + e );
        }
        scoreCard.startHole( 0, PARS[hole - 1] );
        golfer.setState( 0, System.currentTimeMillis() );
        ballX = tileMap.startX;
        ballY = tileMap.startY;
        state = AIM;
    }

    protected void showNotify()
    {
        if( !running )
        {
            running = true;
            thread  = new Thread( this );
            thread.start();
        }
    }

    public void run()
    {
        // Golf loads its clips after it has made this canvas, so the theme starts here.
        Golf.playTheme();
        while( running )
        {
            tick();
            repaint();
            try
            {
                Thread.sleep( TICK_MS );
            }
            catch( InterruptedException e )
            {
            }
        }
    }

    void tick()
    {
        golfer.advance();
        switch( state )
        {
            case AIM:
                tileMap.dragTo( ballX, ballY, angle, true );
                break;
            case LOOK:
                tileMap.scroll();
                break;
            case SLIDE:
                if( slideBack() )
                    state = AIM;
                break;
            case SWING:
                // the club meets the ball on the swing's last frame
                if( golfer.getFrame() == 3 || golfer.isPlaying() == 0 )
                {
                    Golf.playSwingHit();
                    scoreCard.strokes++;
                    shotX = ballX;
                    shotY = ballY;
                    velocityX = Golf.offsetX( power, angle );
                    velocityY = Golf.offsetY( power, angle );
                    state = FLIGHT;
                }
                break;
            case FLIGHT:
                fly();
                break;
        }
    }

    private void fly()
    {
        int fromY = ballY;
        ballX += velocityX;
        ballY += velocityY;
        velocityY += GRAVITY;
        tileMap.dragTo( ballX, ballY, angle, false );

        int col = ballX / Golf.toFixed( 16 );
        if( ballX < 0 || col >= tileMap.cols )
        {
            hazard();
            return;
        }
        int row = landingRow( col, fromY, ballY );
        if( row >= 0 )
        {
            ballY = Golf.toFixed( row * 16 );
            if( tileMap.findObstacle( col, row ) != -1 )
                hazard();
            else if( atGoal() )
            {
                scoreCard.recordHole( scoreCard.currentHole - 1, scoreCard.par, false );
                scoreCard.finished = scoreCard.currentHole == PARS.length;
                state = HOLED;
            }
            else
                state = SLIDE;
        }
        else if( ballY >= Golf.toFixed( tileMap.rows * 16 ) )
            hazard();
    }

    // The row of the first ground tile in col whose top the ball passes going down from fromY to
    // toY (20.12), or -1.
    final int landingRow( int col, int fromY, int toY )
    {
        // a row's top is row * toFixed(16) = row << 16; start at the first top at or below fromY
        for( int row = Golf.max( 0, ( fromY + 0xffff ) >> 16 ); row < tileMap.rows && ( row << 16 ) <= toY; row++ )
        {
            if( tileMap.tiles[row][col] != 0 )
                return row;
        }
        return -1;
    }

    // the ball holes out within half a tile of the goal
    final boolean atGoal()
    {
        return Math.abs( ballX - tileMap.goalX ) <= Golf.toFixed( 8 ) &&
               Math.abs( ballY - tileMap.goalY ) <= Golf.toFixed( 8 );
    }

    // out of bounds or in an obstacle: the ball goes back to where the stroke was played from
    private void hazard()
    {
        Golf.playExplosion();
        Golf.vibrate();
        ballX = shotX;
        ballY = shotY;
        state = SLIDE;
    }

    // One step of the view back to the aiming place, where dragTo pins the ball while aiming; true
    // once it is there. Given the margin on the side it moves toward, moveHorizontal's target is
    // high itself.
    private boolean slideBack()
    {
        int target = Golf.toFixed( angle <= Golf.toFixed( 90 ) ? 20 : playWidth - 20 ) - ballX;
        boolean back = tileMap.scrollX > target;
        return tileMap.moveHorizontal( target, back ? 20 : playWidth - 20, back );
    }

    protected void keyPressed( int keyCode )
    {
        if( state == HOLED && getGameAction( keyCode ) == FIRE && !scoreCard.finished )
        {
            scoreCard.currentHole++;
            loadHole( scoreCard.currentHole );
            return;
        }
        if( state != AIM )
            return;
        switch( keyCode )
        {
            case KEY_NUM4:
                look( LOOK_SPEED, 0 );
                return;
            case KEY_NUM6:
                look( -LOOK_SPEED, 0 );
                return;
            case KEY_NUM2:
                look( 0, LOOK_SPEED );
                return;
            case KEY_NUM8:
                look( 0, -LOOK_SPEED );
                return;
        }
        switch( getGameAction( keyCode ) )
        {
            case LEFT:
                angle = Math.min( angle + ANGLE_STEP, Golf.toFixed( 180 ) );
                break;
            case RIGHT:
                angle = Golf.max( angle - ANGLE_STEP, 0 );
                break;
            case UP:
                power = Math.min( power + 1, MAX_POWER );
                break;
            case DOWN:
                power = Golf.max( power - 1, 1 );
                break;
            case FIRE:
                golfer.play( 1, 1, 0, true );
                state = SWING;
                break;
        }
    }

    protected void keyReleased( int keyCode )
    {
        if( state == LOOK )
        {
            tileMap.velocityX = 0;
            tileMap.velocityY = 0;
            state = SLIDE;
        }
    }

    private void look( int dx, int dy )
    {
        tileMap.velocityX = dx;
        tileMap.velocityY = dy;
        state = LOOK;
    }

    public void stop()
    {
        running = false;
        if( thread != null && thread != Thread.currentThread() )
        {
            try
            {
                thread.join();
            }
            catch( InterruptedException e )
            {
            }
        }
        Golf.stopSounds();
    }

    public void cleanup()
    {
        tileMap     = null;
        golferImage = null;
    }

    public void commandAction( Command c, Displayable d )
    {
        Golf.quitGame();
    }

    protected void paint( Graphics g )
    {
        if( tileMap == null )
            return;

        g.setClip( 0, 0, playWidth, playHeight );
        tileMap.render( g );
        int x = Golf.fixedToInt( tileMap.scrollX );
        int y = Golf.fixedToInt( tileMap.scrollY );
        int bx = x + Golf.fixedToInt( ballX );
        int by = y + Golf.fixedToInt( ballY );

        // the golfer stays where the stroke was played from while the ball flies
        int px = state == FLIGHT ? x + Golf.fixedToInt( shotX ) : bx;
        int py = state == FLIGHT ? y + Golf.fixedToInt( shotY ) : by;
        boolean flipped = angle > Golf.toFixed( 90 );
        golfer.draw( g, golferImage, flipped ? px + 2 : px - 18, py - 24, flipped );
        g.setClip( 0, 0, playWidth, playHeight );

        // the goal: a flag on its pole
        int gx = x + Golf.fixedToInt( tileMap.goalX );
        int gy = y + Golf.fixedToInt( tileMap.goalY );
        g.setColor( 0x000000 );
        g.drawLine( gx, gy, gx, gy - 20 );
        g.setColor( 0xff0000 );
        g.fillRect( gx + 1, gy - 20, 8, 5 );

        if( state != FLIGHT && state != HOLED )
        {
            // the aim line: its direction is the angle and its length the power
            g.setColor( 0xffff00 );
            g.drawLine( bx, by - 2, bx + Golf.fixedToInt( Golf.offsetX( power * 3, angle ) ),
                        by - 2 + Golf.fixedToInt( Golf.offsetY( power * 3, angle ) ) );
        }
        g.setColor( 0xffffff );
        g.fillArc( bx - 2, by - 4, 4, 4, 0, 360 );

        if( state == HOLED )
        {
            // the card: each hole played so far, the total against par, then what FIRE does
            int line = Font.getDefaultFont().getHeight();
            g.setColor( 0xffffff );
            g.fillRect( 16, 8, playWidth - 32, line * ( scoreCard.currentHole + 2 ) + 8 );
            g.setColor( 0x000000 );
            for( int i = 0; i < scoreCard.currentHole; i++ )
                g.drawString( "Hole " + ( i + 1 ) + ":  " + scoreCard.holeScores[i], 24, 12 + line * i, Graphics.TOP | Graphics.LEFT );
            g.drawString( "Total vs par:  " + ( scoreCard.totalScore > 0 ? "+" : "" ) + scoreCard.totalScore,
                          24, 12 + line * scoreCard.currentHole, Graphics.TOP | Graphics.LEFT );
            g.drawString( scoreCard.finished ? "Round over" : "FIRE: next hole",
                          24, 12 + line * ( scoreCard.currentHole + 1 ), Graphics.TOP | Graphics.LEFT );
        }

        g.setClip( 0, 0, screenWidth, screenHeight );
        g.setColor( 0x000000 );
        g.fillRect( 0, playHeight, screenWidth, STATUS_HEIGHT );
        g.setColor( 0xffffff );
        g.drawString( "Hole " + scoreCard.currentHole + "  Par " + scoreCard.par + "  Strokes " + scoreCard.strokes,
                      2, playHeight + 2, Graphics.TOP | Graphics.LEFT );
    }
}
