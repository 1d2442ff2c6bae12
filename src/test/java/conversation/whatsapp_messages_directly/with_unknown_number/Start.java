/*
 * Launches the app through its launcher intent under Robolectric and prints the visible view tree,
 * so the start screen can be read as text. print() walks the tree depth first, skipping hidden
 * views with their children, and writes a line only for views that have an id or text. The indent
 * grows only under views that were printed, so unnamed wrapper layouts add no depth.
 */
package conversation.whatsapp_messages_directly.with_unknown_number;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start command. It starts the app as its launcher does, under
 * Robolectric, and prints each shown view's id and text.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher activity's class is looked up by name from the intent, so this follows
		// whatever the manifest names as the launch entry.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Lets posted work, such as pager pages and list rows, finish before the tree is printed.
		shadowOf(Looper.getMainLooper()).idle();
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A view that is not shown is skipped together with its children, because isShown is false
		// whenever any ancestor is hidden.
		if (!view.isShown()) return;
		String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		CharSequence text = view instanceof TextView ? ((TextView) view).getText()
				: view instanceof Toolbar ? ((Toolbar) view).getTitle() : "";
		if (!id.isEmpty() || text.length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + (text.length() > 0 ? " \"" + text + "\"" : ""));
			// Children are indented only under a printed view, so they line up under their nearest
			// printed ancestor.
			indent += "  ";
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
