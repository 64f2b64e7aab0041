/*
 * Carries an InputListDialogFragment's title, string array and item list in the argument Bundle,
 * and restores them into the superclass fields in onCreate, before onCreateDialog reads them. The
 * static builder() starts a chain of setters, each storing its value under its key constant, and
 * build() attaches the Bundle to a new instance. Both list and listItems may be set; the
 * superclass then shows listItems.
 */
package jp.cydetro.fragment.dialog;

import android.os.Bundle;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Subclass of InputListDialogFragment that reads title, list and listItems back from the
 * arguments. Create it through builder().
 */
public final class InputListDialogFragment_ extends InputListDialogFragment {

    /**
     * Argument keys shared by the builder setters and injectFragmentArguments_.
     */
    public final static String TITLE_ARG = "title";
    public final static String LIST_ARG = "list";
    public final static String LIST_ITEMS_ARG = "listItems";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are injected before super.onCreate, so onCreateDialog sees them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    public static InputListDialogFragment_.FragmentBuilder_ builder() {
        return new InputListDialogFragment_.FragmentBuilder_();
    }

    /**
     * The suppression covers Bundle.getSerializable(String), which newer Android versions mark as
     * deprecated.
     */
    @SuppressWarnings("deprecation")
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(LIST_ARG)) {
                list = args_.getStringArray(LIST_ARG);
            }
            if (args_.containsKey(LIST_ITEMS_ARG)) {
                // The cast matches the builder, whose listItems(...) stores only an AllDialogItem
                // under this key; a null stored there is read back as null.
                listItems = ((InputListDialogFragment.AllDialogItem) args_.getSerializable(LIST_ITEMS_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<InputListDialogFragment_.FragmentBuilder_, InputListDialogFragment>
    {

        @Override
        public InputListDialogFragment build() {
            InputListDialogFragment_ fragment_ = new InputListDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public InputListDialogFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public InputListDialogFragment_.FragmentBuilder_ list(String[] list) {
            args.putStringArray(LIST_ARG, list);
            return this;
        }

        public InputListDialogFragment_.FragmentBuilder_ listItems(InputListDialogFragment.AllDialogItem listItems) {
            // The wrapper is stored as a Serializable, so AllDialogItem and every DialogItem in it
            // must stay Serializable for the arguments to be saved with the fragment's state.
            args.putSerializable(LIST_ITEMS_ARG, listItems);
            return this;
        }

    }

}
