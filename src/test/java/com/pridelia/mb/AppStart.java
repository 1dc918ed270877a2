/*
 * Runs start-up from login to main screen against the StandIn backend. It stores the demo
 * credentials where the login screen keeps them, launches Welcome and waits until Welcome starts
 * MainActivity. It then checks the user id the login stored, builds MainActivity from that same
 * intent, and prints its tab titles and title-bar texts.
 */
package com.pridelia.mb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridelia.mb.main.MainActivity;
import com.pridelia.mb.main.Welcome;
import com.saas.mainpage.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as a user does: the demo account saved as Login saves it, the launcher main.Welcome, then the main screen. */
public class AppStart extends StandInTest {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE).edit()
				.putString("MAP_LOGIN_USERNAME", "demo").putString("MAP_LOGIN_PASSWORD", "demo123").commit();
		Robolectric.buildActivity(Welcome.class).setup();
		// A one-slot array lets the lambda record the intent. Each poll drains every started
		// activity and keeps the one for MainActivity, and the wait fails after 20 seconds.
		Intent[] main = { null };
		awaitTrue(() -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) main[0] = i;
			return main[0] != null;
		}, 20000);
		assertEquals("1", app.getSharedPreferences("entId", 0).getString("userId", "")); // demo's, as the login stores it
		System.out.println("Logged in as demo: " + app.getSharedPreferences("entId", 0).getAll());
		// Building from the captured intent gives MainActivity whatever extras Welcome passed.
		MainActivity m = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
		ViewPager pager = (ViewPager) m.findViewById(R.id.id_viewpager);
		assertNotNull(pager);
		List<CharSequence> tabs = new ArrayList<>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			tabs.add(pager.getAdapter().getPageTitle(i));
		System.out.println("Main screen tabs: " + tabs + " (showing " + tabs.get(pager.getCurrentItem()) + ")");
		System.out.println("Title bar: " + texts(m.findViewById(R.id.common_title_bar), new ArrayList<>()));
	}

	/**
	 * Depth-first walk that adds the text of every shown, non-empty TextView under v to out, in
	 * child order, and returns out.
	 */
	static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}
}
