/*
 * Supplies a two-page pager: page 0 creates a MainFragment and page 1 a RecentsFragment, building
 * a new instance whenever the framework asks getItem for a page.
 */
package conversation.whatsapp_messages_directly.with_unknown_number.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import conversation.whatsapp_messages_directly.with_unknown_number.fragments.MainFragment;
import conversation.whatsapp_messages_directly.with_unknown_number.fragments.RecentsFragment;

public class CallsPagerAdapter extends FragmentPagerAdapter {

    public CallsPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        // Must match the positions handled in getItem; any position beyond 1 yields null there.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new MainFragment();
        }
        else if (position == 1) {
            return new RecentsFragment();
        }
        return null;
    }

}
