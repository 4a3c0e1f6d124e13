/*
 * Robolectric tests that drive the settings screen, the setup wizard round trip, the help page and
 * the preview gallery through simulated clicks, and then check preferences, summaries and the next
 * started activity. Before each test, reset clears the static flags that the settings and wizard
 * classes share. Helpers open the settings activity, drain the main looper, click a preference by
 * key and follow a started intent into the next screen. The wizard test chains these helpers, so
 * each step's intent builds the activity for the following step.
 */
package com.sytadex.screenguru.finger.mainmenu;

import static com.sytadex.screenguru.finger.helper.SetupWizardTest.launcher;
import static com.sytadex.screenguru.finger.helper.SetupWizardTest.setDefaultHome;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sytadex.screenguru.finger.R;
import com.sytadex.screenguru.finger.helper.HomeHelper;
import com.sytadex.screenguru.finger.helper.SetupWizard1;
import com.sytadex.screenguru.finger.helper.SetupWizard2;
import com.sytadex.screenguru.finger.helper.SetupWizard5;
import com.sytadex.screenguru.finger.service.ScreenService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
	/**
	 * Set by open; click and the assertions read it, so open must run first.
	 */
	SettingActivity set;

	@Before
	public void reset() {
		// These statics are set by the screens under test, so they are cleared here to stop one
		// test's state from leaking into the next.
		ScreenService.isInSetupWizard = false;
		SetupWizard5.isSetting = false;
		SettingActivity.cp = null;
	}

	/**
	 * Builds the settings activity through create, start and resume, so its preference screen
	 * exists before any click.
	 */
	void open() {
		set = Robolectric.setupActivity(SettingActivity.class);
	}

	void idle() {
		// Runs the tasks already queued on the main looper, such as updates posted after a
		// preference changes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the item in the settings list, as the user does. */
	void click(String key) {
		// Queued work runs first, so the adapter reflects the latest preference state before
		// positions are searched.
		idle();
		ListAdapter items = set.getPreferenceScreen().getRootAdapter();
		// Adapter positions include category headers, so a click must find the item by key. The
		// loop does not stop at a match: a missing key clicks nothing, and a duplicate key clicks
		// each match.
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i) instanceof Preference p && key.equals(p.getKey()))
				set.getListView().performItemClick(null, i, i);
	}

	<T extends Activity> T next(Activity a, Class<T> c) {
		// Returns the intent most recently recorded by the activity. The assertion fails when that
		// intent is for another class.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		// The activity is built from the recorded intent itself, so the extras that intent carries
		// reach the next screen.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void unlockStyleAndPrecisionPicksUpdateTheSettings() {
		open();
		// The first category holds the style picker at index 0 and three dependent items at
		// indexes 1 to 3.
		PreferenceCategory unlock = (PreferenceCategory) set.getPreferenceScreen().getPreference(0);
		// Both tables are indexed by style. Style 0 enables none of the three items, style 1
		// enables only the first and style 2 enables the second and third.
		boolean[][] enabled = {{false, false, false}, {true, false, false}, {false, true, true}};
		int[] names = {R.string.wu, R.string.jiugonggejiesuo, R.string.shoushijiesuo};
		// Style 1 is checked without being set, so the screen is expected to open with style 1
		// already chosen.
		for (int style : new int[] {1, 2, 0}) {
			if (style != 1) ((ListPreference) unlock.getPreference(0)).setValue("" + style);
			idle();
			for (int i = 1; i <= 3; i++)
				assertEquals(enabled[style][i - 1], unlock.getPreference(i).isEnabled());
			// The summary is the prefix string followed by the chosen style's name, for example
			// the prefix plus the name for style 2.
			assertEquals(set.getString(R.string.dangqianfangshi) + set.getString(names[style]), unlock.getPreference(0).getSummary());
		}
		ListPreference precision = (ListPreference) set.findPreference("precision");
		// The precision summary starts as the low label, and choosing value "0" switches it to the
		// label for the other level.
		assertEquals(set.getString(R.string.current_precision) + set.getString(R.string.low), precision.getSummary());
		precision.setValue("0");
		idle();
		assertEquals(set.getString(R.string.current_precision) + set.getString(R.string.height), precision.getSummary());
	}

	@Test
	public void ignoreHomeWhileAnotherHomeIsDefaultGoesToTheWizard() {
		setDefaultHome(launcher("com.android.launcher3"));
		open();
		click("ignore_home");
		assertFalse(SettingActivity.cp.isChecked());
		// The default here is true, so the assertion passes only if false was actually stored.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(set).getBoolean("ignore_home", true));
		assertTrue(ScreenService.isInSetupWizard);
		// With another launcher as default home, the ignore-home click leaves the box unchecked
		// and starts the wizard instead.
		next(set, SetupWizard1.class);
	}

	@Test
	public void wizardFromSettingsReturnsToSettings() {
		// A launcher is installed but not made the default.
		launcher("com.android.launcher3");
		open();
		// HomeHelper becomes the default home only after the screen has opened, and the wizard
		// steps then run with it as default.
		setDefaultHome(new ComponentName(set, HomeHelper.class));
		click("wizard");
		assertTrue(SetupWizard5.isSetting && ScreenService.isInSetupWizard);
		Activity a = next(set, SetupWizard1.class);
		// Each step's next button leads on: SetupWizard1, then SetupWizard2, then SetupWizard5,
		// then back to SettingActivity.
		a.findViewById(R.id.nextButton1).performClick();
		a = next(a, SetupWizard2.class);
		a.findViewById(R.id.nextButton1).performClick();
		a = next(a, SetupWizard5.class);
		a.findViewById(R.id.nextButton1).performClick();
		next(a, SettingActivity.class);
		assertFalse(SetupWizard5.isSetting || ScreenService.isInSetupWizard);
		assertTrue(SettingActivity.cp.isChecked());
		// The default here is false, so the assertion passes only if true was stored when the
		// wizard finished.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(set).getBoolean("ignore_home", false));
	}

	@Test
	public void helpShowsItsPageAndBackCloses() {
		// Indexed by the start-from value, so the test expects the two constants to be 1 and 2.
		// Slot 0 is unused, because getString(0) would throw.
		int[] texts = {0, R.string.help_set_text, R.string.help_finger_text};
		for (int from : new int[] {Help.startfrom_set, Help.startfrom_finger}) {
			Help help = Robolectric.buildActivity(Help.class, new Intent().putExtra(Help.startFrom, from)).setup().get();
			// The page text is the first child of the back button's parent.
			TextView text = (TextView) ((android.view.ViewGroup) help.findViewById(R.id.back).getParent()).getChildAt(0);
			assertEquals(help.getString(texts[from]), text.getText().toString());
			help.findViewById(R.id.back).performClick();
			assertTrue(help.isFinishing());
		}
	}

	@Test
	public void previewSpotFollowsTheGallery() {
		PreviewActivity preview = Robolectric.setupActivity(PreviewActivity.class);
		Gallery gallery = preview.findViewById(R.id.preview_gallery);
		// Three pages, checked at both ends, 0 and 2.
		assertEquals(3, gallery.getAdapter().getCount());
		int[] spots = {R.id.spot_one, R.id.spot_two, R.id.spot_three};
		for (int at : new int[] {0, 2}) {
			gallery.setSelection(at);
			// 100 ms of looper time lets the gallery's selection callback run before the spots are
			// read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (int i = 0; i < 3; i++) {
				ImageView spot = preview.findViewById(spots[i]);
				// Only the spot at the selected index uses the on drawable, compared by the
				// resource the drawable was made from.
				assertEquals(i == at ? R.drawable.on : R.drawable.off, shadowOf(spot.getDrawable()).getCreatedFromResId());
			}
		}
	}
}
