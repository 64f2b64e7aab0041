package jp.melrovio.commons.utility;

import android.util.Base64;

import java.io.File;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.melrovio.commons.BaseApplication;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 暗号化ユーティリティクラスです。
 *
 */
public class CipherUtil {
	/** シングルトンインスタンス */
	private static CipherUtil mInstance;

	/** 1日限定AES鍵 */
	private static byte[] KEY;

	/** 1日限定AES初期ベクトル */
	private static byte[] IV;

	/** 恒久的AES鍵(使い回し) */
	private static final String KEY_NAME = "waterworks";
	private static byte[] mKey;

	/** Hash化アルゴリズム */
	private static final String ALGORISM = "hmacSHA256";

	/** Hash化Salt */
	private static final String SALT = BaseApplication.getInstance().getPackageName();

	/**
	 * シングルトンインスタンスを取得します。
	 * 
	 * @return インスタンス
	 */
	public static CipherUtil instance() {
		if (null == mInstance) {
			mInstance = new CipherUtil();
		}

		// 1日限定AES鍵の生成
		String md = getHash(StringUtils.reverse(DateUtil.getYmdString()));
		// 先頭32文字を鍵に
		KEY = StringUtils.substring(md, 0, 32).getBytes();
		// 先頭から24文字目を切り取った16文字を初期ベクトルに
		IV = StringUtils.substring(md, 24, 40).getBytes();

		return mInstance;
	}

	/**
	 * コンストラクタです。
	 */
	private CipherUtil() {
		// mKey is null when the key file cannot be created or read. The permanent encrypt and
		// decrypt methods then throw when building SecretKeySpec.
		mKey = generateKey();
	}

	/**
	 * 鍵情報を生成します。
	 * 
	 * @return 鍵情報
	 */
	private byte[] generateKey() {
		try {
			// The key is generated only once and then persisted in the private files area.
			// Removing that file makes all earlier permanent ciphertext undecryptable.
			if (!FileUtil.exists(KEY_NAME)) {
				// 乱数を生成
				SecureRandom rnd = new SecureRandom();

				// AES256で暗号化に必要なキーを生成して
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				// A 256-bit key means getEncoded returns 32 bytes.
				generator.init(256, rnd);
				Key secretKey = generator.generateKey();
				byte[] encodedKey = secretKey.getEncoded();

				// アプリデータエリアに鍵を保存
				FileUtil.write(KEY_NAME, encodedKey);
			}
			// The key is always read back from the file, so the value in use is the one that was
			// persisted.
			return FileUtil.readByte(KEY_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * バイナリデータを１日限定暗号化します。
	 * 
	 * @param bytes
	 *            バイナリデータ
	 * @return 暗号化された1日限定データ
	 * @throws Exception
	 *             例外
	 */
	public byte[] encryptOneday(byte[] bytes) throws Exception {
		Key secretKey = new SecretKeySpec(KEY, "AES");
		// decryptOneday must use the same transformation, KEY and IV.
		Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV));
		return encryptCipher.doFinal(bytes);
	}

	/**
	 * 文字列を１日限定暗号化します。
	 * 
	 * @param str
	 *            暗号化したい文字列
	 * @return 暗号化された1日限定文字列
	 * @throws Exception
	 *             例外
	 */
	public String encryptOneday(String str) throws Exception {
		// Base64.DEFAULT inserts line breaks, and Base64.decode in decryptOneday accepts them.
		return Base64.encodeToString(encryptOneday(str.getBytes()), Base64.DEFAULT);
	}

	/**
	 * バイナリの１日限定暗号を復号します。
	 * 
	 * @param bytes
	 *            1日限定クリプト付きバイナリ
	 * @return 復号バイナリ
	 * @throws Exception
	 *             例外
	 */
	public byte[] decryptOneday(byte[] bytes) throws Exception {
		Key secretKey = new SecretKeySpec(KEY, "AES");
		Cipher decryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IV));
		return decryptCipher.doFinal(bytes);
	}

	/**
	 * 文字列の１日限定暗号を復号します。
	 * 
	 * @param str
	 *            1日限定クリプト付き文字列
	 * @return 復号文字列
	 * @throws Exception
	 *             例外
	 */
	public String decryptOneday(String str) throws Exception {
		byte[] decrypt = decryptOneday(Base64.decode(str, Base64.DEFAULT));
		return new String(decrypt);
	}

	/**
	 * バイナリファイルの１日限定暗号化します。
	 * 
	 * @param srcFile
	 *            平文ファイル
	 * @param destFile
	 *            暗号ファイル
	 * @throws Exception
	 *             例外
	 */
	public void encryptOneday(File srcFile, File destFile) throws Exception {
		FileUtils.writeByteArrayToFile(destFile, encryptOneday(FileUtils.readFileToByteArray(srcFile)));
	}

	/**
	 * バイナリファイルの１日限定暗号を復号します。
	 * 
	 * @param srcFile
	 *            暗号ファイル
	 * @param destFile
	 *            平文ファイル
	 * @throws Exception
	 *             例外
	 */
	public void decryptOneday(File srcFile, File destFile) throws Exception {
		FileUtils.writeByteArrayToFile(destFile, decryptOneday(FileUtils.readFileToByteArray(srcFile)));
	}

	/**
	 * バイナリを恒久的暗号化を施します。
	 * 
	 * @param bytes
	 *            対象のバイナリ
	 * @return 暗号化したバイナリデータ
	 * @throws Exception
	 *             例外
	 */
	private EncryptedData encryptPermanent(byte[] bytes) throws Exception {

		// 乱数を生成
		SecureRandom rnd = new SecureRandom();

		// AES対応のCipherを作成
		Key secretKey = new SecretKeySpec(mKey, "AES");
		Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// No IV is passed, so the cipher draws a random one from rnd. It has to be read back with
		// getIV.
		encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, rnd);

		// 暗号化したデータとIVを保持
		EncryptedData encrypted = new EncryptedData();
		// The IV is kept alongside the ciphertext, because decryptPermanent cannot rebuild it
		// otherwise.
		encrypted.iv = encryptCipher.getIV();
		encrypted.data = encryptCipher.doFinal(bytes);

		return encrypted;
	}

	/**
	 * 恒久的暗号化済みバイナリを復号します。
	 * 
	 * @param iv
	 *            IVデータ
	 * @param data
	 *            暗号化済み元データ
	 * @return 復号したバイナリデータ
	 * @throws Exception
	 *             例外
	 */
	private byte[] decryptPermanent(byte[] iv, byte[] data) throws Exception {
		// AES対応のCipherを作成
		Key secretKey = new SecretKeySpec(mKey, "AES");
		// For AES, PKCS5Padding and PKCS7Padding pad the same 16-byte blocks. This value must stay
		// matched with encryptPermanent.
		Cipher decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		// IVを復元
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

		// データを復元
		return decryptCipher.doFinal(data);
	}

	/**
	 * 文字列をデータ暗号化します。
	 * 
	 * @param str
	 *            暗号化したい文字列
	 * @return 暗号化された文字列データ
	 * @throws Exception
	 *             例外
	 */
	public String encrypt(String str) throws Exception {
		if (null == str) {
			return null;
		}
		EncryptedData response = encryptPermanent(str.getBytes());
		// The result is Base64 of the [IV][DATA] layout written by EncryptedData.toBytes.
		return response.toString();
	}

	/**
	 * バイナリデータを暗号化します。
	 * 
	 * @param bytes
	 *            暗号化したいバイナリデータ
	 * @return 暗号化したバイナリデータ
	 * @throws Exception
	 *             例外
	 */
	public byte[] encrypt(byte[] bytes) throws Exception {
		if (null == bytes) {
			return null;
		}
		// Example: 20 plaintext bytes pad to 32 bytes of ciphertext, and with the 16-byte IV in
		// front the output is 48 bytes.
		return encryptPermanent(bytes).toBytes();
	}

	/**
	 * バイナリファイルを暗号化します。
	 * 
	 * @param srcFile
	 *            平文（元）ファイル
	 * @param destFile
	 *            暗号（出力先）ファイル
	 * @throws Exception
	 *             例外
	 */
	public void encrypt(File srcFile, File destFile) throws Exception {
		FileUtils.writeByteArrayToFile(destFile, encrypt(FileUtils.readFileToByteArray(srcFile)));
	}

	/**
	 * 文字列をデータ復号します。
	 * 
	 * @param str
	 *            暗号化された文字列
	 * @return 暗号を復号した文字列
	 * @throws Exception
	 *             例外
	 */
	public String decrypt(String str) throws Exception {
		if (null == str) {
			return null;
		}
		EncryptedData data = EncryptedData.parse(str);
		// The default charset here mirrors str.getBytes() in encrypt.
		return new String(decryptPermanent(data.iv, data.data));
	}

	/**
	 * バイナリを復号します。
	 * 
	 * @param bytes
	 *            暗号化されたバイナリデータ
	 * @return 暗号を復号したバイナリデータ
	 * @throws Exception
	 *             例外
	 */
	public byte[] decrypt(byte[] bytes) throws Exception {
		if (null == bytes) {
			return null;
		}
		EncryptedData data = EncryptedData.parse(bytes);
		return decryptPermanent(data.iv, data.data);
	}

	/**
	 * 暗号ファイルを復号します。
	 * 
	 * @param srcFile
	 *            暗号（元）ファイル
	 * @param destFile
	 *            平文（出力先）ファイル
	 * @throws Exception
	 *             例外
	 */
	public void decrypt(File srcFile, File destFile) throws Exception {
		FileUtils.writeByteArrayToFile(destFile, decrypt(FileUtils.readFileToByteArray(srcFile)));
	}

	/**
	 * 文字列に対してHash化したものを返します。
	 * 
	 * @param str
	 *            対象文字列
	 * @return Hash化した文字列
	 */
	public static String getHash(String str) {
		try {
			// The package name is the HMAC key, so the same input hashes differently under another
			// package name. Any failure returns null instead of throwing.
			SecretKeySpec signKey = new SecretKeySpec(SALT.getBytes(), ALGORISM);
			Mac mac = Mac.getInstance(ALGORISM);
			mac.init(signKey);
			byte[] rawHmac = mac.doFinal(str.getBytes());
			// The output is lowercase hex, with two characters per byte, giving 64 characters for
			// HMAC-SHA256.
			return new String(Hex.encodeHex(rawHmac));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 暗号化データ保持クラスです。
	 *
	 */
	private static class EncryptedData {
		/**
		 * parse assumes the first 16 bytes are the IV, which matches what toBytes writes for an
		 * AES/CBC IV. Input shorter than 16 bytes throws ArrayIndexOutOfBoundsException.
		 */
		private static final int LEN_IV = 16;
		public byte[] iv;
		public byte[] data;

		@Override
		public String toString() {
			return Base64.encodeToString(toBytes(), Base64.DEFAULT);
		}

		public byte[] toBytes() {
			// データフォーマットは[IV][DATA]
			byte[] response = new byte[iv.length + data.length];
			for (int i = 0; i < iv.length; i++) {
				response[i] = iv[i];
			}

			for (int i = 0; i < data.length; i++) {
				response[iv.length + i] = data[i];
			}
			return response;
		}

		public static EncryptedData parse(String str) {
			return parse(Base64.decode(str, Base64.DEFAULT));
		}

		public static EncryptedData parse(byte[] bytes) {
			EncryptedData data = new EncryptedData();

			data.iv = new byte[LEN_IV];
			for (int i = 0; i < LEN_IV; i++) {
				data.iv[i] = bytes[i];
			}

			// Everything after the IV is treated as ciphertext. Exactly 16 bytes yields empty
			// data.
			data.data = new byte[bytes.length - LEN_IV];
			for (int i = 0; i < bytes.length - LEN_IV; i++) {
				data.data[i] = bytes[data.iv.length + i];
			}
			return data;
		}
	}
}
