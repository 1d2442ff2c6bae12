/*
 * Static helpers for the history list, per-number nicknames, the history on/off setting, analytics
 * events, keyboard hiding and country detection. History is one string under "recents" in the
 * "history" preferences file. addRecent, removeRecent and clearRecents write it, and loadRecents
 * parses it; removeRecent parses before it rewrites. addRecent first checks isRecentsEnabled,
 * which reads the "settings" file that setRecentsEnabled writes. Nicknames are a JSON object in
 * the "nicknames" file, read by loadNicknames and rewritten whole by saveNickname.
 */
package conversation.whatsapp_messages_directly.with_unknown_number;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {

	/**
	 * Drops the entry at position from both parsed lists and re-serialises the rest in the same
	 * newest-first order. Example: removing position 1 from "a«3»b«2»c«1»" writes "a«3»c«1»". A
	 * position past the end writes nothing. A negative position or a malformed stored entry
	 * throws, the exception is caught, and nothing is written.
	 */
	public static void removeRecent(int position, Context context) {
		if (context == null) return;
		try {
			Pair<ArrayList<String>, ArrayList<Long>> recents = loadRecents(context);

			if (position < recents.getFirst().size() && position < recents.getSecond().size()) {
				recents.getFirst().remove(position);
				recents.getSecond().remove(position);

				SharedPreferences.Editor editor = context.getSharedPreferences("history", Context
						.MODE_PRIVATE).edit();

				StringBuffer recentsString = new StringBuffer();

				for (int i = 0; i < recents.getFirst().size(); i++) {
					String text = recents.getFirst().get(i);
					long time = recents.getSecond().get(i);
					recentsString.append(text).append("«").append(time).append("»");
				}

				editor.putString("recents", recentsString.toString());
				editor.apply();
			}
		} catch (Exception ignored) {

		}
	}

	public static void clearRecents(Context context) {
		if (context == null) return;

		SharedPreferences.Editor editor = context.getSharedPreferences("history", Context
				.MODE_PRIVATE).edit();
		// loadRecents treats an empty string as having no entries.
		editor.putString("recents", "");
		editor.apply();
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
				.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void setRecentsEnabled(Context context, boolean enabled) {
		if (context == null) return;

		SharedPreferences.Editor editor = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("recents", enabled);
		editor.apply();
	}

	/**
	 * Any failure is swallowed, for example an application that is not an AnalyticsApplication, so
	 * logging never interrupts the caller.
	 */
	public static void logEvent(String textDescription, Application application) {
		try {
			FirebaseAnalytics firebaseAnalytics = ((AnalyticsApplication)application).getAnalytics();
			firebaseAnalytics.logEvent(textDescription, null);
		} catch (Exception ignored) {}
	}

	/**
	 * With history switched off this does nothing and keeps the existing entries.
	 */
	public static void addRecent(String text, Context context) {
		if (context == null) return;

		if (!isRecentsEnabled(context)) return;

		SharedPreferences prefs = context.getSharedPreferences("history", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		String recents = prefs.getString("recents", "");

		// New entries are prepended, so the newest comes first. Example: adding "555" at time 1000
		// to "111«900»" stores "555«1000»111«900»".
		editor.putString("recents", text + "«" + new Date().getTime() + "»" + recents);
		editor.apply();
	}

	/**
	 * Loads the whole map, replaces or adds this number's nickname, and stores the full JSON
	 * object again.
	 */
	public static void saveNickname(String number, String nickname, Context context) {
		if (context == null) return;
		SharedPreferences prefs = context.getSharedPreferences("nicknames", Context.MODE_PRIVATE);
		HashMap<String, String> nicknames = loadNicknames(context);
		nicknames.put(number, nickname);

		String json = new JSONObject(nicknames).toString();

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("nicknames", json);
		editor.apply();
	}

	public static HashMap<String, String> loadNicknames(Context context) {
		HashMap<String, String> result = new HashMap<>();

		if (context == null) return result;

		SharedPreferences prefs = context.getSharedPreferences("nicknames", Context.MODE_PRIVATE);

		// With nothing stored, the default empty JSON object gives an empty map; malformed JSON
		// also gives an empty map.
		String json = prefs.getString("nicknames", new JSONObject().toString());

		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				result.put(key, object.getString(key));
			}
		} catch (JSONException ignored) {

		}

		return result;
	}

	public static Pair<ArrayList<String>, ArrayList<Long>> loadRecents(Context context) {
		if (context == null) return new Pair<>(new ArrayList<String>(), new ArrayList<Long>());
		SharedPreferences prefs = context.getSharedPreferences("history", Context.MODE_PRIVATE);

		// Entries are stored back to back as text«time»
		String recentNumbers = prefs.getString("recents", "");
		if (recentNumbers.length() > 0) {
			ArrayList<String> recents = new ArrayList<>();
			ArrayList<Long> time = new ArrayList<>();
			// split drops trailing empty strings, so the final » leaves no empty item. Example:
			// "a«3»b«2»" gives texts [a, b] and times [3, 2]. An entry without « or with a
			// non-numeric time throws, because this method catches nothing.
			String[] entries = recentNumbers.split("»");
			for (String s : entries) {
				String[] splitted = s.split("«");
				recents.add(splitted[0]);
				time.add(Long.parseLong(splitted[1]));
			}

			return new Pair<>(recents, time);
		}
		return new Pair<>(new ArrayList<String>(), new ArrayList<Long>());
	}

	/**
	 * Tries the SIM's two-letter country first, then the network's country unless the phone is
	 * CDMA, and finally the default locale's country, which may be empty. Lower-casing with
	 * Locale.US keeps the result independent of the device language's case rules.
	 */
	public static String getCountryCode(Context context) {
		String country_code = null;
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2) {
				country_code = simCountry.toLowerCase(Locale.US);
			} else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				final String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) {
					country_code = networkCountry.toLowerCase(Locale.US);
				}
			}
		}
		catch (Exception ignored) { }


		try {
			if(country_code == null)
				country_code = Locale.getDefault().getCountry().toLowerCase(Locale.US);
		}
		catch (Exception ignored) { }

		return country_code;
	}

	public static boolean isRecentsEnabled(Context context) {
		// A null context, or a setting that was never stored, counts as enabled.
		if (context == null) return true;
		SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		return prefs.getBoolean("recents", true);
	}
}
