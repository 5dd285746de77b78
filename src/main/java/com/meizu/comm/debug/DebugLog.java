/*
 * Writes debug messages to Android's Log under a fixed default tag and splits long messages into
 * 4096-character pieces. Callers pick a level through the debug, info and error helpers, which all
 * go through logChunked and then printLog. logReport replays a CheckReport's log one line at a
 * time at error level.
 */
package com.meizu.comm.debug;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * DEC: 分段打印Log
 */
public final class DebugLog {
    /**
     * A null msg throws on msg.length(). Worked example: a 9000-character message is printed as
     * the ranges 0–4096, 4096–8192 and 8192–9000, tagged [1], [2] and [3]. The caller's tag is
     * replaced by the numbered default tag whenever the message is split.
     */
    private static void logChunked(int level, String tag, String msg) {
        int max = 4096;

        if (msg.length() > max) {
            int counter = 1;

            for (int i = 0; i < msg.length(); i += max) {
                String sub;
                if (i + max < msg.length()) {
                    sub = msg.substring(i, i + max);
                    printLog(level, "MZ_ADS_DEBUG[" + (counter++) + "]", sub);
                } else {
                    sub = msg.substring(i);
                    printLog(level, "MZ_ADS_DEBUG[" + (counter++) + "]", sub);
                }
            }
        } else {
            printLog(level, tag, msg);
        }
    }

    public static void logReport(CheckReport report) {
        // Splitting with BufferedReader.readLine removes the line terminators, so every report
        // line becomes its own log entry and is then chunked only if that single line is longer
        // than 4096.
        StringReader sr = new StringReader(report.getLog());
        BufferedReader br = new BufferedReader(sr);

        try {
            String line;
            while ((line = br.readLine()) != null) {
                DebugLog.error(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void debug(String msg) {
        debugTagged("MZ_ADS_DEBUG", msg);
    }

    public static void info(String msg) {
        infoTagged("MZ_ADS_DEBUG", msg);
    }

    public static void error(String msg) {
        errorTagged("MZ_ADS_DEBUG", msg);
    }

    public static void debugTagged(String tag, String msg) {
        logChunked(3, tag, msg);
    }

    public static void infoTagged(String tag, String msg) {
        logChunked(2, tag, msg);
    }

    public static void errorTagged(String tag, String msg) {
        logChunked(5, tag, msg);
    }

    /**
     * Levels 1–5 map to verbose, info, debug, warn and error. Any other value prints nothing.
     */
    private static void printLog(int level, String tag, String msg) {
        switch (level) {
            case 1:
                Log.v(tag, msg);
                break;
            case 2:
                Log.i(tag, msg);
                break;
            case 3:
                Log.d(tag, msg);
                break;
            case 4:
                Log.w(tag, msg);
                break;
            case 5:
                Log.e(tag, msg);
        }
    }
}
