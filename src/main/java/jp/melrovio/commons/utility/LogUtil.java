/*
 * Logs messages to LogCat and appends them to the file log.txt through FileUtil. The save
 * overloads find the caller from a fresh exception's stack trace, build a tag for LogCat and a
 * timestamped line for the file, and filter both outputs by level value, with INF (2) the lowest
 * kept. Every save catches its own exceptions, so a failed write is printed and never reaches the
 * caller. parseException, getTag and getSimpleClassname can also be called on their own.
 */
package jp.melrovio.commons.utility;

import android.util.Log;

import java.util.Locale;

public class LogUtil {

    // ファイル名
    protected static final String LOGFILE_NAME = "log.txt";

    // LogCatへの出力レベル
    protected static final int LEVEL_LOGCAT = Level.INF.getValue();

    // ファイルへの出力レベル
    protected static final int LEVEL_LOGFILE = Level.INF.getValue();

    /**
     * コンストラクタ
     *
     */
    protected LogUtil() {
    }

    /**
     * パスを取得する
     *
     * @return パス
     */
    public static String getLogPath() {
        return FileUtil.getPath(LOGFILE_NAME);
    }

    /**
     * ログを保存する
     *
     * @param level   ログレベル
     * @param message メッセージ
     */
    public static void save(final Level level, final String message) {
        try {
            // Index 0 is save itself, so index 1 is the method that called save; calling save
            // through another helper would name that helper instead.
            StackTraceElement trace = new Exception().getStackTrace()[1];

            // LogCat出力分をログを出力
            logcat(level, getTag(trace), message);
            // The LogCat call above applies its own filter. Here DBG (1) is below INF (2) and is
            // not written to the file, while INF, WRN, ERR and CRT are.
            if (level.getValue() < LEVEL_LOGFILE) return;

            // ファイルに出力分の文字列を組み立てる
            String s = getMessage(level, message, trace);

            // ファイルに書き込み
            FileUtil.write(LOGFILE_NAME, s, FileUtil.Permission.MODE_660_APPEND);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * オブジェクトの文字列を保存する
     *
     * @param e 例外
     */
    public static void save(final Throwable e) {
        // Always logged at ERR with the tag "exception" and no level check. A null message shows
        // as "null", and the file entry has no caller position.
        try {
            // LogCat出力分をログを出力
            logcat(Level.ERR, "exception", String.valueOf(e.getMessage()));

            // ファイルに出力分の文字列を組み立てる
            String s = getMessageByThrowable(e);

            // ファイルに書き込み
            FileUtil.write(LOGFILE_NAME, s, FileUtil.Permission.MODE_660_APPEND);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * オブジェクトの文字列を保存する
     *
     * @param level   ログレベル
     * @param message メッセージ
     * @param e       例外
     */
    public static void save(final Level level, final String message, final Throwable e) {
        try {
            StackTraceElement trace = new Exception().getStackTrace()[1];

            // LogCat出力分をログを出力
            logcat(level, getTag(trace), message);
            // The same throwable text goes to LogCat as a second entry and, below, to the file
            // after the message line.
            logcat(level, "exception", getMessageByThrowable(e));
            if (level.getValue() < LEVEL_LOGFILE) return;

            // ファイルに出力分の文字列を組み立てる
            String s = String.format(Locale.JAPAN, "%s%s", getMessage(level, message, trace), getMessageByThrowable(e));

            // ファイルに書き込み
            FileUtil.write(LOGFILE_NAME, s, FileUtil.Permission.MODE_660_APPEND);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * ログを出力する
     *
     * @param level   ログレベル
     * @param tag     タグ
     * @param message メッセージ
     */
    private static void logcat(final Level level, final String tag, final String message) {
        // Levels below LEVEL_LOGCAT return without output; CRT and ERR both map to Log.e.
        if (level.getValue() < LEVEL_LOGCAT) return;

        switch (level) {
            case CRT:
            case ERR:
                Log.e(tag, message);
                break;
            case WRN:
                Log.w(tag, message);
                break;
            case INF:
                Log.i(tag, message);
                break;
            case DBG:
                Log.d(tag, message);
                break;
            default:
                Log.v(tag, message);
                break;
        }
    }

    /**
     * ログ文字列を取得する
     *
     * @param level   ログレベル
     * @param message メッセージ
     * @param trace   スタックトレース
     * @return ログ文字列
     */
    private static String getMessage(final Level level, final String message, final StackTraceElement trace) {
        // Produces a line such as "<date> [INF] FusedLocationService.onConnected(42): message"
        // ending in CRLF. The class name comes from the file name, and a null file name throws,
        // which the calling save catches.
        return String.format(Locale.JAPAN, "%s [%s] %s.%s(%d): %s\r\n", DateUtil.getString(), level, trace.getFileName().replace(".java", ""), trace.getMethodName(), trace.getLineNumber(), String.valueOf(message));
    }

    /**
     * Throwableから文字列を取得する
     *
     * @param e 例外
     * @return ログ文字列
     */
    private static String getMessageByThrowable(final Throwable e) {
        return String.format(Locale.JAPAN, "%s %s", DateUtil.getString(), parseException(e));
    }

    /**
     * 例外を文字列に変換する
     *
     * @param e 例外
     * @return 文字列
     */
    public static String parseException(final Throwable e) {

        StackTraceElement trace[] = e.getStackTrace();
        StringBuilder b = new StringBuilder();
        // Throwable.toString gives the class name and, when present, the message.
        b.append(e + "\r\n");
        // At most 10 frames are written: a 25-frame trace prints 10 and a 3-frame trace prints all
        // 3. Causes are not included.
        for (int i = 0; i < (10 <= trace.length ? 10 : trace.length); i++) {
            StackTraceElement el = trace[i];
            b.append("\tat ");
            b.append(el.getClassName());
            b.append(".");
            b.append(el.getMethodName());
            b.append("(");
            b.append(el.getFileName());
            b.append(":");
            b.append(el.getLineNumber());
            b.append(")\r\n");
        }

        return b.toString();
    }

    /**
     * ログファイルを読み込む
     *
     * @return 読み込んだテキスト
     */
    public static String read() {
        return FileUtil.read(LOGFILE_NAME);
    }

    /**
     * ファイルが存在しているかどうかを確認する
     *
     * @return 存在しているかどうか
     */
    public static boolean exists() {
        return FileUtil.exists(LOGFILE_NAME);
    }

    /**
     * ファイルを削除する
     */
    public static void delete() {
        FileUtil.delete(LOGFILE_NAME);
    }

    /**
     * タグを取得する
     *
     * @return タグ
     */
    public static String getTag() {
        try {
            // Index 1 is the method that called getTag(); any failure returns the fixed tag "tag".
            return getTag(new Exception().getStackTrace()[1]);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "tag";
    }

    /**
     * タグを取得する
     *
     * @return タグ
     */
    public static String getTag(final StackTraceElement trace) {
        try {
            // Gives a tag such as "[MyClass.run:42]".
            return String.format(Locale.JAPAN, "[%s.%s:%d]", getSimpleClassname(trace), trace.getMethodName(), trace.getLineNumber());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "tag";
    }

    /**
     * クラス名を取得する
     *
     * @param trace スタックトレース
     * @return クラス名
     */
    public static String getSimpleClassname(final StackTraceElement trace) {
        try {
            // トレースからクラス名を取得
            return trace.getFileName().replace(".java", "");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return "???";
    }

    // ログレベル定数 ▼▼▼▼▼▼▼▼▼▼
    public enum Level {
        /**
         * A higher value means more severe; the thresholds compare these values.
         */
        CRT(5),
        ERR(4),
        WRN(3),
        INF(2),
        DBG(1);

        int value = -1;

        Level(int level) {
            this.value = level;
        }

        public int getValue() {
            return value;
        }
    }
    // ログレベル定数 ▲▲▲▲▲▲▲▲▲▲
}
