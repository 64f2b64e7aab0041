/*
 * Custom action bar layout that holds a title text and two image buttons, back and top. Clicks on
 * either button go to one listener, which gets the clicked view and must tell the two buttons
 * apart by that view. Each button's visibility is set and read through two shared private helpers,
 * where hidden means GONE.
 */
package jp.cydetro.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.cydetro.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.actionbar_custom)
public class ActionBarCustomView extends LinearLayout {

    @ViewById
    TextView mTextTitle;
    @ViewById
    ImageButton mButtonBack;
    @ViewById
    ImageButton mButtonTop;

    protected OnMenuClickListener mListener;

    public ActionBarCustomView(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        // The title is parsed as HTML, so markup such as <b> shows as styling; a null title skips
        // the parse and is passed to setText as is.
        mTextTitle.setText(title != null ? Html.fromHtml(title) : title);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        mListener = listener;
    }

    @Click({
            R.id.mButtonBack,
            R.id.mButtonTop
    })
    void button(View view) {
        // With no listener set, clicks are dropped without any effect.
        if (mListener != null) {
            mListener.onMenuClick(view);
        }
    }

    public void clearMenu() {
        this.setBackVisibility(false);
        this.setTopVisibility(false);
    }

    private void setViewVisibility(View view, boolean isVisible) {
        // Hidden buttons use GONE rather than INVISIBLE, so they give up their space in the row.
        view.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setBackVisibility(boolean isVisible) {
        setViewVisibility(mButtonBack, isVisible);
    }

    public void setTopVisibility(boolean isVisible) {
        setViewVisibility(mButtonTop, isVisible);
    }

    private boolean isViewVisible(View view) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both read as false.
        return view.getVisibility() == View.VISIBLE;
    }

    public boolean isBackVisible() {
        return isViewVisible(mButtonBack);
    }

    public boolean isTopVisible() {
        return isViewVisible(mButtonTop);
    }

    public static interface OnMenuClickListener {
        void onMenuClick(View view);
    }
}
