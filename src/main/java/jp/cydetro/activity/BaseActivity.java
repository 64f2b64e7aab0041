/*
 * Swaps fragments in and out of the R.id.container view, so any subclass layout needs a view with
 * that id. The public methods differ in whether they replace, hide or remove the current fragment,
 * whether they record a back-stack entry, and whether they first pop the top entry. The
 * one-argument forms pass a null tag. Each call commits one transaction on the support fragment
 * manager. Tags given here are what later hide and remove calls use to look fragments up.
 */
package jp.cydetro.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import jp.cydetro.R;

public abstract class BaseActivity extends AppCompatActivity {

    public void replace(Fragment fragment) {
        replace(fragment, null);
    }

    public void replace(Fragment fragment, String tag) {
        replaceTransaction(fragment, tag);
    }

    public void replaceAddToBackStack(Fragment fragment) {
        replaceAddToBackStack(fragment, null);
    }

    public void replaceAddToBackStack(Fragment fragment, String tag) {
        replaceAndAddToBackStackTransaction(fragment, tag);
    }

    public void backReplaceAddToBackStack(Fragment fragment) {
        backReplaceAddToBackStack(fragment, null);
    }

    /**
     * If the stack has entries, the top one is popped and replaced by a new entry, so the depth
     * stays the same. If it is empty, a plain replace is used, so back has nothing to undo.
     */
    public void backReplaceAddToBackStack(Fragment fragment, String tag){
        if(getSupportFragmentManager().getBackStackEntryCount() > 0){
            getSupportFragmentManager().popBackStack();
            replaceAndAddToBackStackTransaction(fragment, tag);
        }else{
            replaceTransaction(fragment, tag);
        }
    }

    public void hideAddAndBackStack(Fragment fragment, String hideTag) {
        hideAddAndBackStack(fragment, null, hideTag);
    }

    public void hideAddAndBackStack(Fragment fragment, String tag, String hideTag){
        hideAddAndAddToBackStackTransaction(fragment, tag, hideTag);
    }

    public void removeAddAndBackStack(Fragment fragment, String removeTag) {
        removeAddAndBackStack(fragment, null, removeTag);
    }

    public void removeAddAndBackStack(Fragment fragment, String tag, String removeTag) {
        removeAddAndAddToBackStackTransaction(fragment, tag, removeTag);
    }

    public void backRemoveAddAndBackStack(Fragment fragment, String removeTag) {
        backRemoveAddAndBackStack(fragment, null, removeTag);
    }

    public void backRemoveAddAndBackStack(Fragment fragment, String tag, String removeTag) {
        // The pop is queued ahead of the transaction committed next, so it runs first. Unlike
        // backReplaceAddToBackStack, it runs even when the stack is empty.
        getSupportFragmentManager().popBackStack();
        removeAddAndBackStack(fragment, tag, removeTag);
    }

    private void replaceTransaction(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, tag);
        transaction.commit();
    }

    private void replaceAndAddToBackStackTransaction(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, tag);
        // A null entry name is enough: back undoes the whole transaction and restores what the
        // replace removed.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void hideAddAndAddToBackStackTransaction(Fragment fragment, String addTag, String hideTag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The hidden fragment keeps its state and view, and is shown again when back reverses this
        // transaction.
        transaction.hide(getSupportFragmentManager().findFragmentByTag(hideTag));
        transaction.add(R.id.container, fragment, addTag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void removeAddAndAddToBackStackTransaction(Fragment fragment, String addTag, String removeTag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(getSupportFragmentManager().findFragmentByTag(removeTag));
        transaction.add(R.id.container, fragment, addTag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

}
