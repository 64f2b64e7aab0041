/*
 * Unit tests of the four format checks used by the profile forms. Each check accepts null and
 * empty input, so a blank optional field passes, and each rejects the listed near misses.
 */
package jp.cydetro.utility;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CheckUtilTest {

    @Test
    public void emptyPassesEveryCheck() {
        for (String empty : new String[]{null, ""}) {
            assertTrue(CheckUtil.checkZipcode(empty));
            assertTrue(CheckUtil.checkPhone(empty));
            assertTrue(CheckUtil.checkMailAddress(empty));
            assertTrue(CheckUtil.checkKana(empty));
        }
    }

    @Test
    public void zipcodeIsThreeDigitsHyphenFourDigits() {
        assertTrue(CheckUtil.checkZipcode("123-4567"));
        // The trailing-space case shows the whole string must match, not just a prefix.
        for (String bad : new String[]{"1234567", "123-456", "12-34567", "123-45678", "abc-defg", "123-4567 "}) {
            assertFalse(bad, CheckUtil.checkZipcode(bad));
        }
    }

    @Test
    public void phoneTakesDigitsBracketsSpacesAndHyphens() {
        assertTrue(CheckUtil.checkPhone("03-1234-5678"));
        assertTrue(CheckUtil.checkPhone("(03) 1234 5678"));
        // A leading plus and dot separators are rejected; only digits, brackets, spaces and
        // hyphens pass.
        for (String bad : new String[]{"+81-3-1234-5678", "03-1234-567a", "03.1234.5678"}) {
            assertFalse(bad, CheckUtil.checkPhone(bad));
        }
    }

    @Test
    public void mailAddressNeedsADottedDomainAfterTheAt() {
        assertTrue(CheckUtil.checkMailAddress("taro@example.com"));
        assertTrue(CheckUtil.checkMailAddress("taro.yamada@mail.example.co.jp"));
        // Rejected in turn are: no at sign, no dot in the domain, an empty local part, and a
        // domain starting with a dot.
        for (String bad : new String[]{"taro.example.com", "taro@example", "@example.com", "taro@.com"}) {
            assertFalse(bad, CheckUtil.checkMailAddress(bad));
        }
    }

    @Test
    public void kanaIsHiraganaOnly() {
        assertTrue(CheckUtil.checkKana("やまだたろう"));
        // Katakana, a space, kanji and latin letters are each rejected.
        for (String bad : new String[]{"ヤマダタロウ", "やまだ たろう", "山田", "yamada"}) {
            assertFalse(bad, CheckUtil.checkKana(bad));
        }
    }
}
