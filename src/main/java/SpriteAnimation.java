import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Frame animation over one sprite sheet. The field state packs it all: bits 8-15 hold the
 * current frame, bits 2-7 the sequence, bit 1 playing and bit 0 looping.
 */
public final class SpriteAnimation
{
    private int[] frames;
    private int anchor;
    int frameSize;
    private boolean mirrored;
    private boolean restartOnEnd;
    int state; // frame & sequence & status
    long lastTick;

    public SpriteAnimation( int anchorOffsetX, int anchorOffsetY, int frameWidth, int frameHeight,
    						int totalFrame, boolean isMirroring )
    {
        // Both halves are 16 bits wide. A negative Y offset would fill the X half through sign
        // extension.
        this.anchor = anchorOffsetX<<16 | anchorOffsetY;
        this.frames = new int[totalFrame];
        this.frameSize = frameWidth<<16 | frameHeight;
        this.mirrored = isMirroring;
    }
    
    public final void setFrame( int sequence, int startIndex, int endIndex, int tick )
    {
        // Example: setFrame(2, 3, 7, 100) stores 100<<16 | 3<<8 | 7. advance reads only the low 8
        // bits of tick, as milliseconds per frame.
        frames[sequence] = ( tick & 0xffff ) << 16 | ( ( startIndex & 0xff ) << 8 | ( endIndex & 0xff ) );
    }

    public final void setState( int state, long tick )
    {
        this.state = state;
        lastTick  = tick;
    }
    
    public final int getFrame()
    {
        return ( this.state >> 8 ) & 0xff;
    }
    
    public final int getSequence()
    {
        return ( this.state & 0xfc ) >> 2;
    }

    public final int isPlaying()
    {
        return ( this.state & 0x2 ) >> 1;
    }

    /**
     * playing and loop must be 0 or 1, and sequence must be below 64; otherwise they spill into
     * other bits of state.
     */
    public final int play( int sequence, int playing, int loop, boolean restartOnEnd )
    {
        int oldSeq  = ( this.state & 0xfc ) >> 2;
        int oldPlaying = ( this.state & 0x2 ) >> 1;
        // Only a change of sequence or playing flag restarts the animation, so calling play every
        // tick does not rewind it.
        if( oldSeq != sequence || oldPlaying != playing )
        {
        	if( playing == 1 ) lastTick = System.currentTimeMillis();
            // set status, sequence and frame index as well
            this.state = ( ( this.frames[sequence] >> 8 ) & 0xff ) << 8 |
            	( ( sequence << 2 ) | ( playing << 1 ) | loop );
            this.restartOnEnd = restartOnEnd;
        }
        return this.state;
    }

    public final void advance()
    {
        int f, i; // to update new frames
        int seq = ( this.state & 0xfc ) >> 2;
        if( seq < this.frames.length && ( this.state & 2 ) == 2 )
        {
        	long fTime = System.currentTimeMillis();
        	int speed = ( this.frames[seq] >> 16 ) & 0xff;
            if( ( fTime - this.lastTick ) > speed )
            {
                // Several frames can pass in one call, and leftover time below one frame is
                // dropped. A tick of 0 makes this division throw.
                f = (int) ( ( fTime - this.lastTick ) / speed );
                this.lastTick = fTime;

                // advance to next frame
                i = ( this.state >> 8 ) & 0xff;
                f = i + f;

                // past the sequence's end frame: stop, or loop back to its start frame
                if( f > ( this.frames[seq] & 0xff ) )
                {
                    // Without the loop bit the current frame stays and the call ends. restartOnEnd
                    // instead clears the state to sequence 0, frame 0, stopped.
                    if( ( this.state & 0x1 ) != 1 )
                	{
                        if( restartOnEnd )
                        	this.state = 0; // reset frame, sequence, playing status
                        return;
                    }

                    // Looping resumes at the start frame, not at the overshoot.
                    f = ( this.frames[seq] >> 8 ) & 0xff;
                }
                this.state = f << 8 | ( this.state & 0xff );
            }
        }
    }

    public final void draw( Graphics g, Image spritesheet, int x, int y, boolean flipped )
    {
    	if( spritesheet == null ) return;

    	int f, w, h;
    	int tmp = 0;

        f = this.state >> 8 & 0xff;
        w = this.frameSize >> 16;
        h = this.frameSize & 0xffff;

        int sw = spritesheet.getWidth();
        // frames are laid out in rows of (sw / w) frames in the sheet
        int nf = sw/w;
        // Example: a sheet 64 wide with w 16 holds 4 frames per row, so frame 6 is column 2, row
        // 1. A frame wider than the sheet makes nf 0, and this throws.
        tmp=f%nf;
        f=f/nf;

        // Fully offscreen frames are skipped. The clip is trimmed only at the left and top edges,
        // and it stays set on g afterwards.
        if( x <= -w || y <= -h || x >= GameCanvas.screenWidth || y >= GameCanvas.screenHeight )
        	return;
        else if( x < 0 && y < 0)
        	g.setClip(0, 0, w + x, h + y);
        else if( x < 0 )
        	g.setClip(0, y, w + x, h);
        else if( y < 0 )
        	g.setClip(x, 0, w, h + y);
        else
        	g.setClip(x, y, w, h);
        
        // The whole sheet is drawn shifted so the chosen cell lands at (x, y). When it is drawn
        // mirrored, the column counts from the right edge.
        tmp=( mirrored != flipped ? x-(sw - (this.anchor>>16) - (tmp+1)*w ) : x-(tmp*w + (this.anchor>>16 )));
        f=y-(f*h + (this.anchor & 0xFFFF ));

        if( flipped )
        {
        	if( !mirrored )
        	{
        		g.drawRegion( spritesheet, 0, 0, sw, spritesheet.getHeight(), Sprite.TRANS_MIRROR, tmp, f, Graphics.TOP | Graphics.LEFT);
        	}
        	else
        	{
        		g.drawImage( spritesheet, tmp, f, Graphics.TOP | Graphics.LEFT);
        	}
        }
        else
        {
        	if( mirrored )
        	{
        		g.drawRegion( spritesheet, 0, 0, sw, spritesheet.getHeight(), Sprite.TRANS_MIRROR, tmp, f, Graphics.TOP | Graphics.LEFT);
        	}
        	else
        	{
        		g.drawImage( spritesheet, tmp, f, Graphics.TOP | Graphics.LEFT);
        	}
        }
    }
}
