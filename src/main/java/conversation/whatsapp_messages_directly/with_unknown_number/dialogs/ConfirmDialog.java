/*
 * Shows a yes/no AlertDialog whose message and button labels come from string resource ids, and
 * passes the chosen button to a Listener. newInstance stores the labels and listener in fields
 * before the fragment is shown, and onCreateDialog reads those fields when it builds the dialog.
 * If building with the resources throws, a second builder with literal texts takes over. Taps are
 * forwarded only while a listener is set.
 */
package conversation.whatsapp_messages_directly.with_unknown_number.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import conversation.whatsapp_messages_directly.with_unknown_number.R;

public class ConfirmDialog extends AppCompatDialogFragment {
    /**
     * These defaults apply when setLabels is never called; the message then falls back to the app
     * name resource.
     */
    private int messageRes = R.string.app_name;
    private int positiveRes= R.string.yes;
    private int negativeRes= R.string.no;
    /**
     * May stay null; every click handler checks it before calling.
     */
    private Listener listener;

    /**
     * Labels and listener live only in plain fields, so they must be set here or through the
     * setters before onCreateDialog runs.
     */
    public static ConfirmDialog newInstance(int message, int positive, int negative, Listener listener){
        ConfirmDialog dlg = new ConfirmDialog();
        dlg.setLabels( message,  positive, negative);
        dlg.setListener(listener);
        return dlg;
    }

    public void setLabels(int message, int positive, int negative){
        messageRes = message;
        positiveRes = positive;
        negativeRes = negative;
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle onSavedInstance){
        try {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(messageRes);
            builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null)
                        listener.onPositive();
                }
            });
            builder.setNegativeButton(negativeRes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null)
                        listener.onNegative();
                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        }catch (Exception e){
            // Fallback path: the message literal is picked by comparing messageRes with
            // R.string.rate_us, so any other resource id gets the second text. The button labels
            // are literals as well.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(messageRes == R.string.rate_us ? "Quer deixar uma nota?" : "Ooops, sem WhatsApp, quer instalar?");
            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null)
                        listener.onPositive();
                }
            });
            builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null)
                        listener.onNegative();
                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Callbacks for the two buttons; neither receives the dialog or the button id.
     */
    public interface Listener{
        void onPositive();
        void onNegative();
    }
}
