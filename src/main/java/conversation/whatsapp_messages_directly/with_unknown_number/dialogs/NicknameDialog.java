/*
 * Edits and stores a nickname for one phone number. newInstance passes in the number, the current
 * nickname and a dismiss listener. onCreateDialog inflates the input layout and prefills it, and
 * onResume then replaces the positive button's click handling so that a tap saves through
 * AppHelper and closes the dialog. saveNickname reads the inputField captured in onCreateDialog,
 * so it only saves once that view exists. It also calls the dismiss listener itself after storing.
 */
package conversation.whatsapp_messages_directly.with_unknown_number.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import conversation.whatsapp_messages_directly.with_unknown_number.AppHelper;
import conversation.whatsapp_messages_directly.with_unknown_number.R;

public class NicknameDialog extends AppCompatDialogFragment {
    /**
     * phoneNumber is the key the nickname is saved under; nickname is used only to prefill the
     * input.
     */
    private String phoneNumber, nickname;
    private DialogInterface.OnDismissListener dismissListener;
    private int saveRes = R.string.save;
    private int cancelRes = R.string.cancel;
    /**
     * Set in onCreateDialog; while it is still null, saveNickname does nothing.
     */
    private EditText inputField = null;

    public static NicknameDialog newInstance(String phoneNumber, String nickname, DialogInterface.OnDismissListener dismissListener){
        NicknameDialog dlg = new NicknameDialog();
        dlg.nickname = nickname;
        dlg.phoneNumber = phoneNumber;
        dlg.setDismissListener( dismissListener);
        return dlg;
    }

    private void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private void saveNickname(){
        if (inputField != null) {
            // Surrounding spaces and guillemets are removed, e.g. "  «Work» " becomes "Work".
            String newNick = inputField.getText().toString().trim().replace("«","").replace("»","");
            // An empty result is still saved, as an empty string, instead of being rejected.
            if (TextUtils.isEmpty(newNick))
                newNick = "";
            AppHelper.saveNickname(phoneNumber, newNick, inputField.getContext());
            if (dismissListener != null){
                // The listener receives whatever getDialog() returns at this point, which may be
                // null.
                dismissListener.onDismiss(getDialog());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getDialog() is only set after onCreateDialog. Any cast or button lookup failure below is
        // swallowed, which leaves the builder's own handlers in place.
        final AlertDialog d = (AlertDialog) getDialog();
        try {
            // Back presses and outside taps cannot close the dialog; only its buttons can.
            d.setCancelable(false);

            d.setOnDismissListener(dismissListener);
            // Handle the positive button directly: save, then dismiss
            d.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveNickname();
                    dismiss();
                }
            });
        }catch (Exception e){
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle onSavedInstance){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_nickname, null);

        TextView txt = v.findViewById(R.id.input_msg);
        String msg;
        try {
            // Formats the phone number into the nickname_msg resource; if formatting fails, the
            // bare number is shown.
            msg = getString(R.string.nickname_msg, phoneNumber);
        } catch (Exception e) {
            msg = phoneNumber;
        }
        txt.setText(msg);

        inputField = v.findViewById(R.id.input);
        if (!TextUtils.isEmpty(nickname)) {
            inputField.setText(nickname);
        }

        try {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(v);

            builder.setPositiveButton(saveRes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    saveNickname();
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
            // The fallback dialog omits the inflated view, yet saveNickname still reads inputField
            // from it, so it saves the prefilled text.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage("Assign a nickname to this number");
            builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    saveNickname();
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
