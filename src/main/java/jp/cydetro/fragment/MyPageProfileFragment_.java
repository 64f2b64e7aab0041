/*
 * Concrete profile fragment that loads the parent's string fields from resources, inflates
 * fragment_profile, binds mProfileView and the send button, and then runs calledAfterViews. The
 * order is fixed: onCreate runs init_, which registers this fragment on its own notifier,
 * onCreateView keeps the root in contentView_, and onViewCreated notifies, which triggers
 * onViewChanged. showToast and dismissProgressDialog are rerouted through UiThreadExecutor, so
 * callers need not be on the main thread. Instances come from builder().
 */
package jp.cydetro.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.cydetro.R;
import jp.cydetro.view.ProfileView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyPageProfileFragment_
    extends MyPageProfileFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-fragment notifier. onViewChanged is reached only through its notifyViewChanged call in
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier for the span of init_, so the registration there
        // attaches to it. Afterwards it restores whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups in those windows
        // yield no views.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the framework adds the returned view to the container
            // itself.
            contentView_ = inflater.inflate(R.layout.fragment_profile, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and the bound view lets the old hierarchy be freed while the fragment
        // instance lives on. The next onCreateView and onViewCreated rebind both.
        contentView_ = null;
        mProfileView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, and it runs from onCreate, which follows onAttach. Strings
        // are read once per creation, including the network and progress strings declared higher
        // in the class hierarchy.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dialog_err_title_network = resources_.getString(R.string.dialog_err_title_network);
        dialog_err_msg_network = resources_.getString(R.string.dialog_err_msg_network);
        dialog_err_title_server_connect = resources_.getString(R.string.dialog_err_title_server_connect);
        dialog_err_msg_server_connect = resources_.getString(R.string.dialog_err_msg_server_connect);
        dialog_doing = resources_.getString(R.string.dialog_doing);
        dialog_err_title_input_format = resources_.getString(R.string.dialog_err_title_input_format);
        dialog_err_msg_input_format = resources_.getString(R.string.dialog_err_msg_input_format);
        dialog_title_set_profile = resources_.getString(R.string.dialog_title_set_profile);
        dialog_msg_set_profile = resources_.getString(R.string.dialog_msg_set_profile);
        dialog_err_title_kana = resources_.getString(R.string.dialog_err_title_kana);
        dialog_err_msg_kana = resources_.getString(R.string.dialog_err_msg_kana);
        my_page_profile_title = resources_.getString(R.string.my_page_profile_title);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, and through it calledAfterViews, each time a view is created.
        // The profile is therefore fetched again after every view recreation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyPageProfileFragment_.FragmentBuilder_ builder() {
        return new MyPageProfileFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves mProfileView null. A missing send button just leaves no click
        // handler.
        mProfileView = ((ProfileView) hasViews.internalFindViewById(R.id.mProfileView));
        View view_mBtnSend = hasViews.internalFindViewById(R.id.mBtnSend);
        if (view_mBtnSend!= null) {
            view_mBtnSend.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyPageProfileFragment_.this.mBtnSend();
                }

            }
            );
        }
        // Runs last so calledAfterViews sees all bound views.
        calledAfterViews();
    }

    @Override
    void showToast(final String message) {
        // Hands the call to UiThreadExecutor with no delay, so the base implementation runs on the
        // main thread whatever thread the caller is on.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageProfileFragment_.super.showToast(message);
            }

        }
        , 0L);
    }

    @Override
    void showToast(final int resourceId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageProfileFragment_.super.showToast(resourceId);
            }

        }
        , 0L);
    }

    @Override
    public void dismissProgressDialog() {
        // The parent's API success callbacks call this directly, so routing it to the main thread
        // keeps the dialog change off any other thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageProfileFragment_.super.dismissProgressDialog();
            }

        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MyPageProfileFragment_.FragmentBuilder_, MyPageProfileFragment>
    {


        @Override
        public MyPageProfileFragment build() {
            // Arguments set through the inherited FragmentBuilder methods become the new
            // fragment's arguments.
            MyPageProfileFragment_ fragment_ = new MyPageProfileFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
