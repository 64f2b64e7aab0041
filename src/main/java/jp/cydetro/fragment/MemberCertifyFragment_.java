/*
 * Extends MemberCertifyFragment to bind it to the fragment_member_certify layout and its string
 * resources. onCreate loads the strings and registers for view events under this instance's own
 * notifier. onViewCreated then triggers onViewChanged, which binds mEditPin, hooks the send button
 * to mBtnSend and runs calledAfterViews. Lookups go through the content view stored in
 * onCreateView, and onDestroyView clears it along with mEditPin. showToast and
 * dismissProgressDialog are posted to the UI thread, and FragmentBuilder_ creates instances with
 * arguments.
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

public final class MemberCertifyFragment_ extends MemberCertifyFragment
	implements HasViews, OnViewChangedListener
{

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in only while init_ registers this listener, then the previous
		// current notifier is restored.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Null before onCreateView and after onDestroyView, so lookups outside that span find
		// nothing.
		return (contentView_ == null)?null:((T) contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		// The layout is inflated only if the superclass supplied no view; attachToRoot is false
		// because the framework attaches the returned view.
		if (contentView_ == null) {
			contentView_ = inflater.inflate(jp.cydetro.R.layout.fragment_member_certify, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
		// mEditPin is rebound by onViewChanged on the next onViewCreated.
		mEditPin = null;
	}

	private void init_(Bundle savedInstanceState) {
		// Relies on getActivity() being set, which holds once onCreate runs.
		Resources resources_ = getActivity().getResources();
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Strings for inherited fields are loaded alongside this screen's own title and dialog
		// texts.
		dialog_err_title_network = resources_.getString(jp.cydetro.R.string.dialog_err_title_network);
		dialog_err_msg_network = resources_.getString(jp.cydetro.R.string.dialog_err_msg_network);
		dialog_err_title_server_connect = resources_.getString(jp.cydetro.R.string.dialog_err_title_server_connect);
		dialog_err_msg_server_connect = resources_.getString(jp.cydetro.R.string.dialog_err_msg_server_connect);
		dialog_doing = resources_.getString(jp.cydetro.R.string.dialog_doing);
		member_certify_title = resources_.getString(jp.cydetro.R.string.member_certify_title);
		dialog_err_title_required = resources_.getString(jp.cydetro.R.string.dialog_err_title_required);
		dialog_err_msg_required = resources_.getString(jp.cydetro.R.string.dialog_err_msg_required);
		dialog_title_member_certify = resources_.getString(jp.cydetro.R.string.dialog_title_member_certify);
		dialog_msg_member_certify = resources_.getString(jp.cydetro.R.string.dialog_msg_member_certify);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static MemberCertifyFragment_.FragmentBuilder_ builder() {
		return new MemberCertifyFragment_.FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		mEditPin = ((EditText) hasViews.internalFindViewById(jp.cydetro.R.id.mEditPin));
		// The send button has no field; if its id is missing, the null check leaves it without a
		// handler.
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
		// Runs after mEditPin is bound, because calledAfterViews sets a focus listener on it and
		// requests focus.
		calledAfterViews();
	}

	@Override
	void showToast(final String message) {
		// Runs the superclass toast on the UI thread with no delay.
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				MemberCertifyFragment_.super.showToast(message);
			}

		}, 0);
	}

	@Override
	void showToast(final int resId) {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				MemberCertifyFragment_.super.showToast(resId);
			}

		}, 0);
	}

	@Override
	public void dismissProgressDialog() {
		// Routed through the UI thread so calls such as the one in the API success callback reach
		// the dialog there.
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				MemberCertifyFragment_.super.dismissProgressDialog();
			}

		}, 0);
	}

	public static class FragmentBuilder_
		extends FragmentBuilder<MemberCertifyFragment_.FragmentBuilder_, MemberCertifyFragment>
	{

		public MemberCertifyFragment build() {
			// Returns the wired subclass with the builder's arguments attached.
			MemberCertifyFragment_ fragment_ = new MemberCertifyFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
