/*
 * Resolves a link's target ("app" or "wv") and path to a menu constant. valueOf scans the
 * constants in declaration order and returns the first whose target equals the given one and whose
 * "/function/method/" prefix starts the path. Any other "wv" target falls back to WV_OTHER, and
 * anything else gives null.
 */
package jp.cydetro;

import org.apache.commons.lang3.StringUtils;

public class AppEnum {

    public static final String APP = "app";
    public static final String WV = "wv";

    /**
     * 各画面に飛ばすメニューを定義分け
     */
    public enum TypeMenu {
        SHOP_COUPON(APP, "coupon", "open"),
        MAP(APP, "map", "open"),
        EXCHANGE(APP, "exchange", "open"),
        PROFILE(APP, "profile", "open"),
        TOP(APP, "top", "open"),
        HELP(APP, "guide", "open"),
        QR(APP, "scanqr", "open"),
        SHOP_RESULT(APP, "shop", "results"),
        // wv
        SHOP_SEARCH(WV, "shop", "search"),
        SHOP_RESULTS(WV, "shop", "results"),
        SHOP_VIEW(WV, "shop", "view"),
        WV_OTHER(WV, "", "");

        private String target = null;
        private String function = null;
        private String method = null;

        TypeMenu(String target, String function, String method) {
            this.target = target;
            this.function = function;
            this.method = method;
        }

        public String getTarget() {
            return this.target;
        }

        public String getFunctionMethodString() {
            // For SHOP_VIEW this gives "/shop/view/", so a path such as "/shop/view/12" matches by
            // prefix; WV_OTHER gives "///".
            return String.format("/%s/%s/", function, method);
        }

        /**
         * An empty or null target or path skips the scan, after which "wv" still yields WV_OTHER
         * and anything else null. Examples: ("app", "/shop/results/") hits SHOP_RESULT, ("wv",
         * "/shop/results/") hits SHOP_RESULTS, and ("wv", "/news/") falls through to WV_OTHER.
         */
        public static TypeMenu valueOf(String target, String path) {
            if (!StringUtils.isEmpty(target) && !StringUtils.isEmpty(path)) {
                // 一致するEnumを返す
                for (TypeMenu item : TypeMenu.values()) {
                    if (StringUtils.equals(target, item.target) &&
                            StringUtils.startsWith(path, item.getFunctionMethodString())) {
                        return item;
                    }
                }
            }

            // 他のWebViewの場合.WViewのものは基本この条件でtrue
            if (StringUtils.equals(target, WV_OTHER.target)) {
                return WV_OTHER;
            }

            // 対応がない場合はnull
            return null;
        }
    }
}
