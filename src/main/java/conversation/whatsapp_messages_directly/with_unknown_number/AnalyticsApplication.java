/*
 * Creates one FirebaseAnalytics instance when the process starts and hands it out through
 * getAnalytics; before onCreate runs, getAnalytics returns null.
 */
package conversation.whatsapp_messages_directly.with_unknown_number;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsApplication extends Application {

	private FirebaseAnalytics analytics;

	public FirebaseAnalytics getAnalytics() {
		return analytics;
	}

	@Override public void onCreate() {
		super.onCreate();
		analytics = FirebaseAnalytics.getInstance(this);
	}
}
