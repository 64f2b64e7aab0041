/*
 * Extends MemberSmsFragment to bind it to the fragment_member_sms layout and its string resources.
 * onCreate loads the strings and registers this instance under its own notifier. onViewCreated
 * then fires onViewChanged, which binds mEditPhone, hooks the send button to mBtnSend and finally
 * calls calledAfterViews. The content view kept from onCreateView serves all lookups until
 * onDestroyView clears it along with mEditPhone. showToast and dismissProgressDialog run on the UI
 * thread, and FragmentBuilder_ creates instances with arguments.
 */
package jp.cydetro.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import jp.cydetro.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MemberSmsFragment_ extends MemberSmsFragment
	implements HasViews, OnViewChangedListener
{

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Installs this instance's notifier only while init_ registers the listener, then puts the
		// previous one back.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Lookups return null whenever the content view is absent, before creation or after
		// destruction.
		return (contentView_ == null)?null:((T) contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		// The fragment_member_sms layout is inflated only if the superclass returned no view; the
		// framework, not this call, attaches it to the container.
		if (contentView_ == null) {
			contentView_ = inflater.inflate(jp.cydetro.R.layout.fragment_member_sms, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
		// mEditPhone is cleared with the view and bound again by onViewChanged.
		mEditPhone = null;
	}

	private void init_(Bundle savedInstanceState) {
		// getActivity() must be set here, which holds once onCreate runs.
		Resources resources_ = getActivity().getResources();
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		dialog_err_title_network = resources_.getString(jp.cydetro.R.string.dialog_err_title_network);
		dialog_err_msg_network = resources_.getString(jp.cydetro.R.string.dialog_err_msg_network);
		dialog_err_title_server_connect = resources_.getString(jp.cydetro.R.string.dialog_err_title_server_connect);
		dialog_err_msg_server_connect = resources_.getString(jp.cydetro.R.string.dialog_err_msg_server_connect);
		dialog_doing = resources_.getString(jp.cydetro.R.string.dialog_doing);
		member_sms_title = resources_.getString(jp.cydetro.R.string.member_sms_title);
		dialog_err_title_required = resources_.getString(jp.cydetro.R.string.dialog_err_title_required);
		dialog_err_msg_required = resources_.getString(jp.cydetro.R.string.dialog_err_msg_required);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static MemberSmsFragment_.FragmentBuilder_ builder() {
		return new MemberSmsFragment_.FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		mEditPhone = ((EditText) hasViews.internalFindViewById(jp.cydetro.R.id.mEditPhone));
		// A missing send button leaves mBtnSend unreachable, since no handler is attached to a
		// null view.
		View view_mBtnSend = hasViews.internalFindViewById(jp.cydetro.R.id.mBtnSend);
		if (view_mBtnSend!= null) {
			view_mBtnSend.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					mBtnSend();
				}

			}
			);
		}
		// Called only after mEditPhone is assigned, since calledAfterViews sets its focus listener
		// and focus.
		calledAfterViews();
	}

	@Override
	void showToast(final String message) {
		// Posts the superclass toast to the UI thread with zero delay.
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				MemberSmsFragment_.super.showToast(message);
			}

		}, 0);
	}

	@Override
	void showToast(final int resId) {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				MemberSmsFragment_.super.showToast(resId);
			}

		}, 0);
	}

	@Override
	public void dismissProgressDialog() {
		// Posted to the UI thread so the call from the API success callback touches the dialog
		// there.
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				MemberSmsFragment_.super.dismissProgressDialog();
			}

		}, 0);
	}

	public static class FragmentBuilder_
		extends FragmentBuilder<MemberSmsFragment_.FragmentBuilder_, MemberSmsFragment>
	{

		public MemberSmsFragment build() {
			// Returns the wired subclass carrying the builder's arguments.
			MemberSmsFragment_ fragment_ = new MemberSmsFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
