package com.ellalor.game.mahjong.data;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * A string of only whitespace also counts as empty.
     */
    public static boolean checkNullOrEmpty(String content) {
        Log.d(TAG, "checkNullOrEmpty() called");
        return content == null || content.trim().equals("");
    }

    public static boolean checkEqualString(String contentSource,
            String contentComp) {
        Log.d(TAG, "checkEqualString() call");
        // contentSource must not be null. contentComp may be null, which gives false.
        return contentSource.equals(contentComp);
    }

    /**
     * Copy stream in to stream out
     * 
     * @param istream
     * @param ostream
     * @throws IOException
     */
    public static void copy(InputStream istream, OutputStream ostream)
            throws IOException {
        // stream read size
        final int READSIZE_BUFFER = 1024;
        Log.d(TAG, "copy() start");

        // make buffer
        byte[] bytBuffer = new byte[READSIZE_BUFFER];

        // byte read size
        int readSize;

        try {
            // Stops at end of stream, where read returns -1.
            while ((readSize = istream.read(bytBuffer)) > 0) {
                ostream.write(bytBuffer, 0, readSize);
            }
            ostream.flush();
        } finally {
            // close, also when reading or writing fails
            try {
                ostream.close();
            } finally {
                istream.close();
            }
        }

        Log.d(TAG, "copy() end");
    }

    // ---------------------------------------------------------
    // Encryption score
    // ---------------------------------------------------------

    /**
     * Encryption score. The scrambled score is wrapped between two codes
     * built from characters of the public and private keys.
     * 
     * @param score
     *            Target score.
     * @param publicKey
     *            At least six characters long.
     * @param privateKey
     *            At least four characters long.
     * @return prefix code + scrambled score + suffix code
     */
    public static String encryptionScore(String score, String publicKey,
            String privateKey) {
        String strReturn;
        // -----------------
        String cryp[] = getEncryptCodes(privateKey, publicKey);

        strReturn = scrambleScore(score);

        // prefix code + score + suffix code
        strReturn = cryp[0] + strReturn + cryp[1];
        return strReturn;
    }

    /**
     * Joins the characters at even positions with those at odd positions and
     * reverses the result.
     * 
     * @param strScore
     * @return scrambled score
     */
    private static String scrambleScore(String strScore) {
        // For example, "12345" gives "135" + "24" = "13524", which reverses to "42531".
        String str = "";
        // add code
        str += getAllPositionEven(strScore, true);// 0
        str += getAllPositionEven(strScore, false);// 1
        str = reverseString(str);
        return str;
    }

    /**
     * The key argument must have at least 4 characters and date at least 6, or charAt throws.
     * encryptionScore passes the private key as key and the public key as date.
     */
    private static String[] getEncryptCodes(String key, String date) {
        String reversCode[] = { "", "" };

        String firstString = "" + date.charAt(0) + key.charAt(0)
                + date.charAt(2) + key.charAt(2) + date.charAt(4);

        String secondString = "" + date.charAt(1) + key.charAt(1)
                + date.charAt(3) + key.charAt(3) + date.charAt(5);

        reversCode[0] = reverseString(firstString);
        reversCode[1] = reverseString(secondString);
        return reversCode;
    }

    /**
     * Get all characters at even or odd positions of a String. Ex: A: String = 0123456789
     * getAllPositionEven(A, true) => 02468 getAllPositionEven(A, false) =>
     * 13579
     */
    public static String getAllPositionEven(String strSource, boolean isEven) {
        String strEven = "";
        int startPosition = 1;
        if (isEven) {
            startPosition = 0;
        }

        for (int i = startPosition; i < strSource.length(); i += 2) {
            strEven += strSource.charAt(i);
        }
        return strEven;
    }

    public static String reverseString(String str) {
        String tempStr = "";
        for (int i = str.length() - 1; i >= 0; i--) {
            tempStr = tempStr + str.charAt(i);
        }
        return tempStr;
    }

    public static String getCurrentTime() {
        Calendar c = Calendar.getInstance();
        // Uses a 12-hour clock with no AM/PM marker. For example, 3:05:09 pm gives "030509".
        SimpleDateFormat df = new SimpleDateFormat("hhmmss");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    public static class LoadData extends AsyncTask<String, Void, Void> {
        /**
         * Static, so one dialog is shared by every LoadData task. Whichever task finishes first
         * dismisses it.
         */
        public static ProgressDialog dialog;

        protected void initDialog() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
    }
}
