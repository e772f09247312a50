package com.ellalor.game.mahjong;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
