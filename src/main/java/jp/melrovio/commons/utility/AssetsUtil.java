/*
 * Reads files from the app's asset folder and copies them to a path, returns their bytes or text,
 * or decodes them as bitmaps that fit within a maximum size. Both copy overloads and
 * copyOnExternals end in copy(srcName, destPath), and FileUtil supplies the app-private output
 * stream or the external-storage path. readText and both readBitmap overloads start from
 * readBytes, so an asset that cannot be read comes back as null from each. Bitmap loading decodes
 * twice, first for dimensions only and then subsampled, and then scales with getFitScale.
 */
package jp.melrovio.commons.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.melrovio.commons.BaseApplication;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * アセットフォルダユーティリティクラスです。
 *
 */
public class AssetsUtil {
	/** デフォルトの最大画像幅 */
	private static int MAX_BITMAP_WIDTH = 1080;

	/** デフォルトの最大画像高さ */
	private static int MAX_BITMAP_HEIGHT = 1920;

	/**
	 * The class holds only static helpers, so it is not instantiated.
	 */
	private AssetsUtil() {
	}

	/**
	 * アセットフォルダ上のファイルをコピーします。
	 * 
	 * @param srcName
	 *            アセット上のファイル名
	 * @param destPath
	 *            コピー先のパス
	 * @return 成否
	 */
	public static boolean copy(String srcName, String destPath) {

		InputStream is = null;
		FileOutputStream os = null;

		// ファイルコピー
		try {
			is = BaseApplication.getAssetManager().open(srcName);
			// A null or empty destPath writes to the app-private file that has the asset's name.
			// Otherwise the parent folders are created first, so that opening the output stream
			// does not fail on a missing directory.
			if (StringUtils.isEmpty(destPath)) {
				os = FileUtil.getOutputStream(srcName);
			} else {
				File file = new File(destPath);
				file.getParentFile().mkdirs();
				os = new FileOutputStream(file);
			}

			IOUtils.copy(is, os);

			// The finally block still closes both streams after this return. Any exception lands
			// in the catch and makes the method return false.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(os);
		}
		return false;
	}

	/**
	 * アセットフォルダ上のファイルをコピーします。
	 * 
	 * @param filename
	 *            ファイル名
	 * @return 成否
	 */
	public static boolean copy(String filename) {
		// A null destination sends the copy to the app-private file with the same name.
		return copy(filename, null);
	}

	/**
	 * アセットフォルダ上のファイルを外部ストレージにコピーします。
	 * 
	 * @param srcName
	 *            アセット上のファイル名
	 * @param destName
	 *            外部ストレージ上のファイル名
	 * @return 成否
	 */
	public static boolean copyOnExternals(String srcName, String destName) {
		return copy(srcName, FileUtil.getPathOnExternals(destName));
	}

	/**
	 * アセットフォルダ上のファイルを読み込みます。
	 * 
	 * @param filename
	 *            ファイル名
	 * @return 読み込んだ内容
	 */
	public static byte[] readBytes(String filename) {
		byte[] response = null;
		InputStream is = null;

		try {
			is = BaseApplication.getAssetManager().open(filename);
			// The whole asset is held in memory.
			response = IOUtils.toByteArray(is);

		} catch (IOException e) {
			e.printStackTrace();
			response = null;
		} finally {
			IOUtils.closeQuietly(is);
		}

		return response;
	}

	/**
	 * アセットフォルダ上のテキストファイルを読み込みます。
	 * 
	 * @param filename
	 *            ファイル名
	 * @return 読み込んだ内容
	 */
	public static String readText(String filename) {
		byte[] bytes = readBytes(filename);
		// The bytes are decoded with the platform default charset.
		return null == bytes ? null : new String(bytes);
	}

	/**
	 * アセットフォルダ上の画像を読み込みます。
	 * 
	 * @param filename
	 *            ファイル名
	 * @return 画像
	 */
	public static Bitmap readBitmap(String filename) {
		return readBitmap(filename, MAX_BITMAP_WIDTH, MAX_BITMAP_HEIGHT, false);
	}

	/**
	 * アセットフォルダ上の画像を読み込みます。
	 * 
	 * @param filename
	 *            ファイル名
	 * @param maxWidth
	 *            最大幅
	 * @param maxHeight
	 *            最大高さ
	 * @param stretch
	 *            指定サイズにstretchさせるか
	 * @return 画像
	 */
	public static Bitmap readBitmap(String filename, int maxWidth, int maxHeight, boolean stretch) {
		byte[] bytes = readBytes(filename);
		if (null == bytes) {
			return null;
		}

		// サイズを取得
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call fills only outWidth and outHeight.
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

		// サイズを縮小して読込
		float rateHeight = (float) options.outHeight / maxHeight;
		float rateWidth = (float) options.outWidth / maxWidth;
		// The ratio of the axis that overflows most wins. For a 4000x3000 image with a 1080x1920
		// bound, the width ratio is 3.70 and the height ratio is 1.56, so rate is 3.70 and
		// inSampleSize becomes (int) 4.70 = 4.
		float rate = rateHeight < rateWidth ? rateWidth : rateHeight;
		if (1f < rate) {
			options.inSampleSize = (int) (rate + 1f);
		}
		options.inJustDecodeBounds = false;
		Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

		// Subsampling works only in whole steps, so the result can still exceed the bound. With
		// stretch set, smaller images are also scaled up to fit.
		if (stretch || maxWidth < result.getWidth() || maxHeight < result.getHeight()) {
			// 拡大縮小
			float scale = getFitScale(result.getWidth(), result.getHeight(), maxWidth, maxHeight);
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
		}

		return result;
	}

	/**
	 * 画像サイズを指定サイズに合わせるための拡大・縮小率を算出します。
	 * 
	 * @param width
	 *            元幅
	 * @param height
	 *            元高さ
	 * @param maxWidth
	 *            指定幅
	 * @param maxHeight
	 *            指定高さ
	 * @return 拡大・縮小率
	 */
	public static float getFitScale(int width, int height, int maxWidth, int maxHeight) {
		float result;
		// For a portrait 1080x1920 bound and an 800x1000 image, fitting the height gives 1.92. The
		// width would then be 1536, which exceeds 1080, so the scale becomes 1080/800 = 1.35.
		// Square bounds take the else branch, and square images are treated as landscape.
		if (maxWidth < maxHeight) {
			// 縦画面
			if (width < height) {
				// 縦長画像
				result = (float) maxHeight / (float) height;
				// 縦を合わせて
				if (maxWidth < width * result) {
					// 横がはみ出したら横を合わせる
					result = (float) maxWidth / (float) width;
				}
			} else {
				// 横長画像
				result = (float) maxWidth / (float) width;
			}
		} else {
			// 横画面
			if (width < height) {
				// 縦長画像
				result = (float) maxHeight / (float) height;
			} else {
				// 横長画像
				result = (float) maxWidth / (float) width;
				// 横を合わせる
				if (maxHeight < height * result) {
					// 縦がはみ出したら縦を合わせる
					result = (float) maxHeight / (float) height;
				}
			}
		}
		return result;
	}

}
