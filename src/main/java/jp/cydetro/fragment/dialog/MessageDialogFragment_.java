package jp.cydetro.fragment.dialog;

import android.os.Bundle;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Subclass of MessageDialogFragment that reads title and message back from the arguments. Create
 * it through builder().
 */
public final class MessageDialogFragment_ extends MessageDialogFragment {

    /**
     * Argument keys shared by the builder setters and injectFragmentArguments_.
     */
    public final static String TITLE_ARG = "title";
    /**
     * The key strings match the field names that MessageDialogFragment inherits.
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

    public static MessageDialogFragment_.FragmentBuilder_ builder() {
        return new MessageDialogFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        // Read again on every onCreate, including after recreation, because the arguments are
        // kept.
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
        extends FragmentBuilder<MessageDialogFragment_.FragmentBuilder_, MessageDialogFragment>
    {

        @Override
        public MessageDialogFragment build() {
            MessageDialogFragment_ fragment_ = new MessageDialogFragment_();
            // The builder's Bundle becomes the arguments; it must be set before the fragment is
            // added.
            fragment_.setArguments(args);
            return fragment_;
        }

        public MessageDialogFragment_.FragmentBuilder_ title(String title) {
            // A null title is still stored under the key.
            args.putString(TITLE_ARG, title);
            return this;
        }

        public MessageDialogFragment_.FragmentBuilder_ message(String message) {
            args.putString(MESSAGE_ARG, message);
            return this;
        }

    }

}
