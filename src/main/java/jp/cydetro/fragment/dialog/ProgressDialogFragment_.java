package jp.cydetro.fragment.dialog;

import android.os.Bundle;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Subclass of ProgressDialogFragment that reads the message back from the arguments. Create it
 * through builder().
 */
public final class ProgressDialogFragment_ extends ProgressDialogFragment {

    /**
     * Argument key shared by the builder setter and injectFragmentArguments_.
     */
    public final static String MESSAGE_ARG = "message";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are injected before super.onCreate, so onCreateDialog sees them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    public static ProgressDialogFragment_.FragmentBuilder_ builder() {
        return new ProgressDialogFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        // Read again on every onCreate, including after recreation, because the arguments are
        // kept.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(MESSAGE_ARG)) {
                // A missing key leaves the message null.
                message = args_.getString(MESSAGE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ProgressDialogFragment_.FragmentBuilder_, ProgressDialogFragment>
    {

        @Override
        public ProgressDialogFragment build() {
            ProgressDialogFragment_ fragment_ = new ProgressDialogFragment_();
            // The builder's Bundle becomes the arguments; it must be set before the fragment is
            // added.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ProgressDialogFragment_.FragmentBuilder_ message(String message) {
            // A null message is still stored under the key, and the field becomes null.
            args.putString(MESSAGE_ARG, message);
            return this;
        }

    }

}
