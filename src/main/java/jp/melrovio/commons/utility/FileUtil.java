package jp.melrovio.commons.utility;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.melrovio.commons.BaseApplication;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * ファイルユーティリティクラスです。
 *
 */
public class FileUtil {
	/** 保存場所 */
	private static String mDirExternals;

	/**
	 * コンストラクタです。
	 */
	private FileUtil() {
	}

	/**
	 * 指定したファイル、もしくはディレクトリを削除します。
	 * 
	 * @param path
	 *            パス
	 */
	private static void delete(File path) {
		// Directories are only emptied by cleanDirectory and are not removed. A failed file delete
		// is not reported.
		try {
			if (path.exists()) {
				if (path.isDirectory()) {
					FileUtils.cleanDirectory(path);
				} else {
					path.delete();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 指定したファイル、もしくはディレクトリを削除します。
	 * 
	 * @param path
	 *            パス
	 */
	public static void delete(String path) {
		// path is resolved inside the app's private files directory.
		delete(new File(getPath(), path));
	}

	/**
	 * 指定したファイル、もしくはディレクトリを外部ストレージから削除します。
	 * 
	 * @param path
	 *            パス
	 */
	public static void deleteOnExternals(String path) {
		delete(new File(getPathOnExternals(path)));
	}

	/**
	 * 指定したファイル、もしくはディレクトリ内の特定の拡張子を持つファイルを削除します。
	 * 
	 * @param path
	 *            パス
	 * @param extension
	 *            拡張子
	 */
	private static void deleteWithExtension(File path, String extension) {
		// listFiles() is null for a directory that does not exist: then there is nothing to delete
		for (File chird : ArrayUtils.nullToEmpty(path.listFiles(), File[].class)) {
			// The path is lowercased before matching, so the extension must be given lowercase and
			// without a dot: "png" matches "A.PNG", but "PNG" matches nothing. Subdirectories are
			// not searched.
			if (chird.getAbsolutePath().toLowerCase(Locale.JAPAN).endsWith("." + extension)) {
				chird.delete();
			}
		}
	}

	/**
	 * ディレクトリ内の特定の拡張子を持つファイルを削除します。
	 * 
	 * @param extension
	 *            拡張子
	 */
	public static void deleteWithExtension(String extension) {
		deleteWithExtension(new File(getPath()), extension);
	}

	/**
	 * ディレクトリ内の特定の拡張子を持つファイルを、外部ストレージから削除します。
	 * 
	 * @param path
	 *            パス
	 * @param extension
	 *            拡張子
	 */
	public static void deleteWithExtensionOnExternals(String path, String extension) {
		deleteWithExtension(new File(getPathOnExternals(path)), extension);
	}

	/**
	 * ファイル存在確認
	 * 
	 * @param filename
	 *            ファイル名
	 * @return ファイルが存在するか
	 */
	public static boolean exists(String filename) {
		// Null or empty names return false before any context access.
		if (null == filename || filename.length() < 1) {
			return false;
		}
		Context context = BaseApplication.getInstance().getApplicationContext();
		// getFileStreamPath points at the same directory that openFileInput and openFileOutput
		// use, so this check agrees with readByte and write.
		File file = context.getFileStreamPath(filename);
		return file.exists();
	}

	/**
	 * ファイル存在確認(外部ストレージ上の)
	 * 
	 * @param filename
	 *            ファイル名
	 * @return ファイルが存在するか
	 */
	public static boolean existsOnExternals(String filename) {
		if (null == filename || filename.length() < 1) {
			return false;
		}
		File file = new File(getPathOnExternals(filename));
		return file.exists();
	}

	/**
	 * 出力用ストリームを取得します。
	 * 
	 * @param filename
	 *            ファイル名
	 * @return 出力用ストリーム
	 */
	public static FileOutputStream getOutputStream(String filename) {
		try {
			Context context = BaseApplication.getInstance().getApplicationContext();
			// MODE_PRIVATE replaces existing content. A null return makes the later IOUtils.copy
			// in AssetsUtil.copy throw, so that copy returns false.
			return context.openFileOutput(filename, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * パスを取得します。
	 * 
	 * @return パス
	 */
	public static File getFile(String filename) {
		return new File(getPath(filename));
	}

	/**
	 * パスを取得します。(外部ストレージの)
	 * 
	 * @return パス
	 */
	public static File getFileOnExternals(String filename) {
		return new File(getPathOnExternals(filename));
	}

	/**
	 * パスを取得します。
	 * 
	 * @return パス
	 */
	public static String getPath() {
		return getPath("");
	}

	/**
	 * パスを取得します。
	 * 
	 * @param filename
	 *            ファイル名
	 * @return パス
	 */
	public static String getPath(String filename) {
		Context context = BaseApplication.getInstance().getApplicationContext();
		return context.getFileStreamPath(filename).getAbsolutePath();
	}

	/**
	 * パスを取得します。(外部ストレージの)
	 * 
	 * @return パス
	 */
	private static String getPathOnExternals() {
		if (!StringUtils.isEmpty(mDirExternals)) {
			return mDirExternals;
		}
		List<String> list = new ArrayList<String>();

		// The array order sets the priority, and each value may hold several colon-separated
		// paths. The first non-blank entry is returned. With none set, paths[0] throws
		// ArrayIndexOutOfBoundsException.
		for (String keyName : new String[] { "EXTERNAL_STORAGE", "EXTERNAL_STORAGE2", "EXTERNAL_SD_STORAGE",
				"EXTERNAL_USB_STORAGE", "EXTERNAL_ALT_STORAGE", "INTERNAL_STORAGE", "EXTERNAL_STORAGE_ALL",
				"SECOND_VOLUME_STORAGE", "THIRD_VOLUME_STORAGE", "SECONDARY_STORAGE", "EXTERNAL_REMOVABLE_SDCARD" }) {
			String val = System.getenv(keyName);
			if (!StringUtils.isBlank(val)) {
				for (String path : val.split(":")) {
					if (!StringUtils.isBlank(path)) {
						list.add(path);
					}
				}
			}
		}

		String[] paths = list.toArray(new String[] {});

		return paths[0];
	}

	/**
	 * パスを取得します。(外部ストレージの)
	 * 
	 * @param filename
	 *            ファイル名
	 * @return パス
	 */
	public static String getPathOnExternals(String filename) {
		// filename is taken relative to that root, so "a/b.txt" becomes root plus "/a/b.txt".
		return new File(getPathOnExternals(), filename).getAbsolutePath();
	}

	/**
	 * ファイルを読み込みます。
	 * 
	 * @param filename
	 *            読み込みファイル
	 * @return 読み込んだ文字列
	 */
	public static String read(String filename) {
		byte[] readByte = readByte(filename);
		return null == readByte ? null : new String(readByte);
	}

	/**
	 * ファイルを読み込みます。
	 * 
	 * @param filename
	 *            読み込みファイル
	 * @return 読み込んだ値
	 */
	public static byte[] readByte(String filename) {
		// A missing file returns null rather than throwing.
		if (!exists(filename)) {
			return null;
		}
		byte[] response = null;
		FileInputStream fis = null;
		try {
			Context context = BaseApplication.getInstance().getApplicationContext();

			// 保存する値取得
			fis = context.openFileInput(filename);
			// The buffer size comes from available(), and the content is read with a single read
			// call.
			response = new byte[fis.available()];
			fis.read(response);
		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		} finally {
			IOUtils.closeQuietly(fis);
		}
		return response;
	}

	/**
	 * ファイルを読み込みます。
	 * 
	 * @param filename
	 *            読み込みファイル
	 * @return 読み込んだ文字列
	 */
	public static String readOnExternals(String filename) {
		byte[] readByte = readByteOnExternals(filename);
		return null == readByte ? null : new String(readByte);
	}

	/**
	 * ファイルを読み込みます。
	 * 
	 * @param filename
	 *            読み込みファイル
	 * @return 読み込んだ値
	 */
	public static byte[] readByteOnExternals(String filename) {
		if (!existsOnExternals(filename)) {
			return null;
		}
		byte[] response = null;
		try {
			response = FileUtils.readFileToByteArray(new File(getPathOnExternals(filename)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * ファイルを上書きします。
	 * 
	 * @param filename
	 *            ファイル名
	 * @param value
	 *            保存値
	 */
	public static void write(String filename, byte[] value) {
		// MODE_660 maps to MODE_PRIVATE, so existing content is replaced.
		write(filename, value, Permission.MODE_660);
	}

	/**
	 * ファイルを上書きします。
	 * 
	 * @param filename
	 *            ファイル名
	 * @param value
	 *            保存値
	 * @param permission
	 *            権限
	 */
	public static void write(String filename, byte[] value, Permission permission) {
		FileOutputStream fos = null;
		try {
			Context context = BaseApplication.getInstance().getApplicationContext();

			// ファイルに保存
			fos = context.openFileOutput(filename, permission.getValue());
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(value);

			bos.flush();
			// Closing bos also closes fos. The closeQuietly in finally covers failures that occur
			// before this point.
			bos.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}

	/**
	 * ファイルを上書きします。
	 * 
	 * @param filename
	 *            ファイル名
	 * @param value
	 *            保存値
	 */
	public static void write(String filename, String value) {
		write(filename, value, Permission.MODE_660);
	}

	/**
	 * ファイルを上書きします。
	 * 
	 * @param filename
	 *            ファイル名
	 * @param value
	 *            保存値
	 * @param permission
	 *            権限
	 */
	public static void write(String filename, String value, Permission permission) {
		write(filename, value.getBytes(), permission);
	}

	/**
	 * ファイルを上書きします。(外部ストレージへ)
	 * 
	 * @param filename
	 *            ファイル名
	 * @param value
	 *            保存値
	 */
	public static void writeOnExternals(String filename, byte[] value) {
		writeOnExternals(filename, value, false);
	}

	/**
	 * ファイルを上書きします。(外部ストレージへ)
	 * 
	 * @param filename
	 *            ファイル名
	 * @param value
	 *            保存値
	 * @param append
	 *            追記するか
	 */
	public static void writeOnExternals(String filename, byte[] value, boolean append) {
		FileOutputStream fos = null;
		try {
			String path = FileUtil.getPathOnExternals(filename);
			File file = new File(path);
			// FileOutputStream cannot create missing directories, so they are created here first.
			file.getParentFile().mkdirs();
			// ファイルに保存
			fos = new FileOutputStream(file, append);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(value);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}

	/**
	 * ファイルを上書きします。(外部ストレージへ)
	 * 
	 * @param filename
	 *            ファイル名
	 * @param value
	 *            保存値
	 */
	public static void writeOnExternals(String filename, String value) {
		writeOnExternals(filename, value, false);
	}

	/**
	 * ファイルを上書きします。(外部ストレージへ)
	 * 
	 * @param filename
	 *            ファイル名
	 * @param value
	 *            保存値
	 * @param append
	 *            追記するか
	 */
	public static void writeOnExternals(String filename, String value, boolean append) {
		writeOnExternals(filename, value.getBytes(), append);
	}

	/**
	 * ファイルの権限を扱う列挙型です。
	 *
	 */
	public enum Permission {
		/**
		 * 読み書き保存します。
		 */
		MODE_660,

		/**
		 * 読み書き保存します。(他のアプリには公開しません: MODE_660と同じ)
		 */
		MODE_664,

		/**
		 * 読み書き保存します。(他のアプリには公開しません: MODE_660と同じ)
		 */
		MODE_662,

		/**
		 * 読み書き保存します。(他のアプリには公開しません: MODE_660と同じ)
		 */
		MODE_666,

		/**
		 * 読み書きを追記します。
		 */
		MODE_660_APPEND,

		/**
		 * 読み書きを追記します。(他のアプリには公開しません: MODE_660_APPENDと同じ)
		 */
		MODE_664_APPEND,

		/**
		 * 読み書きを追記します。(他のアプリには公開しません: MODE_660_APPENDと同じ)
		 */
		MODE_662_APPEND,

		/**
		 * 読み書きを追記します。(他のアプリには公開しません: MODE_660_APPENDと同じ)
		 */
		MODE_666_APPEND;

		/**
		 * コンテクストのオープンモード値を取得します。
		 */
		public int getValue() {
			// Every non-append constant opens the file private and overwriting.
			switch (this) {
			case MODE_660:
			case MODE_664:
			case MODE_662:
			case MODE_666:
				// The app's files stay private: world-readable or -writable files would open them
				// to every other app, and Android 7.0 and later refuse those modes.
				return Context.MODE_PRIVATE;
			case MODE_660_APPEND:
				// Adding MODE_APPEND keeps existing content, and writes go to the end of the file.
				return MODE_660.getValue() | Context.MODE_APPEND;
			case MODE_664_APPEND:
				return MODE_664.getValue() | Context.MODE_APPEND;
			case MODE_662_APPEND:
				return MODE_662.getValue() | Context.MODE_APPEND;
			case MODE_666_APPEND:
				return MODE_666.getValue() | Context.MODE_APPEND;
			default:
				// No current constant reaches this branch. The value 0 equals MODE_PRIVATE.
				return 0;
			}
		}
	}
}
