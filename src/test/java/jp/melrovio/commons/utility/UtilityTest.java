/*
 * Exercises the shared utilities under Robolectric against the app's own context and assets. It
 * covers preferences per key type, files in the app's files area and assets, the file and logcat
 * log, JSON parsing, date strings, and CipherUtil's random, hash and date-keyed encryption. Data
 * written in each test is read back through the same utilities, so each test checks a round trip.
 * oneDay() rebuilds the date-keyed cipher by hand, so its output can be compared byte for byte
 * with CipherUtil's.
 */
package jp.melrovio.commons.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.cydetro.result.ExchangeGift;
import jp.cydetro.result.Profile;
import jp.cydetro.utility.PrefUtil;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    /** The app declares no long key; this one stands for a caller's. */
    private enum KeyLong implements PrefUtil._KeyLong { last_shown }

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void prefsPutGetAndRemoveForEachKeyType() {
        PrefUtil.put(PrefUtil.KeyStr.app_id, "A1");
        PrefUtil.put(PrefUtil.KeyInt.coupon_id, 7);
        PrefUtil.put(PrefUtil.KeyBool.is_first_launch, false);
        // 1L << 40 is 1099511627776, beyond int range, so it only reads back if the long is stored
        // whole.
        PrefUtil.put(KeyLong.last_shown, 1L << 40);
        assertEquals("A1", PrefUtil.get(PrefUtil.KeyStr.app_id, null));
        assertEquals(7, PrefUtil.get(PrefUtil.KeyInt.coupon_id, 0));
        assertFalse(PrefUtil.get(PrefUtil.KeyBool.is_first_launch, true));
        assertEquals(1L << 40, PrefUtil.get(KeyLong.last_shown, 0L));

        PrefUtil.remove(PrefUtil.KeyStr.app_id);
        PrefUtil.remove(PrefUtil.KeyInt.coupon_id);
        PrefUtil.remove(PrefUtil.KeyBool.is_first_launch);
        PrefUtil.remove(KeyLong.last_shown);
        // Each default differs from the stored value (null, MIN_VALUE, true, -1), so getting the
        // default back proves the key was removed.
        assertNull(PrefUtil.get(PrefUtil.KeyStr.app_id, null));
        assertEquals(Integer.MIN_VALUE, PrefUtil.get(PrefUtil.KeyInt.coupon_id, Integer.MIN_VALUE));
        assertTrue(PrefUtil.get(PrefUtil.KeyBool.is_first_launch, true));
        assertEquals(-1L, PrefUtil.get(KeyLong.last_shown, -1L));
    }

    @Test
    public void filesInTheAppsAreaAndAssets() throws Exception {
        assertEquals(app.getFilesDir().getPath(), FileUtil.getPath());
        // copy(name) puts the asset into the files directory under the same name. A missing asset
        // returns false rather than throwing.
        assertTrue(AssetsUtil.copy("coupon.jpg"));
        byte[] coupon = IOUtils.toByteArray(app.getAssets().open("coupon.jpg"));
        assertArrayEquals(coupon, FileUtil.readByte("coupon.jpg"));
        assertArrayEquals(coupon, AssetsUtil.readBytes("coupon.jpg"));
        assertEquals(new File(app.getFilesDir(), "coupon.jpg"), FileUtil.getFile("coupon.jpg"));
        assertFalse(AssetsUtil.copy("none.jpg"));

        File top = new File(app.getFilesDir(), "top/top.html");
        // With a destination path, the copy also works into a top subdirectory of the files area.
        assertTrue(AssetsUtil.copy("top/top.html", top.getPath()));
        assertEquals(IOUtils.toString(app.getAssets().open("top/top.html"), StandardCharsets.UTF_8),
                IOUtils.toString(top.toURI(), StandardCharsets.UTF_8));
        assertTrue(AssetsUtil.readText("error.html").contains("<title>エラー</title>"));

        Bitmap full = AssetsUtil.readBitmap("coupon.jpg");
        Bitmap fit = AssetsUtil.readBitmap("coupon.jpg", 50, 100, true);
        // The asset is 120 x 120. Fitted into 50 x 100 with these arguments it comes out 50 x 50,
        // so the aspect ratio is kept and the narrower bound decides the size.
        assertEquals(Arrays.asList(120, 120, 50, 50),
                Arrays.asList(full.getWidth(), full.getHeight(), fit.getWidth(), fit.getHeight()));

        FileUtil.write("memo.txt", "メモ");
        // Append mode adds to the end: メモ then 追記 reads back as メモ追記.
        FileUtil.write("memo.txt", "追記", FileUtil.Permission.MODE_660_APPEND);
        assertEquals("メモ追記", FileUtil.read("memo.txt"));
        FileUtil.write("shared.txt", "共有", FileUtil.Permission.MODE_664);
        assertEquals("共有", FileUtil.read("shared.txt"));
        // Deleting by extension removes coupon.jpg but leaves memo.txt.
        FileUtil.deleteWithExtension("jpg");
        assertFalse(FileUtil.exists("coupon.jpg"));
        assertTrue(FileUtil.exists("memo.txt"));
        FileUtil.delete("memo.txt");
        // Reading a missing file returns null.
        assertNull(FileUtil.read("memo.txt"));
    }

    @Test
    public void logLevelsAgainstTheFilesThreshold() {
        // The log file is cleared first, so exists() reflects only this test's writes.
        LogUtil.delete();
        LogUtil.save(LogUtil.Level.DBG, "below");
        // DBG is below the file's threshold, so nothing is written.
        assertFalse(LogUtil.exists());
        LogUtil.save(LogUtil.Level.INF, "threshold");
        LogUtil.save(LogUtil.Level.CRT, "critical", new IllegalStateException("boom"));
        LogUtil.save(new IllegalArgumentException("bare"));

        String log = LogUtil.read();
        assertEquals(FileUtil.getPath("log.txt"), LogUtil.getLogPath());
        // Each entry holds a millisecond timestamp, the level in brackets, the caller's
        // class.method(line), the message and CRLF. INF is the first entry because DBG was
        // dropped.
        assertTrue(log, log.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[INF\\] "
                + "UtilityTest\\.logLevelsAgainstTheFilesThreshold\\(\\d+\\): threshold\r\n(?s).*"));
        assertTrue(log, log.contains("[CRT] UtilityTest.logLevelsAgainstTheFilesThreshold("));
        // An exception is written after its message, with stack trace lines starting with a tab
        // and at.
        assertTrue(log, log.contains("critical\r\n") && log.contains(" java.lang.IllegalStateException: boom\r\n\tat "));
        // save(Throwable) alone still writes the exception line.
        assertTrue(log, log.contains(" java.lang.IllegalArgumentException: bare\r\n"));
        assertFalse(log, log.contains("below"));

        ArrayList<String> logcat = new ArrayList<>();
        // ShadowLog records logcat calls. INF maps to Log.INFO and CRT to Log.ERROR, and DBG,
        // below the threshold, is not sent to logcat either.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) logcat.add(item.type + " " + item.msg);
        assertTrue(logcat.toString(), logcat.contains(Log.INFO + " threshold") && logcat.contains(Log.ERROR + " critical"));
        assertFalse(logcat.toString(), logcat.contains(Log.DEBUG + " below"));
    }

    @Test
    public void jsonParseAndSerialize() {
        ArrayList<ExchangeGift> gifts = JsonUtil.parseList(
                "[{\"id\":3,\"title\":\"ギフト\",\"prices\":[]},{\"id\":4,\"title\":null}]", ExchangeGift.class);
        assertEquals(Arrays.asList(3, "ギフト", 4, null),
                Arrays.asList(gifts.get(0).id, gifts.get(0).title, gifts.get(1).id, gifts.get(1).title));
        // A field missing from the input stays null and is serialized as null, in the order id,
        // title, prices.
        assertEquals("{\"id\":4,\"title\":null,\"prices\":null}", JsonUtil.serialize(gifts.get(1)));
        assertEquals(5, JsonUtil.parse("{\"id\":5}", ExchangeGift.class).id);
        // A JSON number read into the String zipcode field becomes its digits.
        assertEquals("1500001", JsonUtil.parseList("[{\"zipcode\":1500001}]", Profile.class).get(0).zipcode);

        // The map keeps the input's key order; the number 2 reads back as 2, and JSON null as
        // null.
        LinkedHashMap<String, String> map = JsonUtil.parseMap("{\"b\":\"x\",\"a\":2,\"c\":null}");
        assertEquals("{b=x, a=2, c=null}", map.toString());
        assertArrayEquals(new Long[]{1L, null}, JsonUtil.parseLongArray("[1,null]"));
        assertArrayEquals(new String[]{"a", "b"}, JsonUtil.parseStringArray("[\"a\",\"b\"]"));
    }

    @Test
    public void dateStrings() {
        // Calendar months count from 0, so month 1 is February, and day 29 is kept as a leap day
        // in the formatted string.
        Date leap = new GregorianCalendar(2024, 1, 29, 13, 5, 9).getTime();
        assertEquals("2024-02-29 13:05:09", DateUtil.getString(leap, DateUtil.FORMAT_TIMESTAMP));
        // getYmdString() equals the date part, the first 10 characters, of the timestamp format.
        assertEquals(DateUtil.getString(DateUtil.FORMAT_TIMESTAMP).substring(0, 10), DateUtil.getYmdString());
        assertTrue(DateUtil.getString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        // A malformed pattern (an unterminated quote) gives an empty string rather than an
        // exception.
        assertEquals("", DateUtil.getString(leap, "not a 'pattern"));
    }

    @Test
    public void cipherRoundTripsAndHash() throws Exception {
        CipherUtil cipher = CipherUtil.instance();
        String secret = cipher.encrypt("会員番号 0123");
        // The same text encrypts differently on each call yet decrypts back, so the output is not
        // a fixed function of the input.
        assertNotEquals(secret, cipher.encrypt("会員番号 0123"));
        assertEquals("会員番号 0123", cipher.decrypt(secret));
        assertArrayEquals(new byte[]{1, 2, 3}, cipher.decrypt(cipher.encrypt(new byte[]{1, 2, 3})));

        FileUtil.write("plain.txt", "平文");
        // The file forms write to a second file; the round trip goes from plain.txt through
        // enc.bin to dec.txt.
        cipher.encrypt(FileUtil.getFile("plain.txt"), FileUtil.getFile("enc.bin"));
        cipher.decrypt(FileUtil.getFile("enc.bin"), FileUtil.getFile("dec.txt"));
        assertEquals("平文", FileUtil.read("dec.txt"));

        // HMAC-SHA256 keyed with the package name
        assertEquals("f0d9a120e3e3fcc5d78de6cdb28906224b4d6f88a5aea99fa2425e5ce4211957", CipherUtil.getHash("abc"));
    }

    @Test
    public void oneDayKeyFollowsTheDate() throws Exception {
        CipherUtil cipher = CipherUtil.instance();
        byte[] plain = "本日限り".getBytes(StandardCharsets.UTF_8);
        String today = DateUtil.getYmdString();
        // 86,400,000 ms is 24 hours, so this is the previous day's date in the same format.
        String yesterday = DateUtil.getString(System.currentTimeMillis() - 86400000L, "yyyy-MM-dd");
        byte[] sealed = cipher.encryptOneday(plain);
        // Unlike encrypt(), encryptOneday gives the same output all day. It matches the hand-built
        // cipher keyed by today's date and not the one keyed by yesterday's.
        assertArrayEquals(oneDay(today, plain), sealed);
        assertFalse(Arrays.equals(oneDay(yesterday, plain), sealed));
        assertArrayEquals(plain, cipher.decryptOneday(sealed));
        assertEquals("本日限り", cipher.decryptOneday(cipher.encryptOneday("本日限り")));

        FileUtil.write("day.txt", plain);
        // The file forms seal and open the same way as the byte forms.
        cipher.encryptOneday(FileUtil.getFile("day.txt"), FileUtil.getFile("day.bin"));
        cipher.decryptOneday(FileUtil.getFile("day.bin"), FileUtil.getFile("day.out"));
        assertArrayEquals(plain, FileUtil.readByte("day.out"));
    }

    /** AES with the key and IV cut from the hash of the reversed date. */
    private static byte[] oneDay(String ymd, byte[] plain) throws Exception {
        // The hash is 64 hex characters, as the one asserted in cipherRoundTripsAndHash shows.
        // Characters 0-31 give a 32-byte AES key and characters 24-39 a 16-byte IV, so the two
        // share 8 characters. Hex digits are ASCII, so getBytes() yields one byte per character.
        String md = CipherUtil.getHash(new StringBuilder(ymd).reverse().toString());
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md.substring(0, 32).getBytes(), "AES"),
                new IvParameterSpec(md.substring(24, 40).getBytes()));
        return aes.doFinal(plain);
    }
}
