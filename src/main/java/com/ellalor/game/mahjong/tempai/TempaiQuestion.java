package com.ellalor.game.mahjong.tempai;

/**
 * 待ち当て問題を定義するクラス。
 * 
 */
public class TempaiQuestion {
	/** 問題 */
	public int[] content = new int[13];
	/** ボタンの普通の様子 */
	public int[] neutral = new int[9];
	/** ボタンのタッチしている時の様子 */
	public int[] choiced = new int[9];
	/** 各牌が待ちかどうかの答え */
	public boolean[] answer = new boolean[9]; 
}
