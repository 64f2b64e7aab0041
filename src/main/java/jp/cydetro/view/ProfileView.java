/*
 * Form of eight text fields for a user profile: name, kana, zipcode, prefecture, address,
 * building, phone and mail address. bind copies a Profile into the fields, and getProfile reads
 * them back into a new Profile, so the two make a round trip over the same fields. The zipcode
 * field reformats itself as the user types, and setEnabled switches the whole form on or off at
 * once. TypeItem maps each field to a string resource so callers can show its label.
 */
package jp.cydetro.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.cydetro.MyApplication;
import jp.cydetro.R;
import jp.cydetro.result.Profile;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.lang3.StringUtils;

@EViewGroup(R.layout.view_profile)
public class ProfileView extends LinearLayout {

    @ViewById
    EditText mEditName;
    @ViewById
    EditText mEditKana;
    @ViewById
    EditText mEditZipcode;
    @ViewById
    EditText mEditPrefecture;
    @ViewById
    EditText mEditAddress;
    @ViewById
    EditText mEditBuilding;
    @ViewById
    EditText mEditPhone;
    @ViewById
    EditText mEditMailAddress;

    public ProfileView(Context context) {
        this(context, null);
    }

    public ProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }


    private void initView(Context context, AttributeSet attrs, int defStyle) {

    }

    @AfterTextChange(R.id.mEditZipcode)
    void afterTextChangedOnZipcode(Editable editable, TextView textView) {
        // Inserts a hyphen after the third character once a fourth is typed, e.g. "1234" becomes
        // "123-4", so a backspace back to three characters leaves them as they are. The contains
        // check stops the insert from firing again when the edit retriggers this callback, and
        // also skips text that already has a hyphen anywhere.
        if (3 < editable.length() && !StringUtils.contains(editable, "-")) {
            editable.insert(3, "-");
        }
    }



    public void bind(Profile profile) {
        // A null profile leaves the fields as they were rather than clearing them.
        if(profile != null) {
            mEditName.setText(profile.name);
            mEditKana.setText(profile.kana);
            mEditZipcode.setText(profile.zipcode);
            mEditPrefecture.setText(profile.prefecture);
            mEditAddress.setText(profile.address);
            mEditBuilding.setText(profile.building);
            mEditPhone.setText(profile.phone);
            mEditMailAddress.setText(profile.mailaddress);
        }
    }

    public Profile getProfile() {
        // Returns a new Profile built from the current text on each call, so an empty field comes
        // back as an empty string.
        final Profile profile = new Profile();
        profile.name = mEditName.getText().toString();
        profile.kana = mEditKana.getText().toString();
        profile.zipcode = mEditZipcode.getText().toString();
        profile.prefecture = mEditPrefecture.getText().toString();
        profile.address = mEditAddress.getText().toString();
        profile.building = mEditBuilding.getText().toString();
        profile.phone= mEditPhone.getText().toString();
        profile.mailaddress = mEditMailAddress.getText().toString();
        return profile;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Calling super alone does not reach the child fields, so each field is switched
        // explicitly to lock or unlock editing of the whole form.
        super.setEnabled(enabled);
        mEditName.setEnabled(enabled);
        mEditKana.setEnabled(enabled);
        mEditZipcode.setEnabled(enabled);
        mEditPrefecture.setEnabled(enabled);
        mEditAddress.setEnabled(enabled);
        mEditBuilding.setEnabled(enabled);
        mEditPhone.setEnabled(enabled);
        mEditMailAddress.setEnabled(enabled);
    }

    public String getLabel(TypeItem type) {
        // Reads the label through the application-wide instance rather than this view's context,
        // so the view's own state plays no part in the result.
        final MyApplication app = MyApplication.getInstance();
        return app.getString(type.resId);
    }

    public enum TypeItem {
        name(R.string.profile_name),
        kana(R.string.profile_kana),
        zipcode(R.string.profile_zipcode),
        prefecture(R.string.profile_prefecture),
        address(R.string.profile_address),
        building(R.string.profile_building),
        phone(R.string.profile_phone),
        mailaddress(R.string.profile_mail_address);

        /**
         * Resource id of the field's label, set once per constant and read by getLabel.
         */
        private int resId;
        private TypeItem(int id) {
            resId = id;
        }
    }
}
