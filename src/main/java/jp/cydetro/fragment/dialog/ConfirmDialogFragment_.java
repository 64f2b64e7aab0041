/*
 * Creates ConfirmDialogFragment_ instances whose title, message and outside-touch flag travel in
 * the fragment's argument Bundle, and copies them back into the superclass fields when the
 * fragment is created. The builder stores each value under a key constant, and onCreate calls
 * init_, which reads the same keys before the dialog is built. Because the values live in the
 * arguments rather than in fields alone, the FragmentManager keeps them when it recreates the
 * fragment.
 */
package jp.cydetro.fragment.dialog;

import android.os.Bundle;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Subclass of ConfirmDialogFragment that reads title, message and canceledOnTouchOutside back
 * from the arguments. Create it through builder().
 */
public final class ConfirmDialogFragment_ extends ConfirmDialogFragment {

    /**
     * Argument keys shared by the builder setters and injectFragmentArguments_.
     */
    public final static String TITLE_ARG = "title";
    public final static String MESSAGE_ARG = "message";
    public final static String CANCELED_ON_TOUCH_OUTSIDE_ARG = "canceledOnTouchOutside";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are injected before super.onCreate, so onCreateDialog sees them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    public static ConfirmDialogFragment_.FragmentBuilder_ builder() {
        return new ConfirmDialogFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing key keeps the field's default; canceledOnTouchOutside stays true.
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(MESSAGE_ARG)) {
                message = args_.getString(MESSAGE_ARG);
            }
            if (args_.containsKey(CANCELED_ON_TOUCH_OUTSIDE_ARG)) {
                // The value is read only when the key is present, so a builder that never called
                // canceledOnTouchOutside(...) cannot turn the true default into getBoolean's own
                // false.
                canceledOnTouchOutside = args_.getBoolean(CANCELED_ON_TOUCH_OUTSIDE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ConfirmDialogFragment_.FragmentBuilder_, ConfirmDialogFragment>
    {

        @Override
        public ConfirmDialogFragment build() {
            // The instance is returned as the base type ConfirmDialogFragment, so callers can set
            // the button listener without naming this subclass.
            ConfirmDialogFragment_ fragment_ = new ConfirmDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ConfirmDialogFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public ConfirmDialogFragment_.FragmentBuilder_ message(String message) {
            args.putString(MESSAGE_ARG, message);
            return this;
        }

        /**
         * With false, the flag reaches setCanceledOnTouchOutside(false) in onCreateDialog; if this
         * setter is never called, the key is absent and the dialog closes on an outside touch.
         */
        public ConfirmDialogFragment_.FragmentBuilder_ canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            args.putBoolean(CANCELED_ON_TOUCH_OUTSIDE_ARG, canceledOnTouchOutside);
            return this;
        }

    }

}
