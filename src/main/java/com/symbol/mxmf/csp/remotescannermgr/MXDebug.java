/*
 * Writes verbose log lines under one tag. Because DEBUG is a compile-time false constant, print,
 * printString and printStrings log nothing, and only printForce reaches Log.v.
 */
package com.symbol.mxmf.csp.remotescannermgr;

import android.util.Log;

class MXDebug {
    private static final String TAG = "RemoteScannerMgrCsp";
    private static final boolean DEBUG = false;

    public static void printStrings(String id, String[] strs) {
        if (DEBUG) {
            Log.v(TAG, id);
            for (int i = 0; i < strs.length; i++) {
                Log.v(TAG, strs[i]);
            }
        }
    }

    public static void print(String s) {
        if (DEBUG) {
            Log.v(TAG, s);
        }
    }

    public static void printString(String s0, String s) {
        if (DEBUG) {
            Log.v(TAG, s0 + s);
        }
    }

    public static void printForce(String s) {
        Log.v(TAG, s);
    }
}
