/*
 * Concrete subclass of the action bar that inflates its layout into itself, finds the title and
 * button views, and routes both buttons to the parent's click handler. Construction registers this
 * object with its own view-change notifier. onFinishInflate then inflates once and fires that
 * notifier, which runs onViewChanged to fill the fields. The build factory is how code gets a
 * ready view, because the constructor alone does not inflate.
 */
package jp.cydetro.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.cydetro.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActionBarCustomView_
    extends ActionBarCustomView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ActionBarCustomView_(Context context) {
        super(context);
        init_();
    }

    /**
     * Calls onFinishInflate directly because a view created in code never gets that callback from
     * a layout inflater; without this call the fields stay null.
     */
    public static ActionBarCustomView build(Context context) {
        ActionBarCustomView_ instance = new ActionBarCustomView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops repeated calls from adding the layout's children a second time.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.actionbar_custom, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this object's notifier so the static register call attaches the listener to it.
        // The previous notifier is then restored, so other views being set up are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTextTitle = ((TextView) hasViews.internalFindViewById(R.id.mTextTitle));
        mButtonBack = ((ImageButton) hasViews.internalFindViewById(R.id.mButtonBack));
        mButtonTop = ((ImageButton) hasViews.internalFindViewById(R.id.mButtonTop));
        // A layout without this button leaves the field null, and that button gets no listener.
        if (mButtonBack != null) {
            mButtonBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActionBarCustomView_.this.button(view);
                }

            });
        }
        if (mButtonTop != null) {
            mButtonTop.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActionBarCustomView_.this.button(view);
                }

            });
        }
    }

}
