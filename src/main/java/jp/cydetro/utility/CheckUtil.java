/*
 * Static form-field validators. Each returns true for null or empty input, so a blank field
 * passes. Otherwise the whole string must match that field's pattern.
 */
package jp.cydetro.utility;

import org.apache.commons.lang3.StringUtils;

public class CheckUtil {

    private CheckUtil() {
    }

    /**
     * Requires three digits, a hyphen, then four digits: 123-4567 passes, 1234567 fails.
     */
    public static boolean checkZipcode(String zipcode) {
        return StringUtils.isEmpty(zipcode) || !StringUtils.isEmpty(zipcode) && zipcode.matches("^[0-9]{3}-[0-9]{4}$");
    }

    /**
     * Allows only digits, parentheses, spaces and hyphens, e.g. (03) 1234-5678.
     */
    public static boolean checkPhone(String phone) {
        return StringUtils.isEmpty(phone) || !StringUtils.isEmpty(phone) && phone.matches("^[0-9\\(\\) -]+$");
    }

    public static boolean checkMailAddress(String mailAddress) {
        return StringUtils.isEmpty(mailAddress) || !StringUtils.isEmpty(mailAddress) && mailAddress.matches("^[^@]+@[^.]+\\..+");
    }

    /**
     * Only characters in the hiragana block U+3040 to U+309F pass, so katakana or Latin letters
     * fail.
     */
    public static boolean checkKana(String kana) {
        return StringUtils.isEmpty(kana) || !StringUtils.isEmpty(kana) && kana.matches("^[\\u3040-\\u309F]+$");
    }

}
