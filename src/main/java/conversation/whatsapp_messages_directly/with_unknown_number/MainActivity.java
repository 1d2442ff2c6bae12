/*
 * Hosts the two-page main screen, keeps the pager and the bottom navigation in step, and runs the
 * rating prompt and ads around them. onCreate wires the views, sets up banner and interstitial
 * ads, and ends with startNewSession. That call raises the launch counter and clears the
 * per-session rating flag in this activity's preferences. onResume reads those preferences to
 * decide on a rating prompt. It also reads openCount, which onAction raises, to decide when to
 * load or show the interstitial.
 */
package conversation.whatsapp_messages_directly.with_unknown_number;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import conversation.whatsapp_messages_directly.with_unknown_number.adapters.CallsPagerAdapter;
import conversation.whatsapp_messages_directly.with_unknown_number.dialogs.ConfirmDialog;
import conversation.whatsapp_messages_directly.with_unknown_number.dialogs.SharePhoneDialog;
import conversation.whatsapp_messages_directly.with_unknown_number.fragments.ActionListener;

public class MainActivity extends AppCompatActivity implements ActionListener {

	private BottomNavigationView bottomNavigation;

	private InterstitialAd interstitialAd;

	/**
	 * Held in memory only, so it starts again at zero with each new activity instance.
	 */
	private int openCount = 0;

	private AdView adView;

	private ViewPager viewPager;

	private PagerAdapter pagerAdapter;

	/**
	 * Appends ?id=<package name> to the given base URI. NO_HISTORY keeps the store screen out of
	 * this back stack. The API-level branch only swaps NEW_DOCUMENT for CLEAR_WHEN_TASK_RESET.
	 */
	private Intent buildStoreIntent(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", uri, getPackageName())));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
					Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
					Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		}
		return intent;
	}

	private void recordRateAnswer(boolean rateAnswer) {
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		// Stores the inverse of the answer. Yes sets "nr" to false, which stops the prompt for
		// good. No leaves it true, so the prompt can return at a later multiple of five.
		editor.putBoolean("nr", !rateAnswer);
		editor.putBoolean("rateDialogInThisSession", true);
		editor.apply();
	}

	private int getLaunchCount() {
		// startNewSession adds one on every onCreate, so the first launch reads 1.
		return getPreferences(MODE_PRIVATE).getInt("c", 0);
	}

	private boolean isAnyWhatsAppInstalled() {
		return isWhatsAppInstalled() || isWhatsAppBusinessInstalled();
	}

	private boolean isWhatsAppBusinessInstalled() {
		boolean result = false;
		PackageManager pm = getPackageManager();

		try {
			// getPackageInfo throws NameNotFoundException for an absent package, so reaching this
			// line means the package is installed.
			pm.getPackageInfo("com.whatsapp.w4b", 0);
			result = true;
		} catch (PackageManager.NameNotFoundException ignored) {}

		return result;
	}

	private boolean isWhatsAppInstalled() {
		boolean result = false;
		PackageManager pm = getPackageManager();

		try {
			pm.getPackageInfo("com.whatsapp", 0);
			result = true;
		} catch (PackageManager.NameNotFoundException ignored) {}

		return result;
	}

	private boolean isRateDialogEnabled() {
		return getPreferences(MODE_PRIVATE).getBoolean("nr", true);
	}

	private boolean isRateDialogShownThisSession() {
		return getPreferences(MODE_PRIVATE).getBoolean("rateDialogInThisSession", false);
	}

	private void startNewSession() {
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putBoolean("rateDialogInThisSession", false);
		editor.putInt("c", getLaunchCount() + 1);
		editor.apply();
	}

	private void showPhoneDialog() {
		AppHelper.logEvent("Open_Own_Phone", getApplication());
		try {
			SharePhoneDialog.newInstance().show(getSupportFragmentManager(), "share_phone");
		} catch (Exception ignored) {}
	}

	/**
	 * If building or showing the dialog throws, the exception is dropped and no answer is
	 * recorded.
	 */
	private void showRateDialog() {
		try {
			ConfirmDialog.newInstance(R.string.rate_us, R.string.yes, R.string.no, new ConfirmDialog.Listener() {
				@Override public void onPositive() {
					recordRateAnswer(true);
					openStorePage();
				}

				@Override public void onNegative() {
					recordRateAnswer(false);
				}
			}).show(getSupportFragmentManager(), "dialog");
		} catch (Exception ignored) {}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		viewPager = findViewById(R.id.main_pager);

		pagerAdapter = new CallsPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);
		// Keeps the fragments of both pages alive while switching between them.
		viewPager.setOffscreenPageLimit(5);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override public void onPageSelected(int position) {
				// This listener is registered before bottomNavigation is assigned below, so the
				// guard covers a callback that arrives earlier.
				if (bottomNavigation != null) {
					switch (position) {
						case 0:
							bottomNavigation.setSelectedItemId(R.id.action_main);
							break;
						case 1:
							bottomNavigation.setSelectedItemId(R.id.action_recent);
							break;
					}
				}
			}
		});

		bottomNavigation = findViewById(R.id.bottom_navigation);

		// Returning true marks the tapped item as selected; returning false when the pager is
		// missing leaves the selection unchanged.
		bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override public boolean onNavigationItemSelected(MenuItem item) {
				if (viewPager == null) return false;

				if (item.getItemId() == R.id.action_main) {
					viewPager.setCurrentItem(0);
				} else if (item.getItemId() == R.id.action_recent) {
					viewPager.setCurrentItem(1);
				}
				return true;
			}
		});

		//advertising
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Nothing is loaded here. The first load waits until onResume sees openCount at a multiple
		// of three, and each close requests the next ad.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitialAd.setAdListener(new AdListener() {
			@Override public void onAdClosed() {
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}
		});

		// Runs last so the counter and session flag are updated before the first onResume reads
		// them.
		startNewSession();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * Tries the market scheme first and falls back to the web details page when no activity
	 * handles that scheme.
	 */
	public void openStorePage() {
		try {
			startActivity(buildStoreIntent("market://details"));
		} catch (ActivityNotFoundException anfe) {
			startActivity(buildStoreIntent("https://play.google.com/store/apps/details"));
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_share) {
			shareApp();
			return true;
		} else if (item.getItemId() == R.id.action_phone) {
			showPhoneDialog();
			return true;
		} else if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return false;
	}

	@Override
	public void onAction(String tag, Bundle payload) {
		// Only the tag "open", in any letter case, counts; the payload is ignored.
		if (tag.equalsIgnoreCase("open")) {
			++openCount;
		}
	}

	public void shareApp() {
		AppHelper.logEvent("Share", getApplication());
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		// The web store link for this package, followed by a URL-encoded referrer parameter.
		String link = String.format("%s?id=%s", "https://play.google.com/store/apps/details", getPackageName());
		String referrer = "&referrer=utm_source%3Duser_share";
		link += referrer;
		share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share) + " " + link);
		try {
			startActivity(Intent.createChooser(share, getString(R.string.share)));
		} catch (ActivityNotFoundException ignored) {}
	}

	@Override protected void onResume() {
		super.onResume();
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		if (application != null) {
			FirebaseAnalytics analytics = application.getAnalytics();
			if (analytics != null) {
				analytics.setCurrentScreen(this, "HOME", null);
			}
		}
		// Ask for a rating on the 5th launch and on every 5th launch after that
		if (isAnyWhatsAppInstalled() && isRateDialogEnabled() && !isRateDialogShownThisSession()) {
			// Example: counts 5, 10 and 15 pass, since (10-5)%5 is 0, while 7 fails, since (7-5)%5
			// is 2.
			if (getLaunchCount() == 5 || (getLaunchCount() > 5 && (getLaunchCount() - 5) % 5 == 0)) {
				showRateDialog();
			}
		}
		// Example: at openCount 3 a load is requested if no ad is ready. At 5 the ad shows only if
		// a load has finished. At 15 both checks run, in this order.
		if (openCount > 0 && openCount % 3 == 0 && !interstitialAd.isLoaded()) {
			interstitialAd.loadAd(new AdRequest.Builder().build());
		}
		if (openCount > 0 && openCount % 5 == 0 && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
}
