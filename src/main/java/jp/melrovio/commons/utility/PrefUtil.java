/*
 * Reads, writes and removes typed values in the application's default SharedPreferences. A key is
 * any object implementing one of four marker interfaces. The interface chosen picks the overload
 * and so the value type, and key.toString() gives the stored name, which for an enum constant is
 * its name. Every write and remove calls commit(), which saves to disk synchronously on the
 * calling thread before returning.
 */
package jp.melrovio.commons.utility;

import android.preference.PreferenceManager;

import jp.melrovio.commons.BaseApplication;

/**
 * プリファレンスのユーティリティクラス
 */
public class PrefUtil {

    /**
     * コンストラクタ
     */
    protected PrefUtil() {
    }

    /**
     * 文字列を登録する
     *
     * @param key キー
     * @param val 値
     */
    public static void put(final _KeyStr key, final String val) {
        // The context comes from BaseApplication's instance, so these methods need the application
        // to be created before use.
        PreferenceManager
                .getDefaultSharedPreferences(BaseApplication.getInstance().getApplicationContext())
                .edit()
                .putString(key.toString(), val)
                .commit();
    }

    /**
     * 数値を登録する
     *
     * @param key キー
     * @param val 値
     */
    public static void put(final _KeyInt key, final int val) {
        PreferenceManager
                .getDefaultSharedPreferences(BaseApplication.getInstance().getApplicationContext())
                .edit()
                .putInt(key.toString(), val)
                .commit();
    }

    /**
     * 真偽値を登録する
     *
     * @param key キー
     * @param val 値
     */
    public static void put(final _KeyBool key, final boolean val) {
        PreferenceManager
                .getDefaultSharedPreferences(BaseApplication.getInstance().getApplicationContext())
                .edit()
                .putBoolean(key.toString(), val)
                .commit();
    }

    /**
     * 数値を登録する
     *
     * @param key キー
     * @param val 値
     */
    public static void put(final _KeyLong key, final long val) {
        // The overload is selected by the _KeyLong key type, not by the value; an int argument is
        // widened to long here.
        PreferenceManager
                .getDefaultSharedPreferences(BaseApplication.getInstance().getApplicationContext())
                .edit()
                .putLong(key.toString(), val)
                .commit();
    }

    /**
     * 値を削除する
     *
     * @param key キー
     */
    public static void remove(final _KeyStr key) {
        // All four typed removes meet in the private remove(String), since removing a name does
        // not depend on its value type.
        PrefUtil.remove(key.toString());
    }

    /**
     * 値を削除する
     *
     * @param key キー
     */
    public static void remove(final _KeyInt key) {
        PrefUtil.remove(key.toString());
    }

    /**
     * 値を削除する
     *
     * @param key キー
     */
    public static void remove(final _KeyBool key) {
        PrefUtil.remove(key.toString());
    }

    /**
     * 値を削除する
     *
     * @param key キー
     */
    public static void remove(final _KeyLong key) {
        PrefUtil.remove(key.toString());
    }

    /**
     * 値を削除する
     *
     * @param key キー
     */
    private static void remove(final String key) {
        PreferenceManager
                .getDefaultSharedPreferences(BaseApplication.getInstance().getApplicationContext())
                .edit()
                .remove(key)
                .commit();
    }

    /**
     * 文字列を取得する
     *
     * @param key 検索キー
     * @return テキスト
     */
    public static String get(final _KeyStr key, final String defValue) {
        // defValue comes back only when no value is stored under the name.
        return PreferenceManager
                .getDefaultSharedPreferences(BaseApplication.getInstance().getApplicationContext())
                .getString(key.toString(), defValue);
    }

    /**
     * 数値を取得する
     *
     * @param key 検索キー
     * @return 数値
     */
    public static int get(final _KeyInt key, final int defValue) {
        // Reading a name that was stored with another type, such as a string read here, throws
        // ClassCastException from SharedPreferences.
        return PreferenceManager
                .getDefaultSharedPreferences(BaseApplication.getInstance().getApplicationContext())
                .getInt(key.toString(), defValue);
    }

    /**
     * 真偽値を取得する
     *
     * @param key 検索キー
     * @return 真偽値
     */
    public static boolean get(final _KeyBool key, final boolean defValue) {
        return PreferenceManager
                .getDefaultSharedPreferences(BaseApplication.getInstance().getApplicationContext())
                .getBoolean(key.toString(), defValue);
    }

    /**
     * 数値を取得する
     *
     * @param key 検索キー
     * @return 数値
     */
    public static long get(final _KeyLong key, final long defValue) {
        return PreferenceManager
                .getDefaultSharedPreferences(BaseApplication.getInstance().getApplicationContext())
                .getLong(key.toString(), defValue);
    }

    // 定数定義
    public interface _KeyStr {
    }

    /**
     * Like _KeyStr, this marker declares no methods; only its type matters, to select the int
     * overloads. Two key objects whose toString results are equal share one stored value, whatever
     * marker they implement.
     */
    public interface _KeyInt {
    }

    public interface _KeyBool {
    }

    public interface _KeyLong {
    }
}
