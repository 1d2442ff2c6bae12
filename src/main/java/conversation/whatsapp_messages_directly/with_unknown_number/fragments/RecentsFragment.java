/*
 * Lists recent numbers with search and lets each be reopened, given a nickname or shared as a
 * vCard. RecentsAdapter holds the list and calls back into this fragment through RecentsListener
 * for clicks, shares, nickname edits and list changes. After anything that may change stored
 * recents or nicknames, the fragment reloads the adapter, reapplies the current search query and
 * switches between the list and an empty view. The views and adapter are created in onCreateView,
 * so refresh paths check them for null. A host implementing ActionListener is told "open" whenever
 * a number is opened.
 */
package conversation.whatsapp_messages_directly.with_unknown_number.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import conversation.whatsapp_messages_directly.with_unknown_number.AnalyticsApplication;
import conversation.whatsapp_messages_directly.with_unknown_number.AppHelper;
import conversation.whatsapp_messages_directly.with_unknown_number.R;
import conversation.whatsapp_messages_directly.with_unknown_number.adapters.RecentsAdapter;
import conversation.whatsapp_messages_directly.with_unknown_number.dialogs.NicknameDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Recent numbers screen.
 */
public class RecentsFragment extends Fragment implements RecentsAdapter.RecentsListener{
    private RecentsAdapter adapter;
    private ActionListener listener;
    private RecyclerView recentsList;
    private View emptyView;
    private SearchView searchView;

    /**
     * Writes one vCard 3.0 to files/contacts/share.vcard and shares it through FileProvider. Any
     * write or URI failure is logged, and then nothing is shared.
     */
    private void shareVCard(String number, String nick){
        Context c  = getContext();
        if (c == null)
            return;

        AppHelper.logEvent("Share_Recent_VCard", getActivity().getApplication());
        // A null or empty nickname falls back to the number, e.g. number "+15550100" with nick ""
        // gives the lines N:+15550100;; and FN:+15550100.
        final String name = (nick == null || nick.isEmpty() ? number : nick);

        String vCard = "BEGIN:VCARD\n" +
                "VERSION:3.0\n" +
                "N:" + name + ";;" + "\n" +
                "FN:" + name + "\n";

        vCard += "TEL;TYPE=work,voice;VALUE=uri:" +
                "tel:" + number + "\n";

        vCard += "END:VCARD";

        Uri contentUri = null;
        try
        {

            File path = new File(c.getFilesDir(), "contacts");
            if(!path.exists())
                path.mkdir();

            File newFile = new File(path, "share.vcard");
            if(!newFile.exists())
                newFile.createNewFile();

            // FileOutputStream truncates an existing file, so each share replaces the previous
            // card.
            FileOutputStream fos = new FileOutputStream(newFile);
            OutputStreamWriter writer = new OutputStreamWriter(fos);
            try {
                writer.write(vCard);
            } finally {
                // Closing the writer flushes the text and closes fos as well.
                writer.close();
            }

            // The authority must match the app's declared FileProvider, and the contacts folder
            // must be one of its shared paths, or getUriForFile throws.
            contentUri = FileProvider.getUriForFile(c, "conversation.whatsapp_messages_directly.with_unknown_number.fileprovider", newFile);

        }
        catch (Exception e)
        {
            Log.e("Exception", "File write failed: " + e.toString());
        }

        if (contentUri == null){
            return;
        }

        // Create the share intent and start the share activity
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/x-vcard");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
        // Without this flag, the receiving app could not read the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(shareIntent);
    }

    private void showNicknameDialog(String number, String nick ){
        if (getActivity() == null)return;

        AppHelper.logEvent("Set_Recent_Nickname", getActivity().getApplication());
        try {
            // Runs after a save or a dismissal, and reloads and refilters the list so that a
            // changed nickname shows under the current search.
            NicknameDialog dlg = NicknameDialog.newInstance(number, nick, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dialog != null){
                        dialog.dismiss();
                    }
                    if (RecentsFragment.this.adapter != null){
                        adapter.reload();
                        if (searchView != null)
                            adapter.getFilter().filter(searchView.getQuery() );
                    }
                }
            });
            // Any failure while creating or showing the dialog is caught and only logged.
            dlg.show(getFragmentManager(), "nickname");
        }catch (Exception e){
            Log.e("Exception", "Nickname dialog failed: " + e.toString());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Hosts that do not implement ActionListener leave listener null, and opening then
            // skips the notification.
            listener = (ActionListener)context;
        }catch (Exception e){
            listener = null;
        }
    }

    private void updateEmptyState(){
        // All four are null before onCreateView, so earlier calls from onResume or onListChanged
        // do nothing.
        if (searchView == null || adapter == null || recentsList == null || emptyView == null)return;
        // Search and list are shown only when the adapter reports items; otherwise only the empty
        // view is visible.
        if ( adapter != null && adapter.getItemCount() > 0 ) {
            searchView.setVisibility(View.VISIBLE);
            recentsList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            searchView.setVisibility(View.GONE);
            recentsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Reload first, then reapply the search text, so the list matches the current query.
            adapter.reload();
            if (searchView != null)
                adapter.getFilter().filter(searchView.getQuery() );

            updateEmptyState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.fragment_recents, container, false);

        recentsList = root.findViewById(R.id.recents_list);
        // Declares that adapter changes do not alter the RecyclerView's own size.
        recentsList.setHasFixedSize(true);
        recentsList.addItemDecoration(new DividerItemDecoration(root.getContext(), DividerItemDecoration.VERTICAL));
        recentsList.setLayoutManager(new LinearLayoutManager(root.getContext()));
        adapter = new RecentsAdapter(root.getContext(), this );
        // Empty-state handling inside the adapter is switched on here, alongside this fragment's
        // own emptyView toggling.
        adapter.setEmptyStateEnabled(true);
        recentsList.setAdapter(adapter);
        emptyView = root.findViewById(R.id.empty);

        searchView = root.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (adapter != null){
                    // Submit and text change both filter with the same text, so results follow
                    // each keystroke.
                    adapter.getFilter().filter(s );
                }
                // Returning false lets SearchView also perform its default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (adapter != null){
                    adapter.getFilter().filter(s );
                }
                return false;
            }
        });
        updateEmptyState();
        return root;
    }

    @Override
    public void onItemClick(String number) {
        if (listener != null)
            listener.onAction("open", null);

        AppHelper.addRecent(number, getContext());
        adapter.reload();
        if (searchView != null)
            adapter.getFilter().filter(searchView.getQuery() );

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://wa.me/" + number.replace("+","")));
        startActivity(Intent.createChooser(intent, getString(R.string.open)));
    }

    @Override
    public void onShare(String number, String nick) {
        shareVCard(number, nick);
    }

    @Override
    public void onNicknameClick(String number, String nick) {
        showNicknameDialog(number, nick);
    }

    @Override
    public void onListChanged() {
        if (adapter != null) {
            updateEmptyState();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, refreshes the list, reports this screen to analytics and hides the
        // soft keyboard. Each step is guarded because the view or adapter may not exist yet.
        if (isVisibleToUser) {
            if (getActivity() != null) {
                if (this.adapter != null){
                    adapter.reload();
                    if (searchView != null)
                        adapter.getFilter().filter(searchView.getQuery() );
                    updateEmptyState();
                }
                ((AnalyticsApplication) getActivity().getApplication()).getAnalytics().setCurrentScreen(getActivity(), "RecentsFragment", null);
                if (getContext() != null && getView() != null && getView().getRootView() != null)
                    AppHelper.hideKeyboard(getContext(), getView().getRootView());
            }
        }
    }
}
