/*
 * Robolectric tests of the top screen and the screens it opens. They cover the first-launch help
 * pager and the routing of app-scheme links tapped in the top page's WebView to the shop,
 * exchange, help and web-page screens. They also cover the connection error page, the web-page
 * screen's session cookie, link handling and back stack, and the result code that closes the app
 * screen by screen. The top helper starts the server, grants the splash screen's permissions and
 * builds the top screen from the intent the splash starts. It then consumes the help intent
 * started on first launch, so each test's nextStarted calls return the intents the test itself
 * triggers.
 */
package jp.cydetro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import jp.cydetro.AppEnum;
import jp.cydetro.AppTest;
import jp.cydetro.MyConst;
import jp.cydetro.R;
import jp.cydetro.utility.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static jp.melrovio.commons.utility.PrefUtil.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopActivityTest extends AppTest {

    @Test
    public void helpOpensOnFirstLaunchAndClosesFromItsLastPage() throws Exception {
        // On first launch the top screen starts the help screen.
        startAtTop();
        Intent intent = nextStarted();
        assertEquals(HelpActivity_.class.getName(), intent.getComponent().getClassName());
        HelpActivity_ help = Robolectric.buildActivity(HelpActivity_.class, intent).setup().get();
        ViewPager pager = help.findViewById(R.id.mPager);
        View close = help.findViewById(R.id.mButtonClose);
        // The pager has six pages; the loop checks that the close button shows only on the last,
        // index 5.
        assertEquals(6, pager.getAdapter().getCount());
        Set<Integer> images = new TreeSet<>();
        for (int page = 0; page < 6; page++) {
            pager.setCurrentItem(page);
            assertEquals(page == 5 ? View.VISIBLE : View.GONE, close.getVisibility());
            // Every child the pager has created is collected, so the set ends up holding each
            // page's drawable whichever pages are kept off screen.
            for (int i = 0; i < pager.getChildCount(); i++) {
                images.add(shadowOf(((ImageView) pager.getChildAt(i)).getDrawable()).getCreatedFromResId());
            }
        }
        assertEquals(new TreeSet<>(Arrays.asList(R.drawable.help_1, R.drawable.help_2, R.drawable.help_3,
                R.drawable.help_4, R.drawable.help_5, R.drawable.help_6)), images);
        close.performClick();
        assertTrue(help.isFinishing());

        // Building the top screen a second time starts no activity, so help is not shown again.
        Robolectric.buildActivity(TopActivity_.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void topPageLinksOpenTheirScreens() throws Exception {
        ActivityController<TopActivity_> controller = top();
        TopActivity_ top = controller.get();
        WebView web = top.findViewById(R.id.mWebView);
        assertEquals(MyConst.URL_TOP, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, MyConst.URL_TOP);
        String sessionId = get(PrefUtil.KeyStr.session_id, null);
        // When the top page finishes loading, the WebView is sent a javascript init call with the
        // API base URL, the session id and null.
        assertEquals("javascript:init('" + MyConst.URL_API_BASE + "/', '" + sessionId + "', null);",
                shadowOf(web).getLastLoadedUrl());

        // link, screen, its menu, its URL
        String[][] links = {{"wv/shop/search/", "Shop", "SHOP_SEARCH", "wv/shop/search/"},
                {"wv/shop/results/", "Shop", "SHOP_RESULTS", "wv/shop/results/"},
                {"app/shop/results/area/3/", "Shop", "SHOP_RESULTS", "wv/shop/results/area/3/"},
                {"wv/shop/view/2/", "Shop", "SHOP_VIEW", "wv/shop/view/2/"},
                {"app/exchange/open/", "Exchange", null, null}, {"app/guide/open/", "Help", null, null},
                {"wv/mypage/main/", "WebView", null, "wv/mypage/main/"}};
        for (String[] link : links) {
            // Each link must be handled and start the named screen's generated activity with its
            // menu and URL extras; app/shop/results/area/3/ arrives rewritten as
            // wv/shop/results/area/3/.
            assertTrue(tap(web, "cydetro://" + link[0]));
            Intent next = nextStarted();
            assertEquals(link[0], "jp.cydetro.activity." + link[1] + "Activity_", next.getComponent().getClassName());
            // The menu is compared as the TypeMenu constant of that name, and absent extras as
            // null.
            assertEquals(link[0], link[2] == null ? null : AppEnum.TypeMenu.valueOf(link[2]), next.getSerializableExtra("mArgMenu"));
            assertEquals(link[0], link[3] == null ? null : "cydetro://" + link[3], next.getStringExtra("mArgUrl"));
            controller.pause().resume();
        }

        // the shop screen shows the service's page; its coupon link opens the coupon, its map link the map
        ActivityController<ShopActivity_> shopController = Robolectric.buildActivity(ShopActivity_.class, new Intent(top, ShopActivity_.class)
                .putExtra("mArgMenu", AppEnum.TypeMenu.SHOP_VIEW).putExtra("mArgUrl", "cydetro://wv/shop/view/2/")).setup();
        ShopActivity_ shop = shopController.get();
        WebView shopWeb = shop.findViewById(R.id.mWebView);
        // The shop screen loads the page from the test server, with the scheme's wv/ prefix
        // replaced by the server's web/ base.
        assertEquals(server.url() + "web/shop/view/2/", shadowOf(shopWeb).getLastLoadedUrl());
        assertTrue(tap(shopWeb, "cydetro://app/map/open/lat/35.5/lon/139.25/title/shop/"));
        Intent map = nextStarted();
        assertEquals(MapActivity_.class.getName(), map.getComponent().getClassName());
        // The map link's path carries lat, lon and title; its lon value 139.25 arrives as the
        // mArgLongitude extra.
        assertEquals(139.25, map.getDoubleExtra("mArgLongitude", 0), 0);
        shopController.pause().resume();
        // The coupon link starts no activity: it stores coupon id 2 and shows the coupon fragment
        // on the shop screen.
        assertTrue(tap(shopWeb, "cydetro://app/coupon/open/coupon_id/2/"));
        shop.getSupportFragmentManager().executePendingTransactions();
        assertEquals(2, get(PrefUtil.KeyInt.coupon_id, 0));
        assertTrue(shop.getSupportFragmentManager().findFragmentByTag("ShopCouponFragment").isVisible());

        // "top" reloads the page; with login_force/1 it logs in again first
        assertTrue(tap(web, "cydetro://app/top/open/"));
        // The top link reloads the WebView rather than starting a screen.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        controller.pause().resume();
        assertTrue(tap(web, "cydetro://app/top/open/login_force/1/"));
        // With login_force/1 the reload comes only after a new login, so it is awaited, and the
        // new session id is then set as the cookie for the server's web/ path.
        waitFor(() -> shadowOf(web).getReloadInvocations() == 2);
        assertNotEquals(sessionId, get(PrefUtil.KeyStr.session_id, null));
        assertEquals("session_id=" + get(PrefUtil.KeyStr.session_id, null), CookieManager.getInstance().getCookie(server.url() + "web/"));
    }

    @Test
    public void connectionErrorShowsTheErrorPageAndServerErrorDialog() throws Exception {
        TopActivity_ top = top().get();
        WebView web = top.findViewById(R.id.mWebView);
        // Error code -2 is a host lookup failure; it makes the WebView load the local error page
        // and shows a connect-error dialog tagged dialog.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", MyConst.URL_TOP);
        assertEquals(MyConst.URL_ERROR, shadowOf(web).getLastLoadedUrl());
        top.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) top.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(top.getString(R.string.dialog_err_msg_server_connect),
                shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString());
        // the error page's link back to the top reloads it
        assertTrue(tap(web, "cydetro://app/top/open/"));
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void webPageOpensOnTheServiceWithTheSessionAndRoutesItsLinks() throws Exception {
        TopActivity_ top = top().get();
        // The my-page link starts the web-page screen, whose intent nextStarted returns below.
        assertTrue(tap(top.findViewById(R.id.mWebView), MyConst.URL_MY_PAGE));
        ActivityController<WebViewActivity_> controller = Robolectric.buildActivity(WebViewActivity_.class, nextStarted()).setup();
        WebViewActivity_ page = controller.get();
        WebView web = page.findViewById(R.id.mWebView);
        String baseUrl = server.url() + "web/";
        assertEquals(baseUrl + "mypage/main/", shadowOf(web).getLastLoadedUrl());
        // The session id is handed to the service pages as a cookie on the server's web/ base.
        assertEquals("session_id=" + get(PrefUtil.KeyStr.session_id, null), CookieManager.getInstance().getCookie(baseUrl));
        shadowOf(web).getWebViewClient().onPageFinished(web, baseUrl + "mypage/main/");
        // Once loaded, the bar's title is taken from the WebView's title.
        assertEquals(web.getTitle(), title(page));

        // outside links
        assertFalse(tap(web, baseUrl + "mypage/edit/"));
        for (String[] link : new String[][]{{"cydetro-https://www.example.com/a?b=1", "https://www.example.com/a?b=1"},
                {"cydetro-http://www.example.com/", "http://www.example.com/"}, {"tel:0312345678", "tel:0312345678"}}) {
            assertTrue(tap(web, link[0]));
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
            controller.pause().resume();
        }
        // a link to no menu is swallowed, and the next link still works
        assertTrue(tap(web, "cydetro://app/nothing/open/"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // another service page stacks on this one; the bar's back button returns to it
        assertTrue(tap(web, "cydetro://wv/mypage/point_history/"));
        page.getSupportFragmentManager().executePendingTransactions();
        // The second page is pushed as one back-stack entry in a fragment tagged WebViewFragment,
        // and the bar's title then shows that page's URL.
        assertEquals(1, page.getSupportFragmentManager().getBackStackEntryCount());
        WebView history = (WebView) page.getSupportFragmentManager().findFragmentByTag("WebViewFragment").getView().findViewById(R.id.mWebView);
        assertEquals(baseUrl + "mypage/point_history/", shadowOf(history).getLastLoadedUrl());
        assertEquals(baseUrl + "mypage/point_history/", title(page));
        // Back pops that entry and restores the first page's title.
        page.findViewById(R.id.mButtonBack).performClick();
        page.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, page.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(baseUrl + "mypage/main/", title(page));

        // the bar's top button and the page's top link go back to the top screen
        page.findViewById(R.id.mButtonTop).performClick();
        // The top button and the top link both restart the top screen with the flags checked in
        // assertTop.
        assertTop(nextStarted());
        controller.pause().resume();
        assertTrue(tap(web, "cydetro://app/top/open/"));
        assertTop(nextStarted());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.mButtonBack).performClick();
        // Back with an empty back stack finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void finishingTheAppClosesEachScreenInTurn() throws Exception {
        TopActivity_ top = top().get();
        tap(top.findViewById(R.id.mWebView), MyConst.URL_MY_PAGE);
        Intent intent = nextStarted();
        WebViewActivity_ page = Robolectric.buildActivity(WebViewActivity_.class, intent).setup().get();

        // A cancelled result leaves the top screen open; RESULT_FINISH_APP from finishApp finishes
        // it and passes the same code to its own caller.
        shadowOf(top).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertFalse(top.isFinishing());
        page.finishApp();
        assertTrue(page.isFinishing());
        assertEquals(SubSystemActivityAbstract.RESULT_FINISH_APP, shadowOf(page).getResultCode());
        shadowOf(top).receiveResult(intent, shadowOf(page).getResultCode(), null);
        assertTrue(top.isFinishing());
        assertEquals(SubSystemActivityAbstract.RESULT_FINISH_APP, shadowOf(top).getResultCode());
    }

    /** The top screen after the start, past its first-launch help. */
    private ActivityController<TopActivity_> top() throws Exception {
        startServer();
        // Granting the splash screen's permissions lets its start go on to the top screen, whose
        // intent is then used.
        grantRequestedPermissions(Robolectric.buildActivity(SplashActivity_.class).setup().get());
        ActivityController<TopActivity_> top = Robolectric.buildActivity(TopActivity_.class, nextStarted()).setup();
        // The help intent started on first launch is consumed here, so the caller's first
        // nextStarted returns an intent the test triggered.
        assertEquals(HelpActivity_.class.getName(), nextStarted().getComponent().getClassName());
        return top;
    }

    private static String title(SubSystemActivityAbstract activity) {
        return ((TextView) activity.findViewById(R.id.mTextTitle)).getText().toString();
    }

    private static void assertTop(Intent intent) {
        assertEquals(TopActivity_.class.getName(), intent.getComponent().getClassName());
        // Only these two flags are compared; any other flags on the intent are masked out.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, intent.getFlags() & flags);
    }
}
