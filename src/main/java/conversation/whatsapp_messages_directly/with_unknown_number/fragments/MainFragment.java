/*
 * The main screen takes a number and a country from a spinner, records the result as recent and
 * opens a wa.me link in an app the user picks from a chooser. onCreateView wires up the views,
 * preselects the device's country and attaches the button handler. onAttach picks up the host as
 * an ActionListener when it implements one, and that listener is told "open" before the link is
 * launched. When the fragment becomes visible, the screen name is reported to analytics.
 */
package conversation.whatsapp_messages_directly.with_unknown_number.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import conversation.whatsapp_messages_directly.with_unknown_number.AnalyticsApplication;
import conversation.whatsapp_messages_directly.with_unknown_number.AppHelper;
import conversation.whatsapp_messages_directly.with_unknown_number.R;
import conversation.whatsapp_messages_directly.with_unknown_number.adapters.CountryCodeAdapter;

/**
 * Main screen.
 */
public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener{
    private EditText input;
    private TextView inputMessage;
    private Button openButton;
    private Spinner countrySpinner;
    private CountryCodeAdapter countryAdapter;
    private ActionListener listener;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.fragment_main, container, false);

        openButton = root.findViewById(R.id.button);
        input = root.findViewById(R.id.input);
        inputMessage = root.findViewById(R.id.input_msg);
        countrySpinner = root.findViewById(R.id.countrySpinner);
        countryAdapter = new CountryCodeAdapter(inflater.getContext(), R.layout.spinner_country_item);
        countrySpinner.setAdapter(countryAdapter);
        // AppHelper supplies the device country, and its index in the adapter becomes the initial
        // selection.
        int defIndex = countryAdapter.indexOfCountry(AppHelper.getCountryCode(inflater.getContext()));
        countrySpinner.setSelection(defIndex);
        countrySpinner.setOnItemSelectedListener(this);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               input.setError(null);
               String number = input.getText().toString();
                // Only fully empty input is rejected. Text containing no digits passes and later
                // leaves just the dial code.
                if (TextUtils.isEmpty(number)){
                    input.setError(getString(R.string.error));
                    return;
                }
                // The host hears "open" with no payload, before the number is rewritten.
                if (listener != null)
                    listener.onAction("open", null);

                number = number.replaceAll("[^0-9]+", "");
                // Unlike the share dialog, this keeps the "+", so e.g. "555 0100" with "+1"
                // becomes "+15550100" and is stored in recents in that form.
                number = countryAdapter.dialCodeAt(countrySpinner.getSelectedItemPosition()).replaceAll("[^0-9+]+","") + number;
                AppHelper.addRecent(number, getContext());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The "+" is removed only for the link, giving the path "15550100".
                intent.setData(Uri.parse("https://wa.me/" + number.replace("+","")));
                startActivity(Intent.createChooser(intent, getString(R.string.open)));
            }
        });

        // Uniform auto-sizing shrinks the prompt text to fit its view.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(inputMessage, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement ActionListener fails this cast. listener is then
            // null, and the open button still works without notifying anyone.
            listener = (ActionListener)context;
        }catch (Exception e){
            listener = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Reports this screen to the application's analytics only while the fragment is
            // attached to an activity.
            if (getActivity() != null) {
                ((AnalyticsApplication) getActivity().getApplication()).getAnalytics().setCurrentScreen(getActivity(), "MainFragment", null);
            }
        }
    }
}
