/*
 * Runs the game as a MIDlet. The constructor builds the GameCanvas and loads three sound clips,
 * startApp shows the canvas, and destroyApp or quitGame stop it and clean it up. Static helpers
 * let other classes vibrate or play sounds through the static instance and clip fields, and
 * GameCanvas flags decide whether a sound plays. The rest is 20.12 fixed-point math, where 4096 is
 * 1.0, plus table-driven sine and cosine whose angles are radians times 4096, so a full turn is
 * 25736. offsetX and offsetY chain fixedMul, fixedDiv and sin or cos to turn a distance and an
 * angle in fixed-point degrees into a fixed-point x or y offset.
 */
import com.samsung.util.AudioClip;
import com.samsung.util.Vibration;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Golf extends MIDlet
{
	private static Golf instance;
	
    private GameCanvas   canvas;
	
    /**
     * Static so that the static play and stop helpers can reach them; they stay null until the
     * constructor runs loadSounds, so those helpers need a constructed Golf.
     */
    private static AudioClip 	 themeClip;
    private static AudioClip 	 explosionClip;
    private static AudioClip     swingHitClip;
    
	static String titleText;
	static String hintText;
	static String statusText;
	static String versionText;
	
    // sine table: sin(i) * 4096, for i in [0, 90]
    private static final int[] sineTable =
    {
    	0,    71,   142,  214,  285,  357,  428,  499,  570,  641,
    	711,  781,  851,  921,  990,  1060, 1128, 1197, 1265, 1333,
    	1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985,
    	2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577,
    	2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091,
    	3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510,
    	3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823,
    	3849, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020,
    	4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095,
    	4096, 
    };

    public Golf() {
        instance   = this;
    	canvas     = new GameCanvas();
    	themeClip  = null;
    	explosionClip = null;
    	swingHitClip = null;
    	
    	loadSounds();
    }

    private void shutdownCanvas() {
        canvas.stop();
        canvas.cleanup();
    }

    public final void startApp() {
    	Display.getDisplay(this).setCurrent(canvas);
    }

    public final void pauseApp() {}

    public final void destroyApp(boolean unconditional)
    {
    	canvas.running = false;
        shutdownCanvas();
    }
    
    public static final void quitGame()
    {
    	// notifyDestroyed makes the MIDlet manager end the app without calling destroyApp, so the
    	// canvas is shut down here first.
    	instance.destroyApp(false);
        instance.notifyDestroyed();
	}
        
    public static final void vibrate()
    {
    	Vibration.start(3, 5);
    }

    // Sound functions
	private void loadSounds()
	{
    	themeClip     = new AudioClip( 1, "/theme.mmf"     );
    	explosionClip = new AudioClip( 1, "/explosion.mmf" );
    	swingHitClip  = new AudioClip( 1, "/swinghit.mmf"  );
    }
    
    public static final void stopSounds()
    {
    	themeClip.stop();
    	explosionClip.stop();
    	swingHitClip.stop();
    }
    
    public static final void playTheme()
    {
        if( GameCanvas.musicEnabled )
            themeClip.play( 100, 5 );
    }

    public static final void playExplosion()
    {
        if( GameCanvas.soundEnabled )
        {
        	// Every clip stops first, the theme included, so this effect plays alone.
        	stopSounds();
            explosionClip.play( 1 , 5 );
        }
    }

    public static final void playSwingHit()
    {
        if( GameCanvas.soundEnabled )
        {
            stopSounds();
            swingHitClip.play( 1 , 5 );
        }
    }

    // Fixed-point (20.12) helpers
    public static final int max( final int a, final int b )
    {
    	return ( a<b ? b : a );
    }
    
    public static final int toFixed( final int x )
    {
    	return x << 12;
    }
    
    /**
     * Parses a decimal string into fixed point and keeps up to four fraction digits. Example
     * "1.5": the integer part is 1 and the fraction is padded to "5000", so 4096 + (5001 << 12) /
     * 10000 = 4096 + 2048 = 6144. A leading minus is skipped and the result negated, so "-2.25"
     * gives -(8192 + 1024) = -9216.
     */
    public static final int parseFixed( String fixedString )
    {
    	int fStart = 0;
    	if( fixedString.charAt( 0 ) == '-' )
    		fStart = 1;

    	// With no point, this "-1" plus the 1 added below makes the fraction term zero.
    	String fractStr = "-1";
    	int fEnd;
    	if( ( fEnd = fixedString.indexOf( '.' ) ) >= 0 )
    	{
    		fractStr = fixedString.substring( fEnd + 1, fixedString.length() );
    		while( fractStr.length() < 4 )
    		{
    			fractStr += "0";
    		}
    		if( fractStr.length() > 4 )
    			fractStr = fractStr.substring( 0, 4 );
    	}
    	else
    		fEnd     = fixedString.length();

    	int value = 0;
    	if( fStart != fEnd )
    		value = Integer.parseInt( fixedString.substring( fStart, fEnd ) );
    	value = (value << 12) + ( (Integer.parseInt(fractStr)+1)<<12 ) / 10000;
    	if( fStart == 1 )
    		value = -value;

    	return value;
    }
    
    public static final int fixedToInt( int fixed )
    {
    	// roundTo adds half a unit away from zero. For example, 1.5 (6144) becomes 8192, which
    	// divides to 2; the division truncates toward zero, so -1.0 stays -1.
    	return roundTo(fixed, 0) / 4096;
    }
    
    /**
     * Adds half a unit of the last kept decimal place, away from zero. For 0 digits the rounder
     * becomes 10, and 5/10 gives 2048; for 1 digit it is 5/100, which gives 204.
     */
    public static final int roundTo( final int x, final int maxDigitAfterSeparator )
    {
    	int i = 0;
    	int rounder = 10;

    	for( i = 0; i < maxDigitAfterSeparator; i++)
    		rounder *= 10;

    	rounder = fixedDiv(Golf.toFixed(5), Golf.toFixed(rounder));

    	if( x < 0 )
            return x - rounder;

        return x + rounder;
    }
    
    /**
     * Multiplies two fixed values without 64-bit math. An operand with no fraction bits takes a
     * shortcut. Otherwise the magnitudes are split into integer and fraction parts, the four
     * partial products are summed, and the sign is restored at the end.
     */
    public static final int fixedMul( int x, int y )
    {
    	int result = 0;
    	int shift  = 12;
    	int bit    = 12;
    	int digit  = ( 1 << bit ) - 1;
    	boolean minus = ((( x < 0 ) && ( y > 0 )) || (( x > 0 ) && ( y < 0 )));

    	if( ( x & 0xfff ) == 0 )
    		return (x >> shift) * y;
    	if( ( y & 0xfff ) == 0 )
    		return x * (y >> shift);

    	if( x < 0 ) x = -x;
    	if( y < 0 ) y = -y;

    	// Halves both magnitudes and drops one fraction bit until each is below 2^(31 - bit), so
    	// the partial products stay in int range.
    	for( ; max(x, y) >= (1 << (31 - bit)) ; )
    	{
    		x >>= 1; y >>= 1;
    		bit--;
    		digit >>= 1;
    	}
 
    	// Example 1.5 * 2.25 (6144 * 9216, no halving): 1*2 << 12 = 8192, 2048*1024 >> 12 = 512,
    	// 4096*1024 >> 12 = 1024, 2048*8192 >> 12 = 4096, and the sum 13824 is 3.375.
    	result  = ( (x >> bit) * ( y >> bit ) << bit );
    	result += ( (x & digit) * ( y & digit) >> bit );
    	result += ( (x & ~digit) * ( y & digit) >> bit );
    	result += ( (x & digit) * ( y & ~digit) >> bit );

    	// Restores the fraction bits that the halving dropped; a sum that has wrapped negative
    	// yields 0.
    	result <<= (12 - bit);
    	if( result < 0 )
    	{
    		return 0;
    	}
    	if(minus)
    	{
    		return -result;
    	}

    	return result;
    }
    
    /**
     * Divides two fixed values. A divisor of 1.0, or any whole divisor, takes a shortcut.
     * Otherwise the magnitudes are halved until x << bit cannot overflow, and the quotient is
     * shifted back to 12 fraction bits. Example 1.0 / 1.5: (4096 << 12) / 6144 = 2730, about
     * 0.6665.
     */
    public static final int fixedDiv( int x, int y )
    {
    	int result = 0;
    	int bit    = 12;
    	boolean minus = ((( x < 0 ) && ( y > 0 )) || (( x > 0 ) && ( y < 0 )));

    	if( y == 4096 ) return x;
    	if( ( y & 0xfff ) == 0 )
    		return x / (y >> 12);

    	if( x < 0 ) x = -x;
    	if( y < 0 ) y = -y;

    	for( ; max(x, y) >= (1 << (31 - bit)) ; )
    	{
    		x >>= 1; y >>= 1;
    		bit--;
    	}

    	result = (x << bit) / y;
    	result <<= (12 - bit);
    	if(minus)
    	{
    		return -result;
    	}

    	return result;
    }
 
    // This function will compute an index to get a value
    // from the sineTable, interpolating tenths of a degree.
    public static final int sin(int angle)
    {
        final int pi2 = 25736; // 360 degree
        int index;
        int digits = 0;

        // Brings the angle into 0..25736; exactly 25736 falls into the last quarter and gives 0.
        while(angle < 0)
        {
            angle += pi2;
        }
        if(angle > pi2)
        {
            angle %= pi2;
        }

        // One degree is about 71.4 in these units, so index holds whole degrees and digits holds
        // tenths. Example angle 100: index = 1000/714 = 1 and digits = 10000/714 - 10 = 4, which
        // is 1.4 degrees.
        index = (angle * 10)/714;

        if( angle != 0 &&  angle !=  6434 && angle != 12868 &&
        		angle != 19302 &&  angle !=  25736 )
        {
            digits=((angle * 100)/714) - index*10;
        }

    	// The second and fourth quarters mirror the tenths along with the degrees.
    	int tenths = index * 10 + digits;
    	if (index <= 90)
    		return tableSin( index, digits);
    	else if (index <= 180)
    		return tableSin((1800 - tenths) / 10, (1800 - tenths) % 10);
    	else if (index <= 270)
    		return - tableSin(index - 180, digits);
    	else
    		return - tableSin((3600 - tenths) / 10, (3600 - tenths) % 10);
    }

    /**
     * Returns sin * 4096 for a whole degree, adding digits tenths of the gap to the next entry
     * below 90. Example (1, 4): 71 + ((142 - 71) / 10) * 4 = 99.
     */
    private static int tableSin( int angle, int digits )
    {
    	if( digits > 0 &&
    			digits < 10 &&
    			angle < 90 )
    	{
    		return sineTable[ angle ] +
    			( ( sineTable[ angle + 1 ] - sineTable[ angle ] ) / 10 ) * digits;
    	}

    	return sineTable[ angle ];
    }

    // This function will just call back sin()
    // convert angle into sin() angle input.
    public static final int cos( int angle )
    {
        // 6435 is a quarter turn in these units, so cos(a) = sin(a + 90 degrees).
        return sin( angle + 6435 );
    }
    
    // These functions were used for translating
    // input angle and distance into low-level
    // format needed for sin() and cos().
    public static final int offsetX( int distance, int degrees )
    {
        // degrees is fixed point; times 12868, half a turn, then over 180 it becomes radians.
        // Example toFixed(90): 90 * 12868 / 180 = 6434, a quarter turn.
        final int angle = Golf.fixedDiv
        	(Golf.fixedMul( degrees, ((25736) >> 1) ),
                  Golf.toFixed(180));

        return Golf.fixedMul( Golf.toFixed( distance ),  Golf.cos( angle ) );
    }
                
    public static final int offsetY( int distance, int degrees )
    {
     	final int angle = Golf.fixedDiv
 		   (Golf.fixedMul( degrees, ((25736) >> 1) ),
 				  Golf.toFixed(180));

        // sin is negated because screen y grows downward.
        return Golf.fixedMul( Golf.toFixed( distance ), -Golf.sin( angle ) );
    }
}
