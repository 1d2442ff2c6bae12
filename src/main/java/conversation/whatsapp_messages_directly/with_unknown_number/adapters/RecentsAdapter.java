/*
 * Shows the saved list of recently used numbers in a RecyclerView; each row has a nickname or
 * formatted number, a date and time, and buttons for nickname, share and delete. Two parallel
 * lists, numbers and timestamps, hold the full history loaded through AppHelper. Two more parallel
 * lists hold the shown subset, which the Filter rebuilds by search text and reload resets to
 * everything. Row clicks resolve their adapter position against the shown lists and report to a
 * RecentsListener, while delete also removes the entry from the full lists and through AppHelper.
 */
package conversation.whatsapp_messages_directly.with_unknown_number.adapters;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import conversation.whatsapp_messages_directly.with_unknown_number.AppHelper;
import conversation.whatsapp_messages_directly.with_unknown_number.Pair;
import conversation.whatsapp_messages_directly.with_unknown_number.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RecentsAdapter extends RecyclerView.Adapter<RecentsAdapter.RecentViewHolder> implements Filterable {

    /**
     * Callbacks for row actions; onListChanged fires only after a delete, and only once
     * setEmptyStateEnabled(true) has been called.
     */
    public interface RecentsListener {
        void onItemClick(String number);
        void onShare(String number, String nickname);
        void onNicknameClick(String number, String nickname);
        void onListChanged();
    }

    private Context appContext;

    /**
     * Maps a number to its nickname; a number with no entry, or with an empty nickname, is shown
     * by its formatted number.
     */
    private Map<String, String> nicknames;

    /**
     * numbers and timestamps are parallel, meaning index i of each describes the same recent
     * entry, so they must always be changed together.
     */
    private List<String> numbers;
    private List<Long> timestamps;
    /**
     * The shown subset, parallel in the same way; RecyclerView positions index these lists, not
     * the full ones.
     */
    private List<String> filteredNumbers;
    private List<Long> filteredTimestamps;

    private DateFormat dateFormat;
    private DateFormat timeFormat;

    private RecentsListener listener;

    /**
     * Off by default; it gates only the onListChanged call after a delete.
     */
    private boolean emptyStateEnabled;

    public RecentsAdapter(Context context, RecentsListener listener) {
        super();
        this.listener = listener;
        this.appContext = context.getApplicationContext();

        nicknames = AppHelper.loadNicknames(appContext);

        Pair<ArrayList<String>, ArrayList<Long>> recents = AppHelper.loadRecents(appContext);
        numbers = recents.getFirst();
        timestamps = recents.getSecond();

        // These are copies, so removing a shown row does not shorten the full lists; the delete
        // handler removes from both sides itself.
        filteredNumbers = new ArrayList<>(numbers);
        filteredTimestamps = new ArrayList<>(timestamps);

        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
    }

    public void setEmptyStateEnabled(boolean enabled) {
        emptyStateEnabled = enabled;
    }

    @Override
    public int getItemCount() {
        return filteredNumbers.size();
    }

    @Override
    public long getItemId(int position) {
        return filteredTimestamps.get(position);
    }

    @Override
    public void onBindViewHolder(RecentViewHolder holder, int position) {
        String number = filteredNumbers.get(position);
        String nickname = nicknames.get(number);
        // When formatting returns null the raw number is shown instead, and a non-empty nickname
        // replaces either.
        String formattedNumber = PhoneNumberUtils.formatNumber(number);
        if (formattedNumber == null) formattedNumber = number;
        String contactInformation = TextUtils.isEmpty(nickname) ? formattedNumber : nickname;

        Date date = new Date(filteredTimestamps.get(position));
        // Date and time are joined by one space, using the short formats of the default locale
        // captured when the adapter was built.
        String timeInformation = dateFormat.format(date) + " " + timeFormat.format(date);

        holder.titleText.setText(contactInformation);
        holder.subtitleText.setText(timeInformation);
    }

    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recents_list_item, parent, false);
        return new RecentViewHolder(v);
    }

    /**
     * Re-reads nicknames and history through AppHelper and shows all of it, so any search text
     * applied through the filter is dropped until the filter runs again.
     */
    public void reload() {
        nicknames = AppHelper.loadNicknames(appContext);

        Pair<ArrayList<String>, ArrayList<Long>> recents = AppHelper.loadRecents(appContext);
        numbers = recents.getFirst();
        timestamps = recents.getSecond();

        filteredNumbers = new ArrayList<>(numbers);
        filteredTimestamps = new ArrayList<>(timestamps);

        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the main thread,
        // so the shown lists are only swapped on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                Pair<ArrayList<String>, ArrayList<Long>> arrays = new Pair<>(new ArrayList<String>(), new ArrayList<Long>());

                // A null or empty constraint restores every entry. Otherwise matching is a
                // case-insensitive substring test on the nickname or the stored number: with
                // search "55", any number containing "55" matches, and so does any entry whose
                // nickname contains it.
                if (constraint != null && !constraint.toString().isEmpty()) {
                    String searchText = constraint.toString().toLowerCase();
                    for (int i = 0; i < numbers.size(); i++) {
                        String number = numbers.get(i);
                        String nickname = nicknames.get(number);
                        if ((nickname != null && nickname.toLowerCase().contains(searchText)) ||
                                (number.toLowerCase().contains(searchText))) {
                            arrays.getFirst().add(number);
                            // The timestamp at the same index goes with the number, which keeps
                            // the result lists parallel.
                            arrays.getSecond().add(timestamps.get(i));
                        }
                    }
                }
                else {
                    arrays.getFirst().addAll(numbers);
                    arrays.getSecond().addAll(timestamps);
                }

                FilterResults results = new FilterResults();
                results.values = arrays;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Pair<ArrayList<String>, ArrayList<Long>> arrays = (Pair<ArrayList<String>, ArrayList<Long>>) results.values;
                filteredNumbers = arrays.getFirst();
                filteredTimestamps = arrays.getSecond();
                notifyDataSetChanged();
            }
        };
    }

    protected class RecentViewHolder extends RecyclerView.ViewHolder {

        public View root;

        public TextView titleText;
        public TextView subtitleText;

        public ImageView nicknameButton;
        public ImageView shareButton;
        public ImageView deleteButton;

        public RecentViewHolder(View itemView) {
            super(itemView);
            root = itemView;

            titleText = itemView.findViewById(R.id.title);
            subtitleText = itemView.findViewById(R.id.subtitle);

            nicknameButton = itemView.findViewById(R.id.nickname);
            nicknameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition returns -1 when the row has no current position. That
                        // value passes the size check, and the exception thrown by get is
                        // swallowed by the catch, so the click does nothing.
                        int position = getAdapterPosition();
                        if (position < filteredNumbers.size()) {
                            try {
                                String number = filteredNumbers.get(position);
                                String nickname = nicknames.get(number);
                                if (nickname == null) {
                                    // The listener always gets a non-null nickname, which is empty
                                    // when none is saved.
                                    nickname = "";
                                }
                                listener.onNicknameClick(number, nickname);
                            }
                            catch (Exception ignored) {
                            }
                        }
                    }
                }
            });

            shareButton = itemView.findViewById(R.id.share);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position < filteredNumbers.size()) {
                            try {
                                String number = filteredNumbers.get(position);
                                String nickname = nicknames.get(number);
                                if (nickname == null) {
                                    nickname = "";
                                }
                                listener.onShare(number, nickname);
                            }
                            catch (Exception ignored) {
                            }
                        }
                    }
                }
            });

            deleteButton = itemView.findViewById(R.id.delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    try {
                        String number = filteredNumbers.get(position);
                        Long time = filteredTimestamps.get(position);
                        // Searches the full lists from the end for the entry with the same number
                        // and timestamp. Example: with numbers [A, B, A] and timestamps [1, 2, 3],
                        // deleting the shown row A at 1 checks i = 2 (time 3, no), then i = 1 (B,
                        // no), and stops at i = 0.
                        int i = numbers.size() - 1;
                        while (i >= 0 && !(numbers.get(i).equals(number) && timestamps.get(i).equals(time))) i--;
                        if (i >= 0) {
                            // AppHelper.removeRecent gets index i before the local lists shift,
                            // since i is a position in the history as loaded from
                            // AppHelper.loadRecents. If no match is found, only the shown row is
                            // removed.
                            AppHelper.removeRecent(i, v.getContext());
                            numbers.remove(i);
                            timestamps.remove(i);
                        }

                        // Removing from both shown lists at the clicked position keeps them
                        // parallel; notifyItemRemoved then updates just that row instead of
                        // redrawing the whole list.
                        filteredNumbers.remove(position);
                        filteredTimestamps.remove(position);

                        RecentsAdapter.this.notifyItemRemoved(position);

                        if (listener != null && emptyStateEnabled) {
                            listener.onListChanged();
                        }
                    }
                    catch (Exception ignored) {
                    }
                }
            });

            // A tap on the row body hands just the number to onItemClick.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position < filteredNumbers.size()) {
                            try {
                                String number = filteredNumbers.get(position);
                                listener.onItemClick(number);
                            }
                            catch (Exception ignored) {
                            }
                        }
                    }
                }
            });

        }

    }

}
