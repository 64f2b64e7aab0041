package jp.cydetro;

import jp.cydetro.AppEnum.TypeMenu;
import jp.cydetro.utility.UrlUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules that route a link's target ("app"/"wv") and path to a menu, and read its parameters. */
public class RoutingTest {

    @Test
    public void linksGoToTheMenuOfTheirTargetAndPathPrefix() {
        // A menu is chosen by the target plus a path prefix. Parameters after the prefix do not
        // matter.
        assertEquals(TypeMenu.SHOP_COUPON, TypeMenu.valueOf("app", "/coupon/open/coupon_id/3/"));
        assertEquals(TypeMenu.HELP, TypeMenu.valueOf("app", "/guide/open/"));
        assertEquals(TypeMenu.TOP, TypeMenu.valueOf("app", "/top/open/login_force/1/"));
        // one path, two menus: the target tells them apart
        assertEquals(TypeMenu.SHOP_RESULT, TypeMenu.valueOf("app", "/shop/results/get-location/on/"));
        assertEquals(TypeMenu.SHOP_RESULTS, TypeMenu.valueOf("wv", "/shop/results/"));
        assertEquals(TypeMenu.SHOP_VIEW, TypeMenu.valueOf("wv", "/shop/view/2/"));
        // the prefix must match at the start, slashes included; an app link to no menu has none,
        // a wv link to no shop page is another web page
        for (String path : new String[]{"/top/open", "/shop/search/", "/x/top/open/", ""}) {
            // "/top/open" lacks the trailing slash, and "/x/top/open/" does not start with the
            // prefix.
            assertNull(path, TypeMenu.valueOf("app", path));
        }
        assertNull(TypeMenu.valueOf((String) null, "/top/open/"));
        assertNull(TypeMenu.valueOf("other", "/top/open/"));
        for (String path : new String[]{"/shop/view", "/mypage/main/", "/exchange/open/", null}) {
            // Unlike "app", a "wv" link never yields null, not even for a null path.
            assertEquals(path, TypeMenu.WV_OTHER, TypeMenu.valueOf("wv", path));
        }
    }

    @Test
    public void pathParametersAreKeyValuePairsAfterFunctionAndMethod() {
        String path = "/map/open/lat/35.5/lon/139.25/title/shop/count/7/flag/";
        // Pairs here are lat→35.5, lon→139.25, title→shop and count→7. "map" and "open" are the
        // function and method.
        assertEquals(35.5, UrlUtil.getDoubleParameter(path, "lat"), 0);
        assertEquals(7, UrlUtil.getIntParameter(path, "count"));
        assertEquals("shop", UrlUtil.getStringParameter(path, "title"));
        // function and method are no pair; a key without value is dropped; empty segments are skipped
        assertNull(UrlUtil.getStringParameter(path, "map"));
        assertNull(UrlUtil.getStringParameter(path, "flag"));
        // The empty segments are skipped, so "shop" and "results" still take the function and
        // method places.
        assertEquals("on", UrlUtil.getStringParameter("//shop//results/get-location/on", "get-location"));
        // missing or non-numeric numbers read as 0
        assertEquals(0, UrlUtil.getIntParameter(path, "title"));
        // "35.5" is no integer, so it reads as 0 rather than 35.
        assertEquals(0, UrlUtil.getIntParameter(path, "lat"));
        assertEquals(0, UrlUtil.getIntParameter("/top/open/", "login_force"));
        assertEquals(0.0, UrlUtil.getDoubleParameter(path, "none"), 0);
    }
}
