/*
 * Tests TempaiData's static checks on one-suit hands stored as packed decimal counts. The checks
 * cover whether a hand splits into exactly a given number of melds, including a number held four
 * times, and whether it holds two separate runs of pairs. A random check confirms that
 * getMentuValue builds valid meld hands of every shape.
 */
package com.ellalor.game.mahjong.tempai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** Hands are packed as in TempaiData: the digit at 10^i counts the tiles of number i+1. */
public class TempaiDataTest {

    @Test
    public void splitsIntoMeldsOnlyWhenNothingIsLeftOver() {
        assertTrue(TempaiData.isExist(1, 3)); // 111
        assertTrue(TempaiData.isExist(1, 111)); // 123
        assertTrue(TempaiData.isExist(1, 111000000)); // 789
        assertTrue(TempaiData.isExist(2, 1113)); // 111 234: the run from 1 would leave 11 4
        assertTrue(TempaiData.isExist(2, 141)); // 123 222
        assertFalse(TempaiData.isExist(1, 110000001)); // 8 9 1 is no run
        assertFalse(TempaiData.isExist(1, 1011)); // 1 2 4
        assertFalse(TempaiData.isExist(1, 112)); // 1123: one tile left over
        assertFalse(TempaiData.isExist(2, 111)); // too few tiles
        // 222 holds six tiles, so a single meld can never cover it; the next line splits it as two
        // runs.
        assertFalse(TempaiData.isExist(1, 222)); // 112233 is two melds, not one
        assertTrue(TempaiData.isExist(2, 222));
        // Zero melds accept only the empty hand, so a lone pair (value 2) is rejected.
        assertFalse(TempaiData.isExist(0, 2));
        assertTrue(TempaiData.isExist(0, 0));
    }

    @Test
    public void fourOfANumberNeedsARunForTheFourth() {
        assertTrue(TempaiData.isExist(2, 114)); // 1111 23 = 111 123
        assertFalse(TempaiData.isExist(2, 1004)); // 1111 4
        assertTrue(TempaiData.isExist(4, 444)); // 111 222 333 123
        assertFalse(TempaiData.isExist(3, 444));
    }

    @Test
    public void ryanpeIsTwoSeparateRunsOfPairs() {
        assertTrue(TempaiData.isRyanpe(6, 22202220)); // 223344 667788
        assertTrue(TempaiData.isRyanpe(7, 202222222)); // 1..6 pairs hold 123 and 456
        assertFalse(TempaiData.isRyanpe(7, 220202222)); // 1234 overlaps: one run only
        assertFalse(TempaiData.isRyanpe(7, 222022022)); // only 789
    }

    @Test
    public void mentuValueIsExactlyThatManyMeldsOfEveryShape() {
        Set<Integer> single = new HashSet<>();
        for (int mentu = 1; mentu <= 4; mentu++) {
            // Many draws per meld count let the random generator reach every shape it can produce.
            for (int draw = 0; draw < 500; draw++) {
                int value = TempaiData.getMentuValue(mentu);
                int tiles = 0;
                // Each decimal digit is the count of one number, so adding the digits gives the
                // tile total. A digit above 4 would mean more copies than a number has.
                for (int v = value; v > 0; v /= 10) {
                    assertTrue(value + " holds five of a number", v % 10 <= 4);
                    tiles += v % 10;
                }
                assertEquals(value + " is not " + mentu + " melds' tiles", 3 * mentu, tiles);
                assertTrue(value + " is not " + mentu + " melds", TempaiData.isExist(mentu, value));
                if (mentu == 1) {
                    single.add(value);
                }
            }
        }
        // One meld is a triplet of any of the 9 numbers or a run starting at 1 to 7, so 16
        // distinct values means every shape was drawn.
        assertEquals("nine triplets and seven runs", 16, single.size());
    }
}
