public final class ScoreCard
{
	public int   strokes;
	public int   par;
    public int[] holeScores;
    public int   totalScore;
    public int   currentHole;
    public boolean finished;
 
    int lastHole;
    long startTime;
    String playerName;

    public ScoreCard()
    {
    	currentHole = 1;

    	holeScores = new int[9];
    	totalScore = 0;
    }

    public final void setName( String playerName )
    {
        this.playerName = playerName;
    }

    public final void startHole( int strokeCount, int parCount )
    {
        strokes = strokeCount;
        par     = parCount;
        finished = false;
    }
    
    // Stores the hole's score and adds its difference to par to the total
    public final void recordHole( int holeIdx, int parCount, boolean grabbed )
    {
    	// grabbed takes one stroke off, and that change persists. Example: 5 against par 4
    	// adds 1. holeIdx must be 0..8.
    	if(grabbed)
    	{
    		strokes -= 1;
    	}
    	holeScores[holeIdx] = strokes;

        totalScore += (strokes - parCount);
    }
}
