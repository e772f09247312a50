/*
 * Checks TempaiManager questions against a separate wait finder. For each level, it maps the
 * question's image ids back to drawable names and counts the content tiles. These must share one
 * suit apart from honours. It then adds each suit number in turn and asks isComplete whether the
 * hand wins. That result must match question.answer, and the number of waits must reach the
 * level's minimum.
 */
package com.ellalor.game.mahjong.tempai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellalor.game.mahjong.R;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class TempaiManagerTest {
    /**
     * Minimum number of waits for each level, indexed by level minus one.
     */
    private static final int[] MACHI = { 1, 1, 2, 1, 2, 2, 1, 3 };

    /**
     * Reflection maps every drawable id to its field name, so question images can be read as tile
     * names.
     */
    private static Map<Integer, String> names() throws IllegalAccessException {
        Map<Integer, String> names = new HashMap<>();
        for (Field f : R.drawable.class.getFields()) {
            names.put(f.getInt(null), f.getName());
        }
        return names;
    }

    /** 0-8 the suit numbers 1-9, 9-15 the honours. */
    private static int tile(String name) {
        // The last character is the tile digit; for example a name ending in jihai3 gives 9 + 2 =
        // 11.
        int number = name.charAt(name.length() - 1) - '1';
        return name.contains("jihai") ? 9 + number : number;
    }

    /** The suit of a tile or candidate image, e.g. "pinzu" for q_pinzu3, r_pinzu3 or s_pinzu3. */
    private static String suit(String name) {
        return name.substring(2, name.length() - 1);
    }

    /** Four melds and a pair, honours only as triplets or the pair; or seven different pairs. */
    private static boolean isComplete(int[] count) {
        // Packs the suit counts as TempaiData does: count[0] goes to 10^0 and count[8] to 10^8.
        int suit = 0;
        for (int i = 8; i >= 0; i--) {
            suit = suit * 10 + count[i];
        }
        int pairs = 0;
        // The suit tiles must supply four melds, less one for each honour triplet found below.
        int melds = 4;
        boolean sevenPairs = true;
        for (int i = 0; i < 16; i++) {
            sevenPairs &= count[i] == 0 || count[i] == 2;
            pairs += count[i] == 2 ? 1 : 0;
            if (i >= 9) {
                // An honour can only be a triplet or the pair, so one or four copies make the hand
                // incomplete.
                if (count[i] == 1 || count[i] == 4) {
                    return false;
                }
                melds -= count[i] == 3 ? 1 : 0;
            }
        }
        if (sevenPairs && pairs == 7) {
            return true;
        }
        for (int i = 0; i < 16; i++) {
            // A suit pair is removed by subtracting 2 at its digit, e.g. 2 at 10^0 for two 1s. An
            // honour pair leaves the whole suit to form the melds.
            if (count[i] >= 2 && (i < 9 ? TempaiData.isExist(melds, suit - 2 * (int) Math.pow(10, i))
                    : count[i] == 2 && TempaiData.isExist(melds, suit))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void everyLevelMarksExactlyTheWaitsOfItsThirteenTiles() throws Exception {
        Map<Integer, String> names = names();
        for (int level = 1; level <= 8; level++) {
            for (int draw = 0; draw < 60; draw++) {
                TempaiQuestion question = TempaiManager.getInstance().getQuestion(level);
                String suit = suit(names.get(question.neutral[0]));
                assertEquals(suit, suit(names.get(question.choiced[8])));
                int[] count = new int[16];
                for (int image : question.content) {
                    String name = names.get(image);
                    count[tile(name)]++;
                    assertTrue(name, name.contains("jihai") || suit(name).equals(suit));
                }
                int pairs = 0;
                int waits = 0;
                for (int i = 0; i < 16; i++) {
                    pairs += count[i] == 2 ? 1 : 0;
                }
                // Each suit number is tried as the added tile, but never beyond four copies.
                for (int i = 0; i < 9; i++) {
                    count[i]++;
                    boolean wait = count[i] <= 4 && isComplete(count);
                    count[i]--;
                    assertEquals("level " + level + " tile " + (i + 1), wait, question.answer[i]);
                    waits += wait ? 1 : 0;
                }
                // Six pairs in the hand may be a seven-pairs wait, which has a single winning
                // tile, so only one wait is then required.
                boolean sevenPairsShape = pairs == 6;
                assertTrue("level " + level, waits >= (sevenPairsShape ? 1 : MACHI[level - 1]));
            }
        }
    }
}
