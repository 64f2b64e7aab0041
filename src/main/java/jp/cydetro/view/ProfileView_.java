/*
 * Concrete subclass of the profile form that inflates its layout, binds the eight EditText fields
 * and hooks the zipcode formatter to text changes. Each constructor registers this object with its
 * own notifier. onFinishInflate inflates once and fires that notifier, which runs onViewChanged to
 * fill the fields and add the watcher. The three build factories match the constructors and finish
 * inflation, so callers get a form ready for bind and getProfile.
 */
package jp.cydetro.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jp.cydetro.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileView_ extends ProfileView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProfileView_(Context context) {
        super(context);
        init_();
    }

    public ProfileView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ProfileView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ProfileView build(Context context) {
        ProfileView_ instance = new ProfileView_(context);
        // The constructor does not inflate, so calling onFinishInflate here is what creates the
        // child fields; a view made with new and nothing more has null fields.
        instance.onFinishInflate();
        return instance;
    }

    public static ProfileView build(Context context, AttributeSet attrs) {
        ProfileView_ instance = new ProfileView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ProfileView build(Context context, AttributeSet attrs, int defStyle) {
        ProfileView_ instance = new ProfileView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating twice, which would add a second copy of the layout's children.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_profile, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier registry is static. Swapping in this view's notifier, registering, and then
        // restoring the previous notifier ties the listener to this view alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mEditName = ((EditText) hasViews.internalFindViewById(R.id.mEditName));
        mEditKana = ((EditText) hasViews.internalFindViewById(R.id.mEditKana));
        mEditZipcode = ((EditText) hasViews.internalFindViewById(R.id.mEditZipcode));
        mEditPrefecture = ((EditText) hasViews.internalFindViewById(R.id.mEditPrefecture));
        mEditAddress = ((EditText) hasViews.internalFindViewById(R.id.mEditAddress));
        mEditBuilding = ((EditText) hasViews.internalFindViewById(R.id.mEditBuilding));
        mEditPhone = ((EditText) hasViews.internalFindViewById(R.id.mEditPhone));
        mEditMailAddress = ((EditText) hasViews.internalFindViewById(R.id.mEditMailAddress));
        // The zipcode field is looked up a second time as a TextView only so it can be passed to
        // the callback.
        TextView view =  ((TextView) hasViews.internalFindViewById(R.id.mEditZipcode));
        if (view!= null) {
            view.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable editable) {
                    // Only afterTextChanged does any work; the other two callbacks stay empty
                    // because the formatter needs the text after the change is applied.
                    ProfileView_.this.afterTextChangedOnZipcode(editable, view);
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

            }
            );
        }
    }

}
