package jp.melrovio.commons.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日時ユーティリティクラスです。
 *
 */
public class DateUtil {
	/**
	 * CipherUtil builds its one-day key from this pattern, so changing it changes every one-day
	 * key.
	 */
	private final static String FORMAT_DATE = "yyyy-MM-dd";
	/** タイムスタンプ形式フォーマット定数 */
	public final static String FORMAT_TIMESTAMP = "yyyy-MM-dd HH:mm:ss";

	private DateUtil() {
	}

	/**
	 * 日時文字列を取得します。
	 * 
	 * @return 日時文字列
	 */
	public static String getString() {
		return getString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS");
	}

	/**
	 * 日時文字列を取得します。
	 * 
	 * @param format
	 *            フォーマット
	 * @return 日時文字列
	 */
	public static String getString(String format) {
		return getString(System.currentTimeMillis(), format);
	}

	/**
	 * 日時文字列を取得します。
	 * 
	 * @param time
	 *            時間
	 * @param format
	 *            フォーマット
	 * @return 日時文字列
	 */
	public static String getString(long time, String format) {
		return getString(new Date(time), format);
	}

	/**
	 * 日時文字列を取得します。
	 * 
	 * @param date
	 *            Date
	 * @param format
	 *            フォーマット
	 * @return 日時文字列
	 */
	public static String getString(Date date, String format) {
		try {
			// A new SimpleDateFormat is created per call because instances are not thread-safe.
			// The device default time zone applies.
			return new SimpleDateFormat(format, Locale.JAPAN).format(date);
		} catch (Exception e) {
			// An invalid pattern or a null date yields an empty string instead of an exception.
			return "";
		}
	}

	/**
	 * タイムスタンプを取得します。
	 * 
	 * @return タイムスタンプ
	 */
	public static String getTimestamp() {
		return getString(System.currentTimeMillis(), FORMAT_TIMESTAMP);
	}

	/**
	 * 現在日付の年月日を文字列で取得します。
	 * 
	 * @return 年月日の日時文字列を取得します。
	 */
	public static String getYmdString() {
		return getString(FORMAT_DATE);
	}
}
