/*
 * Hosts the shop screens in a single fragment container. The first fragment depends on mArgMenu:
 * the coupon list for SHOP_COUPON, and otherwise a web page loaded from mArgUrl. As the listener
 * for its fragments, it routes their events. Map requests open the map screen, while coupon, SMS
 * and certification steps stack new fragments on the back stack. Finishing certification refreshes
 * the coupon list and then pops back. Fragments are tagged with their simple class names, and
 * those tags are used to find them again.
 */
package jp.cydetro.activity;

import android.support.v4.app.Fragment;

import jp.cydetro.AppEnum;
import jp.cydetro.R;
import jp.cydetro.fragment.BaseFragmentAbstract;
import jp.cydetro.fragment.MemberCertifyFragment;
import jp.cydetro.fragment.MemberCertifyFragment_;
import jp.cydetro.fragment.MemberSmsFragment;
import jp.cydetro.fragment.MemberSmsFragment_;
import jp.cydetro.fragment.ShopCouponFragment;
import jp.cydetro.fragment.ShopCouponFragment_;
import jp.cydetro.fragment.WebViewFragment;
import jp.cydetro.fragment.WebViewFragment_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_sub_system)
public class ShopActivity extends SubActivityAbstract implements WebViewFragment.OnAppListener, ShopCouponFragment.OnShopCouponListener,
        MemberSmsFragment.OnMemberSmsListener, MemberCertifyFragment.OnMemberCertifyListener {

    @Extra
    AppEnum.TypeMenu mArgMenu = AppEnum.TypeMenu.SHOP_SEARCH;

    @Override
    protected void calledAfterViews() {
        switch (mArgMenu) {
            case SHOP_COUPON:
                replace(ShopCouponFragment_.builder().build(), ShopCouponFragment.class.getSimpleName());
                break;
            // The default label also sends every other menu value to the web page.
            case SHOP_SEARCH:
            default:
                // mArgUrl is an inherited field filled from the Intent extras before this runs.
                replace(WebViewFragment_.builder().mArgUrl(mArgUrl).build(), WebViewFragment.class.getSimpleName());
                break;
        }
    }

    @Override
    public void onMap(double latitude, double longitude, String title) {
        // Opens the map on the point and label supplied by the web page fragment.
        MapActivity_.intent(this).mArgLatitude(latitude).mArgLongitude(longitude).mArgTitle(title).start();
    }

    @Override
    public void onSelectCoupon() {
        // Passes the new fragment's tag together with the web view's tag.
        hideAddAndBackStack(ShopCouponFragment_.builder().build(), ShopCouponFragment.class.getSimpleName(), WebViewFragment.class.getSimpleName());
    }

    @Override
    public void onFinished(String pageUrl) {
        // Opens a fresh web view on the URL the fragment reports, replacing the current one on the
        // back stack.
        backReplaceAddToBackStack(WebViewFragment_.builder().mArgUrl(pageUrl).build(), WebViewFragment.class.getSimpleName());
    }

    @Override
    public void onSms() {
        hideAddAndBackStack(MemberSmsFragment_.builder().build(), MemberSmsFragment.class.getSimpleName(), ShopCouponFragment.class.getSimpleName());
    }

    @Override
    public void onSmsFinished() {
        // Moves from the SMS step to certification, passing the coupon list's tag together with
        // the new fragment's tag.
        backRemoveAddAndBackStack(MemberCertifyFragment_.builder().build(), MemberCertifyFragment.class.getSimpleName(), ShopCouponFragment.class.getSimpleName());
    }

    @Override
    public void onCertifyFinished() {
        // Finds the coupon list by its tag. If it is absent, instanceof is false on null and the
        // refresh is skipped.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ShopCouponFragment.class.getSimpleName());
        if (fragment instanceof BaseFragmentAbstract.FragmentDisplayInterface) {
            ((BaseFragmentAbstract.FragmentDisplayInterface)fragment).refresh();
        }
        // After the refresh, the back press pops the certification screen.
        onBackPressed();
    }

}
