/*
 * Builds random wait-guessing puzzles: 13 tile images, plus a flag for each of the nine suited
 * tiles saying whether it completes the hand. getQuestion fixes a color and, for some levels, a
 * pairs layout, then keeps generating a packed hand and scanning it with getMachi until there are
 * enough waits. setJihai then fills the front of the content array with honor tiles and setQuest
 * fills the back with suited tiles. A hand is packed as decimal digits, where digit i counts the
 * copies of suited tile i+1, and TempaiData answers the group and pair checks. The single shared
 * instance reorders its two lists in place on every question.
 */
package com.ellalor.game.mahjong.tempai;

import com.ellalor.game.mahjong.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

/**
 * 問題の生成を担うシングルトンクラス。
 */
public class TempaiManager {
    /**
     * One row of button images per color, indexed by tile number minus one; setButton hands a
     * whole row to the question.
     */
    private static final int[][] IMAGE_NEUTRAL
        = {{R.drawable.s_pinzu1, R.drawable.s_pinzu2,
            R.drawable.s_pinzu3, R.drawable.s_pinzu4,
            R.drawable.s_pinzu5, R.drawable.s_pinzu6,
            R.drawable.s_pinzu7, R.drawable.s_pinzu8,
            R.drawable.s_pinzu9},
           {R.drawable.s_souzu1, R.drawable.s_souzu2,
            R.drawable.s_souzu3, R.drawable.s_souzu4,
            R.drawable.s_souzu5, R.drawable.s_souzu6,
            R.drawable.s_souzu7, R.drawable.s_souzu8,
            R.drawable.s_souzu9},
           {R.drawable.s_manzu1, R.drawable.s_manzu2,
            R.drawable.s_manzu3, R.drawable.s_manzu4,
            R.drawable.s_manzu5, R.drawable.s_manzu6,
            R.drawable.s_manzu7, R.drawable.s_manzu8,
            R.drawable.s_manzu9}};
    /**
     * Same layout as IMAGE_NEUTRAL, used for the touched state of each button.
     */
    private static final int[][] IMAGE_CHOICED
        = {{R.drawable.t_pinzu1, R.drawable.t_pinzu2,
            R.drawable.t_pinzu3, R.drawable.t_pinzu4,
            R.drawable.t_pinzu5, R.drawable.t_pinzu6,
            R.drawable.t_pinzu7, R.drawable.t_pinzu8,
            R.drawable.t_pinzu9},
           {R.drawable.t_souzu1, R.drawable.t_souzu2,
            R.drawable.t_souzu3, R.drawable.t_souzu4,
            R.drawable.t_souzu5, R.drawable.t_souzu6,
            R.drawable.t_souzu7, R.drawable.t_souzu8,
            R.drawable.t_souzu9},
           {R.drawable.t_manzu1, R.drawable.t_manzu2,
            R.drawable.t_manzu3, R.drawable.t_manzu4,
            R.drawable.t_manzu5, R.drawable.t_manzu6,
            R.drawable.t_manzu7, R.drawable.t_manzu8,
            R.drawable.t_manzu9}};
    /**
     * Indexed as [color][tile][variant]. Rows 0 to 2 are the suited colors picked by getColor, and
     * row 3 holds seven honor tiles whose two variants are the same image. Variant 1 is only
     * chosen by setQuest on levels 6 and 8.
     */
    private static final int[][][] IMAGE_CONTENT
        = {{{R.drawable.q_pinzu1, R.drawable.r_pinzu1},
            {R.drawable.q_pinzu2, R.drawable.r_pinzu2},
            {R.drawable.q_pinzu3, R.drawable.r_pinzu3},
            {R.drawable.q_pinzu4, R.drawable.r_pinzu4},
            {R.drawable.q_pinzu5, R.drawable.r_pinzu5},
            {R.drawable.q_pinzu6, R.drawable.r_pinzu6},
            {R.drawable.q_pinzu7, R.drawable.r_pinzu7},
            {R.drawable.q_pinzu8, R.drawable.r_pinzu8},
            {R.drawable.q_pinzu9, R.drawable.r_pinzu9}},
           {{R.drawable.q_souzu1, R.drawable.r_souzu1},
            {R.drawable.q_souzu2, R.drawable.r_souzu2},
            {R.drawable.q_souzu3, R.drawable.r_souzu3},
            {R.drawable.q_souzu4, R.drawable.r_souzu4},
            {R.drawable.q_souzu5, R.drawable.r_souzu5},
            {R.drawable.q_souzu6, R.drawable.r_souzu6},
            {R.drawable.q_souzu7, R.drawable.r_souzu7},
            {R.drawable.q_souzu8, R.drawable.r_souzu8},
            {R.drawable.q_souzu9, R.drawable.r_souzu9}},
           {{R.drawable.q_manzu1, R.drawable.r_manzu1},
            {R.drawable.q_manzu2, R.drawable.r_manzu2},
            {R.drawable.q_manzu3, R.drawable.r_manzu3},
            {R.drawable.q_manzu4, R.drawable.r_manzu4},
            {R.drawable.q_manzu5, R.drawable.r_manzu5},
            {R.drawable.q_manzu6, R.drawable.r_manzu6},
            {R.drawable.q_manzu7, R.drawable.r_manzu7},
            {R.drawable.q_manzu8, R.drawable.r_manzu8},
            {R.drawable.q_manzu9, R.drawable.r_manzu9}},
           {{R.drawable.q_jihai1, R.drawable.q_jihai1},
            {R.drawable.q_jihai2, R.drawable.q_jihai2},
            {R.drawable.q_jihai3, R.drawable.q_jihai3},
            {R.drawable.q_jihai4, R.drawable.q_jihai4},
            {R.drawable.q_jihai5, R.drawable.q_jihai5},
            {R.drawable.q_jihai6, R.drawable.q_jihai6},
            {R.drawable.q_jihai7, R.drawable.q_jihai7}}};
    /** レベルごとの最低限の待ちの数 */
    private static final int[] MACHI = {1, 1, 2, 1, 2, 2, 1, 3};

    /**
     * Created eagerly, so both lists are built once when the class loads.
     */
    private static final TempaiManager instance = new TempaiManager();
    /** 字牌リスト */
    private ArrayList<Integer> jihaiList = new ArrayList<Integer>(7);
    /** 対子リスト */
    private ArrayList<Integer> toituList;

    /**
     * 外部からstaticメソッドを用いて取り出すため、constructorをprivateにしている。
     */
    private TempaiManager() {
        // 字牌リストの作成
        for (int i = 0; i < 7; i++) {
            // Takes variant 0 of each honor image; setJihai copies these IDs straight into the
            // puzzle.
            jihaiList.add(IMAGE_CONTENT[3][i][0]);
        }
        // 対子リストの作成
        toituList = new ArrayList<Integer>(9);
        for (int i = 0; i < 9; i++) {
            // Each entry is a pair of one tile in the packed format, e.g. i = 2 gives 200, two
            // copies of tile 3. Math.pow is exact for these powers of ten.
            toituList.add(2 * (int)Math.pow(10, i));
        } 
    }
    
    /**
     * @return インスタンス
     */
    public static TempaiManager getInstance() {
        return instance;
    }
    
    /**
     * 問題を生成する。
     * 
     * @param level レベル
     * @return 問題データ
     */
    public TempaiQuestion getQuestion(int level) {
        int value;
        int machi;
        boolean chitoi; // 七対子判定
        // answer is refilled by getMachi on each retry; content and the buttons are written only
        // after the loop ends.
        TempaiQuestion question = new TempaiQuestion();
        // The color is fixed before the retry loop, so regenerated hands keep the same suit.
        int color = getColor(level); // 色の作成
        chitoi = isChitoi(level); // 形態の決定
        // Without the pairs layout, the loop repeats until getMachi finds at least MACHI[level -
        // 1] waits, e.g. 2 for level 3. Pairs hands always yield one wait and leave after a single
        // pass. The condition reads MACHI before testing chitoi, so level must be 1 to 8.
        do { 
            value = getValue(level, chitoi); // 各牌の数の作成
            machi = getMachi(question.answer, level, value, chitoi); // 待ちの作成
        } while (machi < MACHI[level - 1] && chitoi == false); // 待ちの数が足りない間は作り直す
        // Honors fill from index 0 upward and suited tiles from index 12 downward, and per level
        // their counts add up to 13. For example, level 1 uses three honor triples (9 tiles) plus
        // one suited group and a pair minus one tile (4 tiles).
        setJihai(question.content, level, chitoi); // 字牌の作成
        setQuest(question.content, level, value, color); // 問題パズルの作成
        setButton(question, color); // ボタンの絵を作成
        // Levels 7 and 8 discard the sorted order that setQuest produces, mixing honors in with
        // the suited tiles.
        if (level >= 7) {
            shuffle(question.content); // シャッフル
        }
        return question;
    }
    
    /**
     * 色の作成。
     * 
     * @param level レベル
     * @return 色
     */
    private int getColor(int level) {
        // Level 1 always uses row 0, levels 2 and 3 pick row 0 or 1, and level 4 and above pick
        // any of the three suited rows.
        int color = 0;
        if (level >= 4) {
            color = new Random().nextInt(3);
        } else if (level >= 2) {
            color = new Random().nextInt(2);
        }
        return color;
    }
    
    /**
     * 形態の作成。
     * 
     * @param level レベル
     * @return 七対子の形態か
     */
    private boolean isChitoi(int level) {
        boolean isChitoi = false;
        // Only these levels have a pairs layout in getValue and setJihai; every other level
        // returns false.
        if (level == 2 || level == 3 || level == 6 || level == 7) {
            if (new Random().nextInt(16) == 0) { // 16分の1の確率で七対子が出来る
                isChitoi = true;
            } else {
                isChitoi = false;
            }
        }
        return isChitoi;
    }
    
    /**
     * 各牌の数の作成。
     * 
     * @param level レベル
     * @param chitoi 七対子の形態か
     * @return value 牌の数のパックされたint型
     */
    private int getValue(int level, boolean chitoi) {
        int value = 0;
        if (chitoi == true) {
            // Each suited pair count matches setJihai's honor pairs. Level 2 uses 3 suited pairs
            // minus one tile plus 4 honor pairs: 5 + 8 = 13 tiles. Level 6 puts all 7 pairs in the
            // suit.
            switch (level) {
                case  2:
                    value = getToituValue(3); break;
                case  3:
                    value = getToituValue(4); break;
                case  6:
                    value = getToituValue(7); break;
                case  7:
                    value = getToituValue(6); break;
                default: break;
            } 
        } else {
            // Levels 1, 3, 5, 6 and 8 use getTankiValue and levels 2, 4 and 7 use getTaatuValue.
            // getMachi chooses isAgari or isMentu with the same group counts, so the two switches
            // must change together. Any other level leaves 0.
            switch (level) {
                case  1:
                    value = getTankiValue(1); break;
                case  2:
                    value = getTaatuValue(2); break;
                case  3:
                    value = getTankiValue(2); break;
                case  4:
                    value = getTaatuValue(3); break;
                case  5:
                    value = getTankiValue(3); break;
                case  6:
                    value = getTankiValue(4); break;
                case  7:
                    value = getTaatuValue(4); break;
                case  8:
                    value = getTankiValue(4); break;
                default: break;
            }
        }
        return value;
    }
    
    /**
     * 対子の作成。
     * 
     * @param toitu 対子の数
     * @return value 対子のパックされたint型
     */
    private int getToituValue(int toitu) {
        int i;
        int value = 0;
        do {
            // Shuffling the shared list and summing its first toitu entries gives pairs of
            // distinct tiles.
            Collections.shuffle(toituList);
            for (i = 0; i < toitu; i++) {
                // 対子リストからtoitu個分加える。
                value += toituList.get(i);
            }
            // A rejected draw is reset to 0 so the do-while draws again; an accepted sum is never
            // 0, because toitu is at least 3 here.
            if (TempaiData.isRyanpe(toitu, value) == true) {
                // 七対子リーペーならやり直し
                value = 0;
            }
        } while (value == 0); // 安定型でないならやりなおし
        // Dropping one tile leaves a single copy, which getMachi then reports as the only wait.
        return removeOne(value);
    }
    
    /**
     * 単騎の作成。
     * 
     * @param mentu 面子の数
     * @return value 単騎のパックされたint型
     */
    private int getTankiValue(int mentu) {
        // Groups from TempaiData, plus a pair, minus one tile: for 1 group that is 3 + 2 - 1 = 4
        // tiles.
        int value = TempaiData.getMentuValue(mentu);
        value = addJantou(value);
        return removeOne(value);
    }
    
    /**
     * 塔子の作成。
     * 
     * @param mentu 面子の数
     * @return value 塔子のパックされたint型
     */
    private int getTaatuValue(int mentu) {
        int value = TempaiData.getMentuValue(mentu);
        value = removeOne(value);
        // The leftover is rejected when it already forms mentu - 1 groups plus a pair; the
        // recursion draws fresh hands until one passes.
        if (isAgari(mentu - 1, value) == true) {
            // 上がっているならやりなおし
            value = getTaatuValue(mentu);
        }
        return value;
    }
    
    /**
     * 待ちの作成。
     * 
     * @param answer 答え
     * @param level レベル
     * @param value 牌の数のパックされたint型
     * @param chitoi 七対子か
     * @return machi 待ちの数
     */
    private int getMachi(boolean[] answer, int level, int value, boolean chitoi) {
        int i;
        int n;
        int machi = 0;
        boolean isMachi;
        // getQuestion reuses the same answer array across retries, so marks from an earlier draw
        // must be cleared.
        Arrays.fill(answer, false); //answer配列の初期化
        if (chitoi == true) { // 七対子の場合は計算しなくてもOK
            for (i = 0; i < 9; i++) {
                // In a pairs hand only the removed tile's digit is 1, so the first digit equal to
                // 1 is the wait. value is consumed digit by digit as the scan goes.
                if (value % 10 == 1) {
                    answer[i] = true;
                    break; 
                } else {
                    value /= 10;
                }
            }
            return 1;
        } else {
            for (i = 0; i < 9; i++) { //各牌で面子になっているか
                isMachi = false;
                n = (int)Math.pow(10, i);
                // value % (n * 10) keeps digit i and the lower digits, and those lower digits
                // total less than n. The test is therefore true exactly when digit i is 4 or more,
                // since a fifth copy cannot be a wait.
                if (value % (n * 10) >= n * 4) { //4枚以上同一牌存在ならスキップ
                    continue;
                }
                value += n; //牌を加える
                // Levels scored with isAgari need groups plus a pair. Levels scored with isMentu
                // need groups only, because their pair comes from the honors.
                switch (level) {
                    case  1:
                        isMachi = isAgari(1, value); break;
                    case  2:
                        isMachi = isMentu(2, value); break;
                    case  3:
                        isMachi = isAgari(2, value); break;
                    case  4:
                        isMachi = isMentu(3, value); break;
                    case  5:
                        isMachi = isAgari(3, value); break;
                    case  6:
                        isMachi = isAgari(4, value); break;
                    case  7:
                        isMachi = isMentu(4, value); break;
                    case  8:
                        isMachi = isAgari(4, value); break;
                    default: break;
                }
                if (isMachi == true) {
                    answer[i] = true;
                    machi++;
                }
                // Restoring value means each later tile is tested against the original hand.
                value -= n; //牌を削除
            }
            return machi;
        }
    }
    
    /**
     * 字牌を設定する。
     * 
     * @param content 問題
     * @param level レベル
     * @param chitoi 七対子か
     */
    private void setJihai(int[] content, int level, boolean chitoi) {
        int i, c;
        int toitu = 0; // 字牌の対子の数
        int mentu = 0; // 字牌の面子の数
        if (chitoi == true) {
            switch (level) {
                case  2:
                    toitu = 4; break;
                case  3:
                    toitu = 3; break;
                case  6:
                    toitu = 0; break;
                case  7:
                    toitu = 1; break;
                default: break;
            } 
        } else {
            switch (level) {
                case  1:
                    toitu = 0; mentu = 3; break;
                case  2:
                    toitu = 1; mentu = 2; break;
                case  3:
                    toitu = 0; mentu = 2; break;
                case  4:
                    toitu = 1; mentu = 1; break;
                case  5:
                    toitu = 0; mentu = 1; break;
                case  6:
                    toitu = 0; mentu = 0; break;
                case  7:
                    toitu = 1; mentu = 0; break;
                case  8:
                    toitu = 0; mentu = 0; break;
                default: break;
            }
        }
        Collections.shuffle(jihaiList); //字牌部分のシャッフル
        i = 0;
        // Each pass takes the next distinct honor from the shuffled list, pairs before triples. At
        // most four honors are used, so the loop always breaks before c reaches 9 and stays within
        // the seven entries.
        for (c = 0; c < 9; c++) {
            if (toitu > 0) {
                // 残り対子可能なら、対子を作成する。
                content[i] = content[i + 1] = jihaiList.get(c); //配列の設定
                toitu--;
                i += 2; 
            } else if (mentu > 0) {
                // 残り面子可能なら、面子を作成する。
                content[i] = content[i + 1] = content[i + 2] = jihaiList.get(c); //配列の設定
                mentu--;
                i += 3; 
            } else {
                // 全て設定済みなら終了。
                break;
            }
        }
    }
    
    /**
     * 問題を設定する。
     * 
     * @param content 問題
     * @param level レベル
     * @param value 牌の数のパックされたint型
     * @param color 色
     */
    private void setQuest(int[] content, int level, int value, int color) {
        int i, n, c;
        int r;
        // Suited tiles fill backward from index 12, which leaves the honor slots written by
        // setJihai untouched.
        c = 12;
        // Walking from tile 9 down to tile 1 while writing right to left leaves the suited part in
        // ascending order. Higher digits are already subtracted, so value >= n means digit i is
        // still nonzero. For example, 1021 puts tile 4 at index 12, tile 2 at 11 and 10, and tile
        // 1 at 9.
        for (i = 8; i >= 0; i--) {
            n = (int)Math.pow(10, i);
            while (value >= n) {
                r = 0;
                // レベル6と8では別絵柄の牌をランダムに混ぜる
                if (level == 6 || level == 8) {
                    r = Math.abs(new Random().nextInt()) % 2;
                }
                content[c] = IMAGE_CONTENT[color][i][r]; // 配列の設定
                value -= n;
                c--;
            }
        }
    }
    
    /**
     * ボタンを設定する。
     * 
     * @param question 問題
     * @param color 色
     */
    private void setButton(TempaiQuestion question, int color) {
        // These fields are assigned references to the static rows, so writing into
        // question.neutral or question.choiced alters the tables for later questions.
        question.neutral = TempaiManager.IMAGE_NEUTRAL[color];
        question.choiced = TempaiManager.IMAGE_CHOICED[color];
    }
    
    /**
     * 問題パズルに雀頭を加える。
     * 
     * @param value 牌の数のパックされたint型
     * @return 雀頭を加えた value
     */
    private int addJantou(int value) {
        int n, tmp;
        // A digit of 2 or less stays at most 4 after adding 2; for example, value 300 rejects tile
        // 3.
        do { // 雀頭を加えても4枚を超えない牌を選ぶ
            n = (int)Math.pow(10, new Random().nextInt(9));
            tmp = value / n;
        } while (tmp % 10 > 2);
        return value + n * 2;
    }
    
    /**
     * 問題パズルから牌を１つ削除する。
     * 
     * @param value 牌の数のパックされたint型
     * @return 牌の数を減らした value
     */
    private int removeOne(int value) {
        int n, tmp;
        do {
            n = (int)Math.pow(10, new Random().nextInt(9));
            tmp = value / n;
        } while (tmp % 10 == 0);
        return value - n;
    }
    
    /**
     * 問題をシャッフルする。
     * 
     * @param array 問題
     */
    private void shuffle(int[] array) {
        int i;
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (i = 0; i < array.length; i++) {
            list.add(array[i]);
        }
        // The shuffled order is written back into the caller's array.
        Collections.shuffle(list);
        for (i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
    }
    
    /**
     * 上がっているかを判断。
     * 各牌を雀頭と仮定して判定する。
     * 
     * @param mentu 面子の数
     * @param value 牌の数のパックされたint型 
     */
    private boolean isAgari(int mentu, int value) {
        int i, n, tmp;
        boolean isAgari = false;
        for (i = 0; i < 9; i++) {
            n = (int)Math.pow(10, i);
            tmp = value / n;
            // Every tile with at least two copies is tried as the pair. For example, value 311
            // tries tile 3, removes 200 and asks TempaiData.isExist(mentu, 111).
            if (tmp % 10 >= 2) { // 雀頭候補
                tmp = value - n * 2; // 雀頭を削除
                if (TempaiData.isExist(mentu, tmp) == true) { // 残りのブロックは面子でBINGO！
                    return true;
                }
            }
        }
        return isAgari;
    }
    
    /**
     * 面子の存在判定。
     * 
     * @param mentu 面子の数
     * @param value 面子のパックされたint型 
     * @return 面子として存在するか
     */
    private boolean isMentu(int mentu, int value) {
        // Runs the same check as isAgari but without removing a pair first.
        return TempaiData.isExist(mentu, value);
    }
}
