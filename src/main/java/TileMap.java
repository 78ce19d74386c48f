/*
 * Holds one level's tile grid, obstacle rectangles and a fixed-point scroll offset, and draws the
 * part on screen. loadBackground must run before render, because it sets the tiles-per-row count
 * and the image that supplies both the backdrop and the tiles. loadLevel reads the grid from a
 * stream and resets the scroll. scroll, moveHorizontal and dragTo each move scrollX and scrollY
 * and end with computeFirstTile, whose first row and column render uses to draw only tiles near
 * the screen.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
	// level stuffs
	public int    obstacleCount;
    /**
     * Per obstacle, [0] and [2] bound y and [1] and [3] bound x, as findObstacle reads them, each
     * 0..63; [4] and [5] come from the extra short.
     */
    public int[][] obstacles;            // obstacle data, six values each
    
    // parameter
    private final byte visibleRows;
    private final byte visibleCols;
    public  byte rows;
    public  byte cols;

    private byte firstRow;
    private byte firstCol;

	/**
	 * 20-pixel screen-x margins in fixed point that dragTo keeps the point inside; topBound and
	 * bottomBound do the same for y with 48 pixels.
	 */
	private final int   leftBound;
	private final int   rightBound;
	public int 		viewHeight;
	private final int topBound;
	private final int bottomBound;

    public int pixelWidth;
    public int pixelHeight;
    
    /**
     * Map offset on screen in fixed point: 0 shows the top-left corner, and more negative values
     * show further right or down.
     */
    public int scrollX;
    public int scrollY;
    
    public int velocityX;
    public int velocityY;

    /**
     * 10 pixels less negative than the limit scroll() allows, so dragTo and moveHorizontal stop 10
     * pixels short of the far edge.
     */
    private int minScrollX;
    private int minScrollY;

    public  byte[][] tiles;           // index into tile array
    public  byte[][] tileFlags;       // extra tile flags; 7 marks the start point

    public  int startX;
    public  int startY;
    public  int goalX;
    public  int goalY;
    
    private static byte tilesPerRow;

    // background image; the tiles are taken from the part below y = 220
    public Image background;

    public TileMap(int screenW, int screenH)
    {
        visibleRows = (byte) ((screenH / 16) + 2);
        visibleCols = (byte) ((screenW / 16) + 7);
        
        leftBound  = Golf.toFixed(20);
        rightBound = Golf.toFixed(screenW-20);
        	
        viewHeight = screenH;
        
        System.out.println("__________m_visibleRows " + visibleRows + " m_visibleCols " + visibleCols +
        		" m_xLeft " + leftBound + " m_xRight " + rightBound);

        topBound    = Golf.toFixed(48);
        bottomBound = Golf.toFixed(screenH - 48);
        
        System.out.println("__________m_yTop " + topBound + " m_yBottom " + bottomBound );
    }
    
    // Load background
    public final void loadBackground( int level )
    {
        // Dropping the old image before System.gc lets it be collected before the new one is
        // decoded; a failed load is swallowed and leaves background null.
        background = null;
        System.gc();

        try
        {
            background = Image.createImage("/bg" + level + ".png");
        }
        catch(Exception e)
        {
        }

        tilesPerRow = 11;
    }
    
    public final void loadLevel( DataInputStream dis ) throws Exception
    {
        tiles     = null;
        tileFlags = null;
        System.gc();
        
        int i, j; // from the first loop

        // Stream layout: a skipped short, the row and column counts, one byte per tile row by row,
        // the goal row and column, the obstacle count, then an int and a short per obstacle.
        dis.readShort();
        this.rows = dis.readByte();
        this.cols = dis.readByte();

        tiles     = new byte[rows][cols];
        tileFlags = new byte[rows][cols];

        for( i = 0; i < rows; i++ )
        {
        	for( j = 0; j < cols; j++ )
        	{
        		// Get the tile information
        		int tileByte  = dis.readByte() & 0xff;

        		// Get the tile index
        		tiles[i][j] = (byte) (tileByte >> 3);

        		// Get tile extra flags
        		tileFlags[i][j] = (byte) (tileByte & 0x7);
        		if( tileFlags[i][j] == 7 )
        		{
        			// The start is at the flagged column's centre and the row's top; if several
        			// tiles are flagged, the last one read wins.
        			startX = Golf.toFixed(j * 16 + 8);
        			startY = Golf.toFixed(i * 16);
        		}
        	}
        }
        // goalY is 4 pixels above the bottom of the goal row, so row 5 gives 92; goalX is the
        // column centre.
        goalY = Golf.toFixed( (dis.readByte() + 1) * 16 - 4 );
        goalX = Golf.toFixed( dis.readByte() * 16 + 8 );

        // Read as a signed byte; a count of 0 or less skips the array, leaving obstacles as it
        // was, and findObstacle finds nothing.
        obstacleCount = dis.readByte();
        if( obstacleCount > 0 )
        {
        	obstacles = new int[obstacleCount][6];
        	for( i = 0; i < obstacleCount; i++ )
        	{
        		// Four 6-bit fields in the low 24 bits; top 1, left 2, bottom 3, right 4 packs to
        		// 270532.
        		int bounds = dis.readInt();
    			obstacles[i][0] = ( bounds >> 18 ) & 63;
    			obstacles[i][1] = ( bounds >> 12 ) & 63;
    			obstacles[i][2] = ( bounds >>  6 ) & 63;
    			obstacles[i][3] = ( bounds >>  0 ) & 63;
    			int extra = dis.readShort();
    			obstacles[i][4] = ( extra >>  6 ) & 63;
    			obstacles[i][5] = ( extra >>  0 ) & 63;
        	}
        }
        
        pixelWidth  = this.cols * 16;
        if( this.rows * 16< viewHeight )
        	pixelHeight = viewHeight;
        else
        	pixelHeight = this.rows * 16;
        
        minScrollX = Golf.toFixed( (GameCanvas.playWidth - pixelWidth) + 10 );
        minScrollY = Golf.toFixed( (GameCanvas.playHeight - pixelHeight) + 10 );

        velocityX = 0;
        velocityY = 0;
        scrollX  = 0;
        scrollY  = 0;
    }
    
    // return obstacle id due to position
    public final int findObstacle( int x, int y )
    {
    	// Bounds are inclusive, the first match wins, and -1 means none.
    	for( int obs = 0; obs < obstacleCount; obs++ )
    	{
    		if( y >= obstacles[obs][0] &&
    		    y <= obstacles[obs][2] &&
    		    x >= obstacles[obs][1] &&
    		    x <= obstacles[obs][3] )
    			return obs;
    	}
    	return -1;
    }

    // Scrolling
    private void computeFirstTile()
    {
        // firstCol is the first visible column, from scrollX, and firstRow the first visible row,
        // from scrollY. abs undoes the negative scroll.
        this.firstCol = (byte) Math.abs(Golf.fixedToInt(scrollX) / 16);
        // Example: scrollY = toFixed(-40) rounds to -40 pixels, and -40 / 16 = -2, so firstRow is
        // 2.
        this.firstRow = (byte) Math.abs(Golf.fixedToInt(scrollY) / 16);
    }
    
    public final void scroll()
    {
    	scrollX += velocityX;
        
        // The 0 check comes first, so on a map narrower than the play area scrollX stays 0.
        if (scrollX > 0)
        {
        	scrollX = 0;
        }
        else if (scrollX < Golf.toFixed( ( GameCanvas.playWidth - pixelWidth ) ))
        {
        	scrollX = Golf.toFixed(GameCanvas.playWidth - pixelWidth);
        }

       	scrollY += velocityY;
        
        if( scrollY > 0 )
       	{
        	scrollY = 0;
        }
       	else if( scrollY < Golf.toFixed( ( GameCanvas.playHeight - pixelHeight ) ) )
       	{
       		scrollY = Golf.toFixed( GameCanvas.playHeight - pixelHeight );
       	}

       	computeFirstTile();
    }

    /**
     * Moves scrollX 10 pixels per call toward a target and returns true once the target is
     * reached. Going back, the target is high minus (angle - 20) pixels, not below minScrollX.
     * Going forward, it is high plus (playWidth - 20 - angle) pixels, not above 0. Here angle is
     * in whole pixels.
     */
    public final boolean moveHorizontal( int high, int angle, boolean back )
    {
    	boolean left = false;
    	
    	if( back )
        {
            final int limit = Golf.toFixed( GameCanvas.playWidth - 40 ) - Golf.toFixed( ( GameCanvas.playWidth - 20 ) - angle );
            high -= limit;
            if( high < minScrollX )
            	high = minScrollX;
        	scrollX -= Golf.toFixed(10);
            if (scrollX <= high)
            {
            	scrollX = high;
                left = true;
            }
        }
        else
        {
        	final int limit = Golf.toFixed( GameCanvas.playWidth - 40 ) - Golf.toFixed( angle - 20 );
        	high += limit;
        	if( high > 0 ) high = 0 ;
            scrollX += Golf.toFixed(10);
            if (scrollX >= high)
            {
                scrollX = high;
                left = true;
            }
        }

       	computeFirstTile();
       	
        return left;
    }

    // keeps the point (x, y) inside the scroll margins
    public final void dragTo(int x, int y, int angle, boolean flipped)
    {
       if (flipped)
       {
    	   int high;
           if (angle <= Golf.toFixed(90))
        	   high = 20 << 12;
           else
        	   high = (GameCanvas.playWidth - 20) << 12;
           // Works out to scrollX = high - x, which puts the point 20 pixels in from the left edge
           // for angles up to 90 degrees and from the right edge otherwise, before clamping.
           scrollX -= scrollX + x - high;
           if (scrollX < minScrollX)
           {
        	   scrollX = minScrollX;
           }
           else
           if (scrollX > 0)
        	   scrollX = 0;
       }
       else
       if (scrollX + x > rightBound)
       {
    	   scrollX -= scrollX + x - rightBound;
           if (scrollX < minScrollX)
           {
        	   scrollX = minScrollX;
           }
       }
       else
       if (scrollX + x < leftBound)
       {
    	   scrollX += leftBound - (x + scrollX);
           if (scrollX > 0)
        	   scrollX = 0;
       }

       if (scrollY + y > bottomBound)
       {
           scrollY -= scrollY + y - bottomBound;
           if (scrollY < minScrollY)
               scrollY = minScrollY;
       }
       else if (scrollY + y < topBound)
       {
    	   scrollY += topBound - (y + scrollY);
           if (scrollY > 0)
               scrollY = 0;
       }
       computeFirstTile();
    }

    public final void render(Graphics g)
    {
        int yy;
        
        int x = Golf.fixedToInt(scrollX);
        int y = Golf.fixedToInt(scrollY);

        int tr = firstRow + visibleRows;
        int tc = firstCol + visibleCols;

        if( tr > rows )
        	tr = rows;
        if( tc > cols )
        	tc = cols;

        int srcX = 0, srcY = 0;
        // The screen x of firstCol: the pixel offset plus 16 for each skipped column.
        x += (firstCol << 4);
        try
        {
        	g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        catch(Exception e)
        {
        	System.out.println("Map:Draw " + e );
        }
        for( int col = firstCol;col < tc; col++ )
        {
        	yy = y + (firstRow << 4);
            for( int row = firstRow; row < tr; row++ )
            {
                // Draw every single tile
                if( tiles[row][col] != 0 )
                {
                	// Tile 0 is empty and skipped. Tiles sit tilesPerRow to a row in the image
                	// band that starts at y 220, so tile 13 with 11 per row lies at (32, 236). The
                	// clip limits the whole-image draw to that one 16-pixel cell.
                	srcX = ( tiles[row][col] % tilesPerRow ) << 4;
                	srcY = ( tiles[row][col] / tilesPerRow ) << 4;
                	
                	g.setClip(x, yy, 16, 16);
                    g.drawImage( background, x-srcX, yy-srcY-220, Graphics.TOP | Graphics.LEFT );
                }
                yy += 16;
            }
            x += 16;
        }
    }
}
