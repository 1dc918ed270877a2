/*
 * Builds the organisation tree from the backend's showOrgUser reply and checks TreeAdapter against
 * it. With expand level 1 the adapter lists 5 rows, and expanding row 2 adds 2 more. Ticking the
 * checkbox of row 3 marks that node. A second adapter over the same root then returns just that
 * node, so the checked state lives in the Node objects, not in the adapter.
 */
package com.pridelia.mb;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.pridelia.mb.app.AppContext;
import com.pridelia.mb.approve.Node;
import com.pridelia.mb.approve.TreeAdapter;
import com.pridelia.mb.approve.TreeControl;
import com.pridelia.mb.utils.HttpNode;
import com.saas.mainpage.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class WidgetsTest extends StandInTest {

	@Test
	public void orgTreeListsExpandsAndReturnsCheckedUsers() throws Exception {
		login("demo", "demo123");
		String json = AppContext.getInstance().netServer(null, "https://saas.example/saas/moble/showOrgUser.action");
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
}
