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

import androidx.appcompat.app.c;
import androidx.appcompat.app.i;

import conversation.whatsapp_messages_directly.with_unknown_number.AppHelper;
import conversation.whatsapp_messages_directly.with_unknown_number.R;
import conversation.whatsapp_messages_directly.with_unknown_number.adapters.CountryCodeAdapter;

public class SharePhoneDialog extends i {
    private EditText phoneField = null;
    private Spinner countrySpinner = null;
    private CountryCodeAdapter countryAdapter = null;
    private int shareRes = R.string.share;
    private int cancelRes = R.string.cancel;

    private void savePhone(String input){
        if (g() != null) {
            SharedPreferences.Editor sharedPref = g().getPreferences(Context.MODE_PRIVATE).edit();
            sharedPref.putString("phoneInput", input);
            sharedPref.apply();
        }
    }

    private void saveCountry(int ctry){
        if (g() != null) {
            SharedPreferences.Editor sharedPref = g().getPreferences(Context.MODE_PRIVATE).edit();
            sharedPref.putInt("countryInput", ctry);
            sharedPref.apply();
        }
    }

    private int loadCountry(){
        int defVal = countryAdapter.indexOfCountry(AppHelper.getCountryCode(g()));
        if (g() != null) {
            SharedPreferences pref = g().getPreferences(Context.MODE_PRIVATE);
            return pref.getInt("countryInput", defVal);
        }
        return defVal;
    }

    private String loadPhone(){
        if (g() != null) {
            SharedPreferences pref = g().getPreferences(Context.MODE_PRIVATE);
            return pref.getString("phoneInput", "");
        }
        return "";
    }

    public static SharePhoneDialog newInstance(){
        SharePhoneDialog dlg = new SharePhoneDialog();
        return dlg;
    }

    private boolean shareNumber(){
        phoneField.setError(null);
        String phone = phoneField.getText().toString();
        savePhone(phone);
        if (TextUtils.isEmpty(phone)){
            phoneField.setError(a(R.string.error));
            return false;
        }
        phone = phone.replaceAll("[^0-9]+", "");
        saveCountry(countrySpinner.getSelectedItemPosition());
        phone = countryAdapter.dialCodeAt(countrySpinner.getSelectedItemPosition()).replaceAll("[^0-9+]+","").replace("+","") + phone;
        AppHelper.logAnalyticsEvent("Shared_A_Phone_Link", g().getApplication());
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        String shareBody = "https://wa.me/" + phone ;
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        a(Intent.createChooser(shareIntent, a(R.string.share_number)));
        return true;
    }

    @Override
    public void U() {
        super.U();
        final androidx.appcompat.app.c d = (androidx.appcompat.app.c)n0();
        try {
            d.setCancelable(false);
            // Handle the positive button directly so the dialog stays open on invalid input
            d.b(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareNumber()) {
                        m0();
                    }
                }
            });
        }catch (Exception e){
        }
    }

    @Override
    public Dialog n(Bundle onSavedInstance){
        LayoutInflater inflater = g().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_share_phone, null);
        countrySpinner = (Spinner) v.findViewById(R.id.countrySpinner);
        countryAdapter = new CountryCodeAdapter(g(), R.layout.spinner_country_item);
        countrySpinner.setAdapter(countryAdapter);

        phoneField = (EditText)  v.findViewById(R.id.input);
        String number = loadPhone();
        if (!number.isEmpty()) {
            phoneField.setText(number);
        }

        int ccIndex = loadCountry();
        countrySpinner.setSelection(ccIndex);

        try {
            // Use the Builder class for convenient dialog construction
            c.a_2 builder = new c.a_2(g());
            builder.b(v);
            builder.b(shareRes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    shareNumber();
                }
            });
            builder.a(cancelRes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    m0();
                }
            });

            // Create the AlertDialog object and return it
            return builder.a();
        }catch (Exception e){
            c.a_2 builder = new c.a_2(g());

            builder.a("Share a direct link to your phone number.");
            builder.b("Share", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    shareNumber();
                }
            });
            builder.a("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    m0();
                }
            });

            // Create the AlertDialog object and return it
            return builder.a();
        }
    }

}
