/*
 * Lets the user pick a country dial code and type a number, then shares a wa.me link to it through
 * the system share chooser. onCreateDialog builds the country spinner and restores the last typed
 * number and country from the activity's private preferences. onResume then takes over the
 * positive button so that shareNumber can reject empty input and keep the dialog open. shareNumber
 * stores the input and the chosen country before building the link, so the next opening shows the
 * same values. The adapter and views are fields set in onCreateDialog, and the load and share
 * methods need them set first.
 */
package conversation.whatsapp_messages_directly.with_unknown_number.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import conversation.whatsapp_messages_directly.with_unknown_number.AppHelper;
import conversation.whatsapp_messages_directly.with_unknown_number.R;
import conversation.whatsapp_messages_directly.with_unknown_number.adapters.CountryCodeAdapter;

public class SharePhoneDialog extends AppCompatDialogFragment {
    private EditText phoneField = null;
    private Spinner countrySpinner = null;
    private CountryCodeAdapter countryAdapter = null;
    private int shareRes = R.string.share;
    private int cancelRes = R.string.cancel;

    /**
     * Preferences from getActivity().getPreferences belong to the hosting activity. The write is
     * skipped while the fragment is detached, and apply() commits asynchronously.
     */
    private void savePhone(String input){
        if (getActivity() != null) {
            SharedPreferences.Editor sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
            sharedPref.putString("phoneInput", input);
            sharedPref.apply();
        }
    }

    private void saveCountry(int ctry){
        if (getActivity() != null) {
            SharedPreferences.Editor sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
            sharedPref.putInt("countryInput", ctry);
            sharedPref.apply();
        }
    }

    private int loadCountry(){
        // This is computed before the null check, so countryAdapter must already exist. The device
        // country's index is the default when nothing has been saved yet.
        int defVal = countryAdapter.indexOfCountry(AppHelper.getCountryCode(getActivity()));
        if (getActivity() != null) {
            SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);
            // A stored spinner position is returned as it is, with no range check.
            return pref.getInt("countryInput", defVal);
        }
        return defVal;
    }

    private String loadPhone(){
        if (getActivity() != null) {
            SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);
            // Returns an empty string when nothing is saved, and onCreateDialog then leaves the
            // field blank.
            return pref.getString("phoneInput", "");
        }
        return "";
    }

    public static SharePhoneDialog newInstance(){
        return new SharePhoneDialog();
    }

    private boolean shareNumber(){
        phoneField.setError(null);
        String phone = phoneField.getText().toString();
        // Saved before validation, so clearing the field and tapping share also clears the stored
        // number.
        savePhone(phone);
        if (TextUtils.isEmpty(phone)){
            phoneField.setError(getString(R.string.error));
            return false;
        }
        // Example: input "(12) 3456-7890" with dial code "+44" gives the digits "1234567890". The
        // dial code keeps only digits and "+" and then drops the "+", so the link path is
        // "441234567890".
        phone = phone.replaceAll("[^0-9]+", "");
        // The country is stored only after the input has passed the empty check.
        saveCountry(countrySpinner.getSelectedItemPosition());
        phone = countryAdapter.dialCodeAt(countrySpinner.getSelectedItemPosition()).replaceAll("[^0-9+]+","").replace("+","") + phone;
        // getActivity() is dereferenced here, so this must run while the fragment is attached.
        AppHelper.logEvent("Shared_A_Phone_Link", getActivity().getApplication());
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        String shareBody = "https://wa.me/" + phone ;
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The chooser lets the user pick the receiving app; its title comes from
        // R.string.share_number.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_number)));
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getDialog() is only set after onCreateDialog. A failed cast or button lookup is
        // swallowed, which leaves the builder's handlers active.
        final AlertDialog d = (AlertDialog) getDialog();
        try {
            d.setCancelable(false);
            // Handle the positive button directly so the dialog stays open on invalid input
            d.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareNumber()) {
                        dismiss();
                    }
                }
            });
        }catch (Exception e){
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle onSavedInstance){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_share_phone, null);
        countrySpinner = v.findViewById(R.id.countrySpinner);
        // The adapter must exist before loadCountry, which looks up its default index through it.
        countryAdapter = new CountryCodeAdapter(getActivity(), R.layout.spinner_country_item);
        countrySpinner.setAdapter(countryAdapter);

        phoneField = v.findViewById(R.id.input);
        String number = loadPhone();
        if (!number.isEmpty()) {
            phoneField.setText(number);
        }

        int ccIndex = loadCountry();
        // Restores the saved or default country once the adapter is attached.
        countrySpinner.setSelection(ccIndex);

        try {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(v);
            builder.setPositiveButton(shareRes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    shareNumber();
                }
            });
            builder.setNegativeButton(cancelRes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        }catch (Exception e){
            // The fallback dialog omits the inflated view, although shareNumber still reads the
            // fields taken from it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage("Share a direct link to your phone number.");
            builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    shareNumber();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

}
