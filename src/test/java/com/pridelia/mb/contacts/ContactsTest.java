/*
 * Checks the contacts tab, hosted in a bare FragmentActivity, and two single-contact screens.
 * Before each test a login runs and DBManager's two static fields are cleared by reflection, so
 * the tab's first load comes from the users data and later opens read the local copy until the
 * refresh button is pressed. openTab, rows and text are helpers shared by the tests, and host
 * keeps the activity last built by openTab.
 */
package com.pridelia.mb.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelia.mb.StandInTest;
import com.pridelia.mb.activity.OneContactorDeatailActivity;
import com.pridelia.mb.checkwork.CheckWorkNode;
import com.pridelia.mb.fragments.AddressListFragment;
import com.pridelia.mb.utils.DBManager;
import com.saas.mainpage.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** The contacts tab (通讯录) and one contact's screens. */
public class ContactsTest extends StandInTest {
	/**
	 * Activity from the latest openTab call; refresh clicks and started intents are read from it.
	 */
	FragmentActivity host;

	@Before
	public void freshDevice() throws Exception {
		login("demo", "demo123");
		// DBManager keeps one database for the process: each test starts from an empty local copy
		for (String name : new String[] { "instance", "db" }) {
			Field f = DBManager.class.getDeclaredField(name);
			f.setAccessible(true);
			// Static fields, so set is given a null target; the next DBManager use builds a new
			// database.
			f.set(null, null);
		}
	}

	/** The tab as MainActivity shows it; returns its tree once it shows. */
	ListView openTab() throws Exception {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AddressListFragment()).commit();
		// Runs the commit at once; without it the fragment's views, and so code_list, would not
		// exist yet.
		host.getSupportFragmentManager().executePendingTransactions();
		ListView codes = (ListView) host.findViewById(R.id.code_list);
		awaitTrue(() -> codes.getAdapter() != null, 10000);
		return codes;
	}

	/**
	 * Reads every row of the tree in display order; each item must be a CheckWorkNode or the cast
	 * fails.
	 */
	List<String> rows(ListView codes) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < codes.getAdapter().getCount(); i++)
			out.add(((CheckWorkNode) codes.getAdapter().getItem(i)).getText());
		return out;
	}

	String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tabShowsCompanyFromLocalCopyAndRefreshes() throws Exception {
		ListView codes = openTab();
		assertEquals(Arrays.asList("示例科技有限公司", "行政部", "技术部", "后勤部", "王总"), rows(codes));
		// Opening the department at position 2 inserts its two members after it, so five rows
		// become seven.
		codes.performItemClick(null, 2, 2); // 技术部 opens
		assertEquals(Arrays.asList("示例科技有限公司", "行政部", "技术部", "张小明", "李新", "后勤部", "王总"), rows(codes));

		// the next time the tab comes from the local copy, until 刷新 asks the server again
		StandIn.find("users", "id", 3).put("name", "李欣");
		codes = openTab();
		codes.performItemClick(null, 2, 2);
		assertEquals("李新", rows(codes).get(4));
		host.findViewById(R.id.contacts_refresh).performClick();
		// Effectively final copy of codes for the lambda below.
		ListView shown = codes;
		// The refreshed tree shows five rows again with all nodes closed, so the department is
		// reopened before the new name is checked.
		awaitTrue(() -> shown.getAdapter().getCount() == 5 && !rows(shown).contains("李新"), 10000);
		codes.performItemClick(null, 2, 2);
		assertEquals("李欣", rows(codes).get(4));
	}

	@Test
	public void oneContactShowsAndHandsOnToPhone() throws Exception {
		ListView codes = openTab();
		codes.performItemClick(null, 2, 2);
		codes.performItemClick(null, 3, 3); // 张小明
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(ContactorActivity.class.getName(), open.getComponent().getClassName());
		// The user id travels as the string "1".
		assertEquals("1", open.getStringExtra("userId"));

		ContactorActivity c = Robolectric.buildActivity(ContactorActivity.class, open).setup().get();
		// The contact's fields fill in after loading, so the test waits for a non-empty name.
		awaitTrue(() -> text(c, R.id.userName).length() > 0, 10000);
		assertEquals("张小明", text(c, R.id.userName));
		assertEquals("13800000001", text(c, R.id.mobile));
		assertEquals("demo@saas.example", text(c, R.id.email));
		assertEquals("05-12", text(c, R.id.birth));
		c.findViewById(R.id.phone).performClick();
		Intent call = shadowOf(c).getNextStartedActivity();
		// The call intent is ACTION_CALL with a tel: Uri built from the mobile number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
		c.findViewById(R.id.message).performClick();
		Intent sms = shadowOf(c).getNextStartedActivity();
		assertEquals("13800000001", sms.getStringExtra("address"));

		Intent i = new Intent(RuntimeEnvironment.getApplication(), OneContactorDeatailActivity.class).putExtra("userId", "2");
		OneContactorDeatailActivity d = Robolectric.buildActivity(OneContactorDeatailActivity.class, i).setup().get();
		awaitTrue(() -> text(d, R.id.tv_activity_onecontactordetail_name).length() > 0, 10000);
		// Expected name read from the users table instead of fixed in the test.
		assertEquals(StandIn.find("users", "id", 2).get("name"), text(d, R.id.tv_activity_onecontactordetail_name));
		assertEquals("行政部", text(d, R.id.tv_activity_onecontactordetail_deapart));
		assertEquals("13800000002", text(d, R.id.tv_activity_onecontactordetail_mobile));
		assertEquals("admin@saas.example", text(d, R.id.tv_activity_onecontactordetail_email));
	}
}
