/*
 * Checks the stored-data and lookup rules directly through AppHelper and CountryCodeAdapter,
 * without launching any screen. The tests cover how recents are ordered and removed, how a second
 * nickname for a number replaces the first, how dial codes are ordered and looked up with a
 * fallback, and the order of sources used to pick the country.
 */
package conversation.whatsapp_messages_directly.with_unknown_number;

import android.app.Application;
import android.telephony.TelephonyManager;

import conversation.whatsapp_messages_directly.with_unknown_number.adapters.CountryCodeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules that the jobs rest on: the recents string, nicknames, dial codes and the country.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test public void recentsNewestFirstAndRemovedByPosition() {
		// The store starts empty because each test gets a fresh application.
		assertTrue(AppHelper.loadRecents(app).getFirst().isEmpty());
		AppHelper.addRecent("1", app);
		AppHelper.addRecent("2", app);
		Pair<ArrayList<String>, ArrayList<Long>> recents = AppHelper.loadRecents(app);
		assertEquals(Arrays.asList("2", "1"), recents.getFirst());
		// The second list holds one value per number, never increasing from newer to older.
		assertTrue(recents.getSecond().get(0) >= recents.getSecond().get(1));

		// Position 2 is past the end of a two-item list, and the list must stay as it was.
		AppHelper.removeRecent(2, app);
		assertEquals(Arrays.asList("2", "1"), AppHelper.loadRecents(app).getFirst());
		AppHelper.removeRecent(0, app);
		recents = AppHelper.loadRecents(app);
		assertEquals(Arrays.asList("1"), recents.getFirst());
		assertEquals(1, recents.getSecond().size());
	}

	@Test public void savingANicknameAgainReplacesIt() {
		AppHelper.saveNickname("1", "Ana", app);
		AppHelper.saveNickname("2", "Bia", app);
		AppHelper.saveNickname("1", "Cris", app);
		// Saving "1" again replaces "Ana" with "Cris" and leaves the other number's nickname
		// untouched.
		assertEquals("Cris", AppHelper.loadNicknames(app).get("1"));
		assertEquals("Bia", AppHelper.loadNicknames(app).get("2"));
	}

	@Test public void dialCodesInOrderAndBrazilWhenUnknown() {
		CountryCodeAdapter adapter = new CountryCodeAdapter(app, R.layout.spinner_country_item);
		// Dial codes must be in string order, so each entry compares no greater than the next.
		for (int i = 1; i < adapter.getCount(); i++) {
			assertTrue(adapter.dialCodeAt(i - 1).compareTo(adapter.dialCodeAt(i)) <= 0);
		}
		assertEquals("+49", adapter.dialCodeAt(adapter.indexOfCountry("de")));
		// Country lookup ignores case, and an unknown or null country falls back to Brazil's
		// position.
		assertEquals(adapter.indexOfCountry("de"), adapter.indexOfCountry("DE"));
		int brazil = adapter.indexOfCountry("br");
		assertEquals("+55", adapter.dialCodeAt(brazil));
		assertEquals(brazil, adapter.indexOfCountry("zz"));
		assertEquals(brazil, adapter.indexOfCountry(null));
	}

	@Test public void countryFromSimThenNetworkThenLocale() {
		ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
		// The SIM country wins and is lowercased, so "PT" gives "pt".
		telephony.setSimCountryIso("PT");
		telephony.setNetworkCountryIso("es");
		assertEquals("pt", AppHelper.getCountryCode(app));
		// An empty SIM country falls through to the network country.
		telephony.setSimCountryIso("");
		assertEquals("es", AppHelper.getCountryCode(app));
		// With a CDMA phone the network country is not used, and the test expects "us", the
		// country of Robolectric's default locale.
		telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		assertEquals("us", AppHelper.getCountryCode(app));
	}
}
