/*
 * Extends ExchangeFragment to bind it to its layout and string resources. onCreate loads the
 * strings into inherited fields and registers this instance for view events. onViewCreated then
 * triggers onViewChanged, which binds the widgets, attaches click handlers and finally runs
 * calledAfterViews. Widget lookups read the content view stored by onCreateView, so they only
 * succeed until onDestroyView clears it and every widget reference. showToast and
 * dismissProgressDialog are rerouted through the UI thread, and FragmentBuilder_ creates instances
 * that carry arguments.
 */
package jp.cydetro.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.cydetro.R;
import jp.cydetro.view.ProfileView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExchangeFragment_ extends ExchangeFragment
	implements HasViews, OnViewChangedListener
{

	/**
	 * Per-instance notifier; only listeners registered while it is swapped in during onCreate
	 * receive the notifyViewChanged call made from onViewCreated.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Root view from onCreateView; it is null before that call and after onDestroyView, and every
	 * widget lookup then returns null.
	 */
	private View contentView_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// registerOnViewChangedListener attaches to whichever notifier is current, so this
		// instance's notifier is installed around init_ and the previous one restored afterwards,
		// keeping the registration out of any other instance's notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// init_ runs before super.onCreate, so the string fields are already set when the
		// superclass's onCreate runs.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// Returns null when no view exists yet or it has been destroyed; onViewChanged null-checks
		// each result before attaching handlers.
		return (contentView_ == null)?null:((T) contentView_.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		// A view supplied by the superclass takes precedence; the fragment_exchange layout is
		// inflated only when it returns null.
		if (contentView_ == null) {
			// attachToRoot is false because the fragment framework adds the returned view to the
			// container itself.
			contentView_ = inflater.inflate(jp.cydetro.R.layout.fragment_exchange, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		// Widget fields are cleared after the view is destroyed so the fragment holds no destroyed
		// widgets; onViewChanged rebinds them on the next onViewCreated.
		super.onDestroyView();
		contentView_ = null;
		mTextGift = null;
		mTextPrice = null;
		mTextNumber = null;
		mTextCurrentPoint = null;
		mProfileView = null;
		mBtnExchange = null;
	}

	private void init_(Bundle savedInstanceState) {
		// Needs getActivity() to be non-null, which holds by the time onCreate runs.
		Resources resources_ = getActivity().getResources();
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Strings for fields inherited from the superclasses are loaded along with this screen's
		// own; each resource name matches its field name.
		dialog_err_title_network = resources_.getString(jp.cydetro.R.string.dialog_err_title_network);
		dialog_err_msg_network = resources_.getString(jp.cydetro.R.string.dialog_err_msg_network);
		dialog_err_title_server_connect = resources_.getString(jp.cydetro.R.string.dialog_err_title_server_connect);
		dialog_err_msg_server_connect = resources_.getString(jp.cydetro.R.string.dialog_err_msg_server_connect);
		dialog_doing = resources_.getString(jp.cydetro.R.string.dialog_doing);
		exchange_title = resources_.getString(jp.cydetro.R.string.exchange_title);
		exchange_select_gift = resources_.getString(jp.cydetro.R.string.exchange_select_gift);
		exchange_select_price = resources_.getString(jp.cydetro.R.string.exchange_select_price);
		exchange_select_number = resources_.getString(jp.cydetro.R.string.exchange_select_number);
		dialog_err_title_required = resources_.getString(jp.cydetro.R.string.dialog_err_title_required);
		dialog_err_msg_required = resources_.getString(jp.cydetro.R.string.dialog_err_msg_required);
		dialog_err_title_input_format = resources_.getString(jp.cydetro.R.string.dialog_err_title_input_format);
		dialog_err_msg_input_format = resources_.getString(jp.cydetro.R.string.dialog_err_msg_input_format);
		dialog_title_exchange = resources_.getString(jp.cydetro.R.string.dialog_title_exchange);
		dialog_msg_exchange = resources_.getString(jp.cydetro.R.string.dialog_msg_exchange);
		dialog_err_title_kana = resources_.getString(jp.cydetro.R.string.dialog_err_title_kana);
		dialog_err_msg_kana = resources_.getString(jp.cydetro.R.string.dialog_err_msg_kana);
		exchange_point = resources_.getString(jp.cydetro.R.string.exchange_point);
		// exchange_numbers is read as a whole string array rather than a single string.
		exchange_numbers = resources_.getStringArray(jp.cydetro.R.array.exchange_numbers);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reaches onViewChanged on this instance through the notifier registered in init_, after
		// the superclass has handled the new view.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	/**
	 * Entry point for creating the fragment; build() returns this subclass, so the wiring above is
	 * in place.
	 */
	public static ExchangeFragment_.FragmentBuilder_ builder() {
		return new ExchangeFragment_.FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A missing id yields null here, and the null checks below then leave that widget without
		// a click handler.
		mTextGift = ((TextView) hasViews.internalFindViewById(jp.cydetro.R.id.mTextGift));
		mTextPrice = ((TextView) hasViews.internalFindViewById(jp.cydetro.R.id.mTextPrice));
		mTextNumber = ((TextView) hasViews.internalFindViewById(jp.cydetro.R.id.mTextNumber));
		mTextCurrentPoint = ((TextView) hasViews.internalFindViewById(jp.cydetro.R.id.mTextCurrentPoint));
		mProfileView = ((ProfileView) hasViews.internalFindViewById(jp.cydetro.R.id.mProfileView));
		mBtnExchange = ((Button) hasViews.internalFindViewById(jp.cydetro.R.id.mBtnExchange));
		// mBtnHistory has no field, so it is kept only locally while its click handler is
		// attached.
		View view_mBtnHistory = hasViews.internalFindViewById(jp.cydetro.R.id.mBtnHistory);
		if (mTextGift!= null) {
			mTextGift.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					mTextGift();
				}

			}
			);
		}
		if (mTextPrice!= null) {
			mTextPrice.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					mTextPrice();
				}

			}
			);
		}
		if (mTextNumber!= null) {
			mTextNumber.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					mTextNumber();
				}

			}
			);
		}
		if (mBtnExchange!= null) {
			mBtnExchange.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					mBtnExchange();
				}

			}
			);
		}
		if (view_mBtnHistory!= null) {
			view_mBtnHistory.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {
					mBtnHistory();
				}

			}
			);
		}
		// Runs last, after every field and handler is bound, so calledAfterViews can use them.
		calledAfterViews();
	}

	@Override
	void showToast(final String message) {
		// Queues the superclass toast on the UI thread with zero delay and an empty task id, so
		// callers on other threads can use it.
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				ExchangeFragment_.super.showToast(message);
			}

		}, 0);
	}

	@Override
	void showToast(final int resId) {
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				ExchangeFragment_.super.showToast(resId);
			}

		}, 0);
	}

	@Override
	public void dismissProgressDialog() {
		// Same UI-thread routing as showToast, applied to dismissing the progress dialog.
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				ExchangeFragment_.super.dismissProgressDialog();
			}

		}, 0);
	}

	public static class FragmentBuilder_
		extends FragmentBuilder<ExchangeFragment_.FragmentBuilder_, ExchangeFragment>
	{

		public ExchangeFragment build() {
			// Creates the wired subclass, attaches the arguments collected by the builder and
			// returns it typed as ExchangeFragment.
			ExchangeFragment_ fragment_ = new ExchangeFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
