/*
 * Shows six help images in a swipeable pager and lets the user leave through a close button that
 * appears only on the last page. An inner adapter builds one image view per page from a fixed
 * drawable table. The page listener keeps the button's visibility in step with the selected page.
 */
package jp.cydetro.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import jp.cydetro.MyApplication;
import jp.cydetro.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_help)
public class HelpActivity extends SubSystemActivityAbstract {

    @ViewById
    ViewPager mPager;

    @ViewById
    Button mButtonClose;

    @Override
    protected void calledAfterViews() {
        // The pager opens on page 0, so the button starts hidden.
        mButtonClose.setVisibility(View.GONE);
        mPager.setAdapter(new CustomPagerAdapter());
        // The listener runs on every selection, so swiping back from page 5 hides the button
        // again.
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The close button is only shown on the last help page
                mButtonClose.setVisibility(position == 5 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Click
    void mButtonClose() {
        // Closing goes through back handling, so it behaves exactly like pressing the back key.
        onBackPressed();
    }

    public class CustomPagerAdapter extends PagerAdapter {

        /**
         * Must equal imageResIds.length, because instantiateItem indexes that array by position.
         * The listener's last-page check of 5 is mCount - 1.
         */
        final int mCount = 6;
        final int[] imageResIds = {
                R.drawable.help_1,
                R.drawable.help_2,
                R.drawable.help_3,
                R.drawable.help_4,
                R.drawable.help_5,
                R.drawable.help_6
        };

        /**
         * Holds the most recently instantiated position. The pager may build pages ahead of the
         * visible one, so this is not always the page on screen.
         */
        private int mPosition;
        public int getPosition() {
            return mPosition;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            mPosition = position;

            // Uses the application context rather than this activity for the page view.
            ImageView imageView = new ImageView(MyApplication.getInstance().getApplicationContext());
            imageView.setImageResource(imageResIds[position]);

            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the view that instantiateItem added. The cast assumes the container is the
            // ViewPager itself.
            View view = (View) object;
            ((ViewPager) container).removeView(view);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key object, so equality with the view
            // identifies its page.
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return mCount;
        }

    }

}
