/*
 * Builds the picker's starting intent from system properties, replays a comma-separated list of
 * taps on it, and prints the title, visible buttons, folder and entries after every step. A tap
 * first looks for a list entry with exactly that label, then for the first visible button whose
 * label starts with it. The run stops at an empty tap or once the picker finishes. The last print
 * shows either the result with its extras or the activity started next.
 */
package com.mivoro.FileManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: plays the calling app's and the device's part, out of the default test run.
 * It starts BrowserActivity on a device whose storage is mounted, with the extras BrowserType,
 * RWOption, SourcePackage and FileName taken from -D properties, taps the entries or buttons
 * (by the start of their label) named in -Dtaps, and prints what the picker shows after each
 * step and, at the end, its result or the activity it started. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserExample {

	/**
	 * A prefix that fits two visible buttons presses the one that comes first in this array.
	 */
	private static final int[] BUTTONS = { R.id.ub_main_cancel_button, R.id.ub_main_okay_button, R.id.ub_main_next_button };

	@Test
	public void run() {
		PickerTest.mount();
		Intent extras = new Intent();
		// BrowserType and RWOption are parsed as integers, so a non-numeric property makes
		// parseInt throw and ends the run.
		for (String name : new String[] { BrowserActivity.BROWSER_TYPE, BrowserActivity.RW_OPTIONS })
			if (System.getProperty(name) != null)
				extras.putExtra(name, Integer.parseInt(System.getProperty(name)));
		for (String name : new String[] { BrowserActivity.SRC_PACKAGE, BrowserActivity.FILE_NAME })
			if (System.getProperty(name) != null)
				extras.putExtra(name, System.getProperty(name));
		BrowserActivity picker = PickerTest.start(extras);
		print(picker, "start");
		// The default "" splits into a single empty string, which ends the loop at once.
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (tap.isEmpty() || picker.isFinishing())
				break;
			if (!PickerTest.tap(picker, tap))
				for (int id : BUTTONS)
					if (shown(picker, id) && ((Button) picker.findViewById(id)).getText().toString().startsWith(tap)) {
						PickerTest.press(picker, id);
						break;
					}
			print(picker, "tap " + tap);
		}
		// When the picker has neither finished nor started an activity, nothing is printed after
		// the last step.
		Intent next = shadowOf(picker).getNextStartedActivity();
		if (picker.isFinishing())
			System.out.println("result: " + (shadowOf(picker).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED")
					+ extras(shadowOf(picker).getResultIntent()));
		else if (next != null)
			System.out.println("started: " + next.getAction() + " " + next.getData() + " " + next.getType() + extras(next));
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void print(BrowserActivity picker, String step) {
		List<String> buttons = new ArrayList<String>();
		for (int id : BUTTONS)
			if (shown(picker, id))
				buttons.add(((Button) picker.findViewById(id)).getText().toString());
		System.out.println("== " + step + "\ntitle: " + ((TextView) picker.actionBar.getChildAt(0)).getText()
				+ "\nbuttons: " + buttons + "\nfolder: " + picker.currentdir + "\nentries: " + PickerTest.entries(picker));
	}

	private static String extras(Intent intent) {
		StringBuilder text = new StringBuilder();
		// Extras are printed as space-separated key=value pairs; an intent without extras adds
		// nothing.
		Bundle bundle = intent.getExtras();
		if (bundle != null)
			for (String key : bundle.keySet())
				text.append(' ').append(key).append('=').append(bundle.get(key));
		return text.toString();
	}
}
