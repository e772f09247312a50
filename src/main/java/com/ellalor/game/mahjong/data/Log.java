/*
 * Wraps android.util.Log behind one static switch. While WAE_DEBUG_LOG is false, every method
 * skips logging and returns -1.
 */
package com.ellalor.game.mahjong.data;

public class Log {

    /**
     * Public and mutable, so it can be flipped at runtime.
     */
    public static boolean WAE_DEBUG_LOG = false;
    private static final String TAG = Log.class.getSimpleName();

    public static int d(String tag, String msg) {
        if (!WAE_DEBUG_LOG)
            return -1;
        return android.util.Log.d(tag, msg);
    }

    public static int e(String tag, String msg) {
        if (!WAE_DEBUG_LOG)
            return -1;
        // A null or blank tag is replaced with this class's simple name. d passes its tag through
        // unchanged.
        return android.util.Log.e(((tag == null || tag.trim().equals("")) ? TAG
                : tag), (msg));
    }

    public static int i(String tag, String msg) {
        if (!WAE_DEBUG_LOG)
            return -1;
        return android.util.Log.i(((tag == null || tag.trim().equals("")) ? TAG
                : tag), (msg));
    }

    public static int v(String tag, String msg) {
        if (!WAE_DEBUG_LOG)
            return -1;
        return android.util.Log.v(((tag == null || tag.trim().equals("")) ? TAG
                : tag), (msg));
    }

    public static int w(String tag, String msg) {
        if (!WAE_DEBUG_LOG)
            return -1;
        return android.util.Log.w(((tag == null || tag.trim().equals("")) ? TAG
                : tag), (msg));
    }
}
