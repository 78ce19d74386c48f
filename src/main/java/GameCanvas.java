import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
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

    // par of each shipped hole; hole n is read from /level<n>.dat and /bg<n>.png
    static final int[] PARS = { 3, 4, 3 };

    volatile boolean running;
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
        scoreCard.setPosition( 0, PARS[hole - 1] );
        golfer.setState( 0, System.currentTimeMillis() );
        ballX = tileMap.startX;
        ballY = tileMap.startY;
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
        tileMap.dragTo( ballX, ballY, angle, true );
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

        // the goal: a flag on its pole
        int gx = x + Golf.fixedToInt( tileMap.goalX );
        int gy = y + Golf.fixedToInt( tileMap.goalY );
        g.setClip( 0, 0, playWidth, playHeight );
        g.setColor( 0x000000 );
        g.drawLine( gx, gy, gx, gy - 20 );
        g.setColor( 0xff0000 );
        g.fillRect( gx + 1, gy - 20, 8, 5 );

        golfer.draw( g, golferImage, bx - 18, by - 24, false );
        g.setClip( 0, 0, playWidth, playHeight );
        g.setColor( 0xffffff );
        g.fillArc( bx - 2, by - 4, 4, 4, 0, 360 );

        g.setClip( 0, 0, screenWidth, screenHeight );
        g.setColor( 0x000000 );
        g.fillRect( 0, playHeight, screenWidth, STATUS_HEIGHT );
        g.setColor( 0xffffff );
        g.drawString( "Hole " + scoreCard.currentHole + "  Par " + scoreCard.par + "  Strokes " + scoreCard.strokes,
                      2, playHeight + 2, Graphics.TOP | Graphics.LEFT );
    }
}
