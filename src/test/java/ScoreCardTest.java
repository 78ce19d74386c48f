/*
 * Checks ScoreCard scoring: the first argument of startHole sets the strokes, and recordHole
 * stores them in the given slot and adds strokes minus par to the total, so 5 - 4 plus 2 - 3 makes
 * 0.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class ScoreCardTest
{
    @Test
    public void recordHoleStoresTheStrokesAndAddsThemAgainstPar()
    {
        ScoreCard card = new ScoreCard();
        card.startHole( 5, 4 );
        card.recordHole( 0, 4, false );
        card.startHole( 2, 3 );
        card.recordHole( 1, 3, false );
        assertEquals( 5, card.holeScores[0] );
        assertEquals( 2, card.holeScores[1] );
        assertEquals( 0, card.totalScore );
        // grabbed takes one stroke off
        card.startHole( 4, 4 );
        // 4 strokes less one gives 3, and 3 - 4 takes the total to -1.
        card.recordHole( 2, 4, true );
        assertEquals( 3, card.holeScores[2] );
        assertEquals( -1, card.totalScore );
    }
}
