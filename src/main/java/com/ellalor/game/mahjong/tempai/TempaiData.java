package com.ellalor.game.mahjong.tempai;

import java.util.Random;

/**
 * 面子の生成と判定を担うクラス。
 * A hand of one suit is packed in an int: the decimal digit at 10^i counts the tiles of number
 * i+1, and no digit is over 4.
 */
public class TempaiData {
    /** 刻子 (three of one number) at 10^0 */
    private static final int KOTU = 3;
    /** 順子 (three consecutive numbers) starting at 10^0 */
    private static final int SHUNTU = 111;

    /**
     * 面子の作成。
     * 
     * @param mentu 面子の数
     * @return value 面子のパックされたint型
     */
    public static int getMentuValue(int mentu) {
        Random random = new Random();
        int value = 0;
        int tmp;
        while (mentu > 0) {
            if (random.nextBoolean()) {
                // The 刻子 can sit on any number from 1 to 9 (10^0 to 10^8). The fullest hand,
                // 444444444, still fits in an int.
                tmp = value + KOTU * (int)Math.pow(10, random.nextInt(9)); // 刻子
            } else {
                // The start runs only from 1 to 7, so the run ends at 9 at the latest. For
                // example, 111 * 10^6 is one each of 7, 8 and 9.
                tmp = value + SHUNTU * (int)Math.pow(10, random.nextInt(7)); // 順子
            }
            // 4枚を超える牌があればやり直し
            if (isUnderFive(tmp)) {
                value = tmp;
                mentu--;
            }
        }
        return value;
    }

    /**
     * 面子の存在判定。
     * 一番小さい牌は、刻子か、そこから始まる順子のどちらかに入る。
     * 
     * @param mentu 面子の数
     * @param value 牌の数のパックされたint型
     * @return 余りなくmentu個の面子に分けられるか
     */
    public static boolean isExist(int mentu, int value) {
        // The split succeeds only when the tiles and the 面子 run out together.
        if (mentu == 0 || value == 0) {
            return mentu == 0 && value == 0;
        }
        int n = 1;
        while (value / n % 10 == 0) { // 一番小さい牌を探す
            n *= 10;
        }
        int low = value / n;
        // The 刻子 is tried first. On failure the 順子 is tried, so both ways are searched. For
        // example, 222 (two each of 1, 2 and 3) fails the 刻子 test and splits as two 順子.
        if (low % 10 >= 3 && isExist(mentu - 1, value - KOTU * n)) {
            return true;
        }
        // The digits one and two places up are the next two numbers.
        return low / 10 % 10 > 0 && low / 100 % 10 > 0 && isExist(mentu - 1, value - SHUNTU * n);
    }

    /**
     * 七対子の二盃口形の判定。
     * 対子が離れた二つの三連続を含むなら、面子としても読めるので七対子の待ちだけでは済まない。
     * 
     * @param toitu 対子の数
     * @param value 対子のパックされたint型 (各桁は0か2)
     * @return 二盃口形か
     */
    public static boolean isRyanpe(int toitu, int value) {
        if (toitu < 6) { // 三連続二つには対子が6つ要る
            return false;
        }
        int run = 0;
        int i = 0;
        while (i < 7) {
            // Three digits from 10^i; i from 0 to 6 covers the windows 1-3 up to 7-9. After a
            // match i skips 3, so one pair is never counted in two runs. For example, 222222
            // counts 2.
            if (value / (int)Math.pow(10, i) % 1000 == 222) {
                run++;
                i += 3;
            } else {
                i++;
            }
        }
        return run >= 2;
    }

    /**
     * @param value 牌の数のパックされたint型
     * @return どの牌も4枚以下か
     */
    private static boolean isUnderFive(int value) {
        // Every digit is checked, including zero digits in the middle.
        for (; value > 0; value /= 10) {
            if (value % 10 > 4) {
                return false;
            }
        }
        return true;
    }
}
