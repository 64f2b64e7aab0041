/*
 * Declares this app's preference keys as enums grouped by value type, each implementing the key
 * interface for that type from the shared PrefUtil base class.
 */
package jp.cydetro.utility;

public class PrefUtil extends jp.melrovio.commons.utility.PrefUtil {

    private PrefUtil() {
    }

    /**
     * Defines no long-valued keys.
     */
    public enum KeyLong implements _KeyLong {
    }

    public enum KeyInt implements _KeyInt {
        coupon_id,
        property_app_version,
    }

    public enum KeyStr implements _KeyStr {
        app_id,
        session_id,
        base_url,
        property_reg_id,
    }

    public enum KeyBool implements _KeyBool {
        is_first_launch,
        is_regist_device_token,
    }

}
