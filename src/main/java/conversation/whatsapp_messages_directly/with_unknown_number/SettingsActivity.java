/*
 * Settings screen with three controls. The history switch reads and writes the flag that AppHelper
 * checks before recording entries. A confirmed delete clears the stored history. The privacy link
 * opens a translated policy page in the browser.
 */
package conversation.whatsapp_messages_directly.with_unknown_number;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import conversation.whatsapp_messages_directly.with_unknown_number.dialogs.ConfirmDialog;

public class SettingsActivity extends AppCompatActivity {

	/**
	 * A positive answer clears the history and logs the event. If showing the dialog throws,
	 * nothing happens.
	 */
	private void showDeleteHistoryDialog() {
		try {
			ConfirmDialog.newInstance(R.string.delete_msg, R.string.delete_yes, R.string.delete_no, new ConfirmDialog.Listener() {
				@Override public void onPositive() {
					AppHelper.clearRecents(getApplicationContext());
					AppHelper.logEvent("Delete_All_History", getApplication());
				}

				@Override public void onNegative() {}
			}).show(getSupportFragmentManager(), "delete_all");
		} catch (Exception ignored) {

		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle(R.string.settings);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		Switch recentsSwitch = findViewById(R.id.recents_switch);
		// Shows the stored setting before the listener is attached, so setting the initial state
		// writes nothing back.
		recentsSwitch.setChecked(AppHelper.isRecentsEnabled(this));
		recentsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppHelper.setRecentsEnabled(SettingsActivity.this, isChecked);
			}
		});

		findViewById(R.id.delete_history_settings).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				showDeleteHistoryDialog();
			}
		});

		findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				AppHelper.logEvent("Privacy_Policy_View", getApplication());
				// The page is translated into the device language, with "en" as the fallback when
				// the language lookup throws. If starting the viewer throws, a second page opens
				// instead.
				String currentLanguage = "en";
				try {
					currentLanguage = Locale.getDefault().getLanguage();
				} catch (Exception ignored) {}

				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( "https://translate.google.com/translate?hl=en&sl=pt_BR&tl=" + currentLanguage + "&u=https%3A%2F%2Fprivacy.example%2Fhome%2Fprivacy.html")));
				} catch (Exception ignored) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example/p/blog-page.html")));
				}
			}
		});
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The toolbar's up arrow acts like the back button and closes this screen.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
