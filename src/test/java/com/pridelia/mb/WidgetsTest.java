package com.pridelia.mb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.approve.Node;
import com.pridelia.mb.approve.TreeAdapter;
import com.pridelia.mb.approve.TreeControl;
import com.pridelia.mb.pulltorefresh.PullToRefreshBase;
import com.pridelia.mb.pulltorefresh.PullToRefreshListView;
import com.pridelia.mb.utils.HttpNode;
import com.saas.mainpage.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

public class WidgetsTest extends StandInTest {

	@Test
	public void orgTreeListsExpandsAndReturnsCheckedUsers() throws Exception {
		login("demo", "demo123");
		String json = AppContext.getInstance().netServer(null, "http://saas.example/saas/moble/showOrgUser.action");
		Node root = new TreeControl().getTree(new Gson().fromJson(json, HttpNode.class), null);
		Context c = RuntimeEnvironment.getApplication();
		TreeAdapter ta = new TreeAdapter(c, root);
		ta.setCheckBox(true);
		ta.setExpandLevel(1);
		assertEquals(5, ta.getCount());
		assertEquals("技术部", ((Node) ta.getItem(2)).getText());
		assertEquals("王总", ((Node) ta.getItem(4)).getText());
		ta.ExpandOrCollapse(2);
		assertEquals(7, ta.getCount());
		ta.getView(3, null, new FrameLayout(c)).findViewById(R.id.tree_item_check).performClick();
		List<Node> selected = new TreeAdapter(c, root).getSeletedNodes();
		assertEquals(1, selected.size());
		assertEquals("张小明", selected.get(0).getText());
	}

	@Test
	public void listAsksForNextPageAtTheEndUntilNoMoreData() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final PullToRefreshListView ptr = new PullToRefreshListView(a);
		a.setContentView(ptr);
		ptr.setPullLoadEnabled(false);
		ptr.setScrollLoadEnabled(true);
		final int[] asked = new int[2];
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				asked[0]++;
				ptr.onPullDownRefreshComplete();
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				asked[1]++;
			}
		});
		ListView lv = ptr.getRefreshableView();
		String[] items = new String[40];
		java.util.Arrays.fill(items, "行");
		lv.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, items));
		ptr.doPullRefreshing(true, 500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, asked[0]);
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("not at the end yet", 0, asked[1]);
		lv.setSelection(39);
		shadowOf(Looper.getMainLooper()).idle();
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, asked[1]);
		ptr.onPullUpRefreshComplete();
		ptr.setHasMoreData(false);
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, asked[1]);
		assertEquals("没有更多了", ((TextView) ptr.getChildAt(2)).getText().toString());
	}
}
