/*
 * Exercises each user job end to end under Robolectric, always starting the app from its launcher
 * intent and then driving real views, dialogs and menus the way a user would. The helpers share
 * the controller and activity fields set by launch(), so launch() must run before any helper that
 * touches the activity. Most helpers finish by running the main looper, so posted work such as
 * page changes, dialog clicks and list updates settles before the next assertion. Results are
 * checked through started intents, which are taken one by one from Robolectric's queue, and by
 * reading the stored state back through AppHelper.
 */
package conversation.whatsapp_messages_directly.with_unknown_number;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import conversation.whatsapp_messages_directly.with_unknown_number.adapters.CountryCodeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test a job of JOBS.md, each from the app's launcher through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * Robolectric gives each test a fresh application, so preferences written in one test do not
	 * carry into the next.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Kept so a test can move the activity through later lifecycle steps, as the interstitial test
	 * does with pause and resume.
	 */
	private ActivityController<MainActivity> controller;

	private MainActivity activity;

	private static void idle() {
		// Runs every task queued on the main looper; without it, clicks that post work would not
		// have their effects visible to the following assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MainActivity launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Ties every test to the manifest's launcher entry: if the launch activity changes, this
		// fails first instead of the jobs being tested through an activity the user never starts.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** The intent that the next started chooser offers. */
	private Intent chosen() {
		// Takes the next intent off the started-activities queue, so each call consumes one intent
		// and a second call returns the following one, or null.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private RecyclerView recents() {
		((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(1);
		idle();
		RecyclerView list = activity.findViewById(R.id.recents_list);
		// A RecyclerView creates no child rows until it is measured and laid out; without these
		// two calls getChildAt would return null. The 2000-pixel height leaves room for every row
		// these tests add.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private static String title(RecyclerView list, int row) {
		// Reads the row's current label, which is the nickname when one is saved and otherwise the
		// number, possibly formatted.
		return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
	}

	private static void click(RecyclerView list, int row, int button) {
		list.getChildAt(row).findViewById(button).performClick();
		idle();
	}

	private static AlertDialog dialog() {
		// Returns the most recently shown dialog, so after one dialog closes and another opens
		// this refers to the new one.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	private void menu(int item) {
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
		idle();
	}

	private void openChat(String number) {
		((EditText) activity.findViewById(R.id.input)).setText(number);
		activity.findViewById(R.id.button).performClick();
		idle();
	}

	@Test public void startShowsPagerMenuAndNavigationInStep() {
		launch();
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		assertNotNull(toolbar.getMenu().findItem(R.id.action_settings));
		ViewPager pager = activity.findViewById(R.id.main_pager);
		BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
		pager.setCurrentItem(1);
		assertEquals(R.id.action_recent, navigation.getSelectedItemId());
		navigation.setSelectedItemId(R.id.action_main);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test public void openChatFromTheMainPage() {
		// The SIM country must be set before launch so the spinner starts on that country's dial
		// code.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
		launch();
		Spinner spinner = activity.findViewById(R.id.countrySpinner);
		assertTrue(spinner.getCount() > 190);
		assertEquals("+49", ((TextView) spinner.getSelectedView().findViewById(R.id.text)).getText());
		ImageView flag = spinner.getSelectedView().findViewById(R.id.image);
		assertEquals(R.drawable._unknown, shadowOf(flag.getDrawable()).getCreatedFromResId());

		// An empty number must set an error on the input and start nothing.
		openChat("");
		assertNotNull(((EditText) activity.findViewById(R.id.input)).getError());
		assertNull(shadowOf(app).getNextStartedActivity());

		openChat("(151) 234-56");
		// With +49 selected, "(151) 234-56" loses every non-digit, giving 15123456, and the link
		// becomes 49 followed by those digits; the recent is stored with a leading plus.
		assertEquals(Uri.parse("https://wa.me/4915123456"), chosen().getData());
		assertEquals("+4915123456", AppHelper.loadRecents(app).getFirst().get(0));
	}

	@Test public void recentsListNewestFirstWithEmptyViewAndSearch() {
		launch();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		// Added after launch; the list only shows them because recents() switches pages and lays
		// the list out again.
		AppHelper.addRecent("5511111", app);
		AppHelper.addRecent("5522222", app);
		AppHelper.saveNickname("5511111", "Ana", app);
		RecyclerView list = recents();
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(2, list.getChildCount());
		// The title may be formatted, so only its digits are compared; the later addition comes
		// first.
		assertEquals("5522222", title(list, 0).replaceAll("[^0-9]", ""));
		assertEquals("Ana", title(list, 1));
		assertFalse(((TextView) list.getChildAt(0).findViewById(R.id.subtitle)).getText().toString().isEmpty());

		((SearchView) activity.findViewById(R.id.searchView)).setQuery("an", false);
		idle();
		list = recents();
		assertEquals(1, list.getChildCount());
		assertEquals("Ana", title(list, 0));
	}

	@Test public void openRecentAgain() {
		AppHelper.addRecent("5511111", app);
		launch();
		recents().getChildAt(0).performClick();
		idle();
		assertEquals(Uri.parse("https://wa.me/5511111"), chosen().getData());
		// Opening a recent records it again, so the same number is now stored twice.
		assertEquals(2, AppHelper.loadRecents(app).getFirst().size());
	}

	@Test public void deleteRecentsOneAfterAnother() {
		// Seeds the stored recents string directly: pairs of number and value closed by the « and
		// » marks, newest first. Deleting row 2 removes the third pair, leaving values [3, 2].
		app.getSharedPreferences("history", Context.MODE_PRIVATE).edit().putString("recents", "5511111«3»5522222«2»5511111«1»").commit();
		launch();
		click(recents(), 2, R.id.delete);
		assertEquals("[3, 2]", AppHelper.loadRecents(app).getSecond().toString());
		// After each delete the rows shift up, so row 0 is deleted twice to empty the list;
		// recents() is called again each time to lay out the changed list.
		click(recents(), 0, R.id.delete);
		click(recents(), 0, R.id.delete);
		assertEquals(0, recents().getAdapter().getItemCount());
		assertTrue(AppHelper.loadRecents(app).getFirst().isEmpty());
	}

	@Test public void nicknameSavedOrCancelled() {
		AppHelper.addRecent("5511111", app);
		AppHelper.saveNickname("5511111", "Ana", app);
		launch();
		click(recents(), 0, R.id.nickname);
		assertTrue(((TextView) dialog().findViewById(R.id.input_msg)).getText().toString().contains("5511111"));
		EditText input = dialog().findViewById(R.id.input);
		assertEquals("Ana", input.getText().toString());
		input.setText("Bia");
		// Cancelling must leave the saved nickname untouched even though the input was edited.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Ana", AppHelper.loadNicknames(app).get("5511111"));

		click(recents(), 0, R.id.nickname);
		((EditText) dialog().findViewById(R.id.input)).setText("«Bia»");
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog().isShowing());
		assertEquals("Bia", AppHelper.loadNicknames(app).get("5511111"));
		assertEquals("Bia", title(recents(), 0));
	}

	@Test public void shareRecentAsContactCard() throws Exception {
		AppHelper.addRecent("5511111", app);
		launch();
		click(recents(), 0, R.id.share);
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals("text/x-vcard", share.getType());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("conversation.whatsapp_messages_directly.with_unknown_number.fileprovider", uri.getAuthority());
		// The contact card is written to a fixed file under the app's files directory and shared
		// through the FileProvider authority checked above.
		String card = new String(Files.readAllBytes(new File(app.getFilesDir(), "contacts/share.vcard").toPath()));
		assertTrue(card.contains("FN:5511111\nTEL;TYPE=work,voice;VALUE=uri:tel:5511111"));
	}

	@Test public void shareTheApp() {
		launch();
		menu(R.id.action_share);
		String text = chosen().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.endsWith("details?id=" + app.getPackageName() + "&referrer=utm_source%3Duser_share"));
	}

	@Test public void shareMyNumber() {
		launch();
		menu(R.id.action_phone);
		// Confirming with an empty number must keep the dialog open and set an error rather than
		// share anything.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(dialog().isShowing());
		assertNotNull(((EditText) dialog().findViewById(R.id.input)).getError());

		Spinner spinner = dialog().findViewById(R.id.countrySpinner);
		int germany = ((CountryCodeAdapter) spinner.getAdapter()).indexOfCountry("de");
		spinner.setSelection(germany);
		((EditText) dialog().findViewById(R.id.input)).setText("151 234");
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog().isShowing());
		// Germany's +49 joined with the digits of "151 234" gives the link wa.me/49151234.
		assertEquals("https://wa.me/49151234", chosen().getStringExtra(Intent.EXTRA_TEXT));

		menu(R.id.action_phone);
		// Reopening the dialog must show the last shared number and country again.
		assertEquals("151 234", ((EditText) dialog().findViewById(R.id.input)).getText().toString());
		assertEquals(germany, ((Spinner) dialog().findViewById(R.id.countrySpinner)).getSelectedItemPosition());
	}

	@Test public void settings() {
		AppHelper.addRecent("5511111", app);
		launch();
		menu(R.id.action_settings);
		Intent intent = shadowOf(app).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

		Switch recentsSwitch = settings.findViewById(R.id.recents_switch);
		assertTrue(recentsSwitch.isChecked());
		// With the switch off, the following addRecent call must not store anything, so only the
		// earlier number remains.
		recentsSwitch.performClick();
		AppHelper.addRecent("5522222", app);
		assertEquals("[5511111]", AppHelper.loadRecents(app).getFirst().toString());

		settings.findViewById(R.id.delete_history_settings).performClick();
		idle();
		// Cancelling the delete-history dialog keeps the one stored recent; confirming clears it.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, AppHelper.loadRecents(app).getFirst().size());
		settings.findViewById(R.id.delete_history_settings).performClick();
		idle();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppHelper.loadRecents(app).getFirst().isEmpty());

		settings.findViewById(R.id.privacy_policy).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

		// Pressing the toolbar's home button must finish the settings screen.
		assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
		assertTrue(settings.isFinishing());
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private boolean promptsAtLaunch(int count) {
		// Seeds the launch counter stored under "c" with count minus one, then reports whether
		// launching showed a fragment tagged "dialog". Each call launches a new activity and
		// overwrites the counter.
		app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putInt("c", count - 1).commit();
		return launch().getSupportFragmentManager().findFragmentByTag("dialog") != null;
	}

	/**
	 * The prompt needs a WhatsApp package installed; the positive answer opens a market link and
	 * stores false under "nr".
	 */
	@Test public void ratingPromptOnTheFifthLaunch() {
		install("com.whatsapp");
		assertTrue(promptsAtLaunch(5));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market", shadowOf(app).getNextStartedActivity().getData().getScheme());
		assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("nr", true));
	}

	@Test public void ratingScheduleAndAnswers() {
		// With no WhatsApp package installed there is no prompt; once the business package is
		// present, the prompt shows at launch 5, a negative answer skips 7 but shows again at 10,
		// and after a positive answer none shows at 15.
		assertFalse(promptsAtLaunch(5));
		install("com.whatsapp.w4b");
		assertTrue(promptsAtLaunch(5));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(promptsAtLaunch(7));
		assertTrue(promptsAtLaunch(10));

		// With activity checking on, only intents that something resolves can start. A browser is
		// registered only for the web store page, and the test expects that page to be the one
		// opened.
		shadowOf(app).checkActivities(true);
		String web = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Uri.parse(web), shadowOf(app).getNextStartedActivity().getData());
		assertFalse(promptsAtLaunch(15));
	}

	@Test public void interstitialLoadedOnTheThirdOpen() throws Exception {
		launch();
		openChat("1");
		openChat("2");
		openChat("3");
		// The open count and the ad are private, so they are read by reflection; renaming either
		// field breaks this test.
		Field openCount = MainActivity.class.getDeclaredField("openCount");
		openCount.setAccessible(true);
		assertEquals(3, openCount.getInt(activity));
		Field interstitial = MainActivity.class.getDeclaredField("interstitialAd");
		interstitial.setAccessible(true);
		InterstitialAd ad = (InterstitialAd) interstitial.get(activity);
		// After three opens the ad is not loading yet; the test expects loading to begin only once
		// the activity is paused and resumed.
		assertFalse(ad.isLoading());
		controller.pause().resume();
		assertTrue(ad.isLoading());
	}

	@Test public void analyticsReadyForEventsAndScreens() {
		launch();
		assertNotNull(((AnalyticsApplication) activity.getApplication()).getAnalytics());
		// Switching to the recents page must not throw once analytics is set up; nothing else is
		// asserted here.
		recents();
	}
}
