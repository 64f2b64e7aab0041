package jp.cydetro.fragment.dialog;

import android.os.Bundle;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Subclass of AlertDialogFragment that reads title and message back from the arguments. Create
 * it through builder().
 */
public final class AlertDialogFragment_ extends AlertDialogFragment {

    /**
     * Argument keys shared by the builder setters and injectFragmentArguments_.
     */
    public final static String TITLE_ARG = "title";
    /**
     * The key strings match the field names in AlertDialogFragment.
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

    public static AlertDialogFragment_.FragmentBuilder_ builder() {
        return new AlertDialogFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        // The arguments survive recreation, so the fields are read again from them on every
        // onCreate.
        Bundle args_ = getArguments();
        // A missing key leaves the field as it is (null).
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                // A key stored with a null value is still present, so the field becomes null.
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(MESSAGE_ARG)) {
                message = args_.getString(MESSAGE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AlertDialogFragment_.FragmentBuilder_, AlertDialogFragment>
    {

        @Override
        public AlertDialogFragment build() {
            AlertDialogFragment_ fragment_ = new AlertDialogFragment_();
            // The builder's Bundle becomes the arguments; set before the fragment is added.
            fragment_.setArguments(args);
            return fragment_;
        }

        public AlertDialogFragment_.FragmentBuilder_ title(String title) {
            // Passing null stores the key with a null value, and the dialog then shows no title.
            args.putString(TITLE_ARG, title);
            return this;
        }

        public AlertDialogFragment_.FragmentBuilder_ message(String message) {
            args.putString(MESSAGE_ARG, message);
            return this;
        }

    }

}
