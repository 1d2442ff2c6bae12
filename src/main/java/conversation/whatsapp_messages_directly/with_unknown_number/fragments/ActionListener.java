/*
 * Callback a host activity implements to receive named actions from fragments.
 */
package conversation.whatsapp_messages_directly.with_unknown_number.fragments;

import android.os.Bundle;

public interface ActionListener {
    void onAction(String action, Bundle payload);
}
