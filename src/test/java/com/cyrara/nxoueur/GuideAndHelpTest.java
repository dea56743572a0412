package com.cyrara.nxoueur;

import static com.cyrara.nxoueur.UserActions.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Covers the first-run guide, the first-use reminder on the main screen and the help screens
 * reached from TroubleActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideAndHelpTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = app.getSharedPreferences("applocksp", 0);

	@Before
	public void setUp() {
		// Keeps guarded screens from opening EnterPassActivity first, which would otherwise be
		// what opened() returns.
		sp.edit().putBoolean("isFrontend", true).commit();
	}

	/**
	 * Takes the next started activity off Robolectric's queue, so each call consumes one entry.
	 */
	private Intent opened() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The index of the dot marked as the current page. */
	private static int currentDot(Activity guide) {
		LinearLayout dots = guide.findViewById(R.id.transfer_ll);
		int current = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.dot_true) {
				// At most one dot may be marked. The method returns -1 when none is.
				assertEquals(-1, current);
				current = i;
			}
		}
		return current;
	}

	@Test
	public void guidePagesLeadToSettingThePassword() {
		TransferActivity guide = Robolectric.buildActivity(TransferActivity.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.transfer_viewpager);
		// The pager pages and the indicator dots must match in number, five each.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, ((LinearLayout) guide.findViewById(R.id.transfer_ll)).getChildCount());
		assertEquals(0, currentDot(guide));
		View start = guide.findViewById(R.id.transfer_btn);
		// The start button stays hidden until the last page.
		assertEquals(View.GONE, start.getVisibility());

		pager.setCurrentItem(2);
		assertEquals(2, currentDot(guide));
		pager.setCurrentItem(4);
		assertEquals(4, currentDot(guide));
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertEquals(SetPassActivity.class.getName(), opened().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// Quitting from a middle page also leads to SetPassActivity and closes the guide.
		TransferActivity quitting = Robolectric.buildActivity(TransferActivity.class).setup().get();
		((ViewPager) quitting.findViewById(R.id.transfer_viewpager)).setCurrentItem(1);
		quitting.findViewById(R.id.transfer_quit).performClick();
		assertEquals(SetPassActivity.class.getName(), opened().getComponent().getClassName());
		assertTrue(quitting.isFinishing());
	}

	@Test
	public void firstUseReminder() {
		openMain();
		Intent remind = opened();
		assertEquals(RemindActivity.class.getName(), remind.getComponent().getClassName());

		RemindActivity later = Robolectric.buildActivity(RemindActivity.class, remind).setup().get();
		later.findViewById(R.id.remind_btn_negative).performClick();
		assertTrue(sp.getBoolean("isRemind", false));
		assertTrue(later.isFinishing());
		// "Later" only records that the reminder was shown and opens nothing.
		assertNull(shadowOf(app).peekNextStartedActivity());

		// Reset so the positive button can be shown to set the flag too.
		sp.edit().putBoolean("isRemind", false).commit();
		RemindActivity help = Robolectric.buildActivity(RemindActivity.class, remind).setup().get();
		help.findViewById(R.id.remind_btn_positive).performClick();
		assertTrue(sp.getBoolean("isRemind", false));
		assertEquals(TroubleActivity.class.getName(), opened().getComponent().getClassName());

		// reminded once: the main screen opens it no more
		openMain();
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	private void openMain() {
		Robolectric.buildActivity(MainActivityForVOne.class).setup();
		// The reminder opens only after the main looper runs; one second of looper time is enough
		// for it to appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void helpScreens() throws Exception {
		// The returned base URL ends in a slash, and page names are appended to it.
		String server = startServer();
		TroubleActivity trouble = Robolectric.buildActivity(TroubleActivity.class).setup().get();

		trouble.findViewById(R.id.trouble_item_faq).performClick();
		FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, opened()).setup().get();
		ListView questions = faq.findViewById(R.id.faq_lv_list);
		assertEquals(5, questions.getAdapter().getCount());
		// setup() has laid the list out, so child 0 is the first question's row.
		View first = questions.getChildAt(0);
		assertEquals("如何给应用加锁？", ((TextView) first.findViewById(R.id.troubleitem_tv_question)).getText().toString());
		assertFalse(((TextView) first.findViewById(R.id.troubleitem_tv_answer)).getText().toString().isEmpty());
		faq.findViewById(R.id.faq_rl_backarea).performClick();
		assertTrue(faq.isFinishing());

		trouble.findViewById(R.id.trouble_item_white).performClick();
		WhiteListActivity white = Robolectric.buildActivity(WhiteListActivity.class, opened()).setup().get();
		String url = shadowOf((WebView) white.findViewById(R.id.white_wv)).getLastLoadedUrl();
		assertEquals(server + "whitelist.html", url);
		try (InputStream page = new URL(url).openStream()) {
			// The "\A" delimiter makes next() return the whole page as one token.
			assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("白名单"));
		}
		white.findViewById(R.id.white_rl_backarea).performClick();
		assertTrue(white.isFinishing());

		trouble.findViewById(R.id.trouble_item_tutorial).performClick();
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, opened()).setup().get();
		assertEquals(5, ((ViewPager) tutorial.findViewById(R.id.transfer_viewpager)).getAdapter().getCount());
		tutorial.findViewById(R.id.transfer_quit).performClick();
		assertTrue(tutorial.isFinishing());
		// Unlike the first-run guide, quitting the tutorial opens no further screen.
		assertNull(shadowOf(app).peekNextStartedActivity());

		trouble.findViewById(R.id.trouble_rl_backarea).performClick();
		assertTrue(trouble.isFinishing());
	}
}
