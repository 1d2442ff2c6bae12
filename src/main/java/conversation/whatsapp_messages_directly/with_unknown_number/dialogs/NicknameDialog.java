package conversation.whatsapp_messages_directly.with_unknown_number.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.c;
import androidx.appcompat.app.i;

import conversation.whatsapp_messages_directly.with_unknown_number.AppHelper;
import conversation.whatsapp_messages_directly.with_unknown_number.R;

public class NicknameDialog extends i {
    private String phoneNumber, nickname;
    private DialogInterface.OnDismissListener dismissListener;
    private int saveRes = R.string.save;
    private int cancelRes = R.string.cancel;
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
            String newNick = inputField.getText().toString().trim().replace("«","").replace("»","");
            if (TextUtils.isEmpty(newNick))
                newNick = "";
            AppHelper.saveNickname(phoneNumber, newNick, inputField.getContext());
            if (dismissListener != null){
                dismissListener.onDismiss(n0());
            }
        }
    }

    @Override
    public void U() {
        super.U();
        final androidx.appcompat.app.c d = (androidx.appcompat.app.c)n0();
        try {
            d.setCancelable(false);

            d.setOnDismissListener(dismissListener);
            // Handle the positive button directly: save, then dismiss
            d.b(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveNickname();
                    m0();
                }
            });
        }catch (Exception e){
        }
    }

    @Override
    public Dialog n(Bundle onSavedInstance){
        LayoutInflater inflater = g().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_nickname, null);

        TextView txt = (TextView) v.findViewById(R.id.input_msg);
        String msg;
        try {
            msg = a(R.string.nickname_msg, phoneNumber);
        } catch (Exception e) {
            msg = phoneNumber;
        }
        txt.setText(msg);

        inputField = (EditText)  v.findViewById(R.id.input);
        if (!TextUtils.isEmpty(nickname)) {
            inputField.setText(nickname);
        }

        try {
            // Use the Builder class for convenient dialog construction
            c.a_2 builder = new c.a_2(g());
            builder.b(v);

            builder.b(saveRes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    saveNickname();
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

            builder.a("Assign a nickname to this number");
            builder.b("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    saveNickname();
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
