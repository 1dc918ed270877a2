/*
 * Converts a ContactsNode hierarchy into a TreeNode tree by depth-first recursion. The first call
 * on an instance creates root from the node passed in and uses root as the parent. Each child
 * becomes a TreeNode under the current parent, and children that have their own children are
 * recursed into with the new node as parent. User children get a user icon, a mobile (无 if none),
 * and a cake image when their next birthday is today or within three days. Organisation children
 * get an org icon and a leader name. The root field persists, so later calls add under the
 * parentNode argument and still return the first root.
 */
package com.pridelia.mb.contacts;

import com.pridelia.mb.utils.HttpNode;
import com.saas.mainpage.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 用以生成联系人树
 */
public class ContactsTreeControl {

    //递归父子节点个数,生成树

    HttpNode hn = null;
    List<HttpNode> list = null;
    /**
     * Shared by every recursion level. Each loop pass finishes with it before recursing, so the
     * nested call overwriting it does no harm.
     */
    TreeNode newNode = null;
    TreeNode parentNode = null;
    TreeNode gparentNode = null;

    /**
     * Set on the first call only; every call, nested or not, returns it.
     */
    TreeNode root = null;
    TreeNode top = null;

    public TreeNode getTree(ContactsNode hn, TreeNode parentNode) {

        // 如果没有跟节点, root = hn
        if (root == null) {
            // The top node gets the enterprise icon whatever its user and org flags are.
            root = new TreeNode(hn.getText(), hn.getId());
            root.setIcon(R.drawable.ent);
            root.setIsOrg(hn.getIsOrg());
            root.setIsUser(hn.getIsUser());
            root.setLeaderName(hn.getLeaderName() == null ? "无" : hn.getLeaderName());
            parentNode = root;
        }
        // 先判断有没有孩子节点，如果有，添加孩子节点到父节点

        if (hn.getChildren() != null) {
            for (int i = 0; i < hn.getChildren().size(); i++) {
                ContactsNode ch = hn.getChildren().get(i);
                newNode = new TreeNode(ch.getText(), ch.getId());


                if (ch.getIsUser()) {
                    newNode.setIcon(R.drawable.user);
                    newNode.setMobile(ch.getMobile() == null ? "无" : ch.getMobile());
                    // Birth is a string here and must contain a dash. The next birthday is the
                    // month-day joined to this year, pushed to next year if already past. A birth
                    // ending -05-10 seen on -05-08 gives day 2 and the cake image; seen on -05-12
                    // it gives nearly a year, so no image.
                    if (ch.getBirth() != null && !"".equals(ch.getBirth()) && ch.getBirth().contains("-")){
                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                        String today = dateFormat2.format(new Date());
                        Date nowdate = null;
                        Date birthday = null;

                        String birthStr = ch.getBirth();
                        int dashIndex = birthStr.indexOf("-");
                        String monthDay = birthStr.substring(dashIndex);
                        String year = today.substring(0, 4);
                        String birthTime = year + monthDay;

                        try {

                            nowdate = dateFormat2.parse(today);
                            birthday = dateFormat2.parse(birthTime);
                            if (birthday.before(nowdate)) {
                                birthday = dateFormat2.parse((Integer.parseInt(year) + 1) + monthDay);
                            }
                        } catch (ParseException e) {

                            e.printStackTrace();
                        }
                        if (birthday != null && birthday.after(nowdate)) {
                            Long day = (birthday.getTime() - nowdate.getTime()) / (24 * 60 * 60 * 1000);
                            if (day > 3) {
                                System.out.println("相差天数" + day);
                            } else if (day <= 3 && day > 0) {
                               newNode.setBirthImage(R.drawable.cake);
                            }
                        } else if (birthday != null && birthday.equals(nowdate)) {
                            newNode.setBirthImage(R.drawable.cake);
                        }
                    }

                }
                // Checked after the user branch, so a node flagged as both user and org ends up
                // with the org icon.
                if (ch.getIsOrg()) {
                    newNode.setIcon(R.drawable.org);
                    newNode.setLeaderName(ch.getLeaderName() == null ? "无" : ch.getLeaderName());
                }

                newNode.setIsOrg(ch.getIsOrg());
                newNode.setIsUser(ch.getIsUser());

                newNode.setParent(parentNode);
                parentNode.add(newNode);
                // Recurses only when the child's children list is non-null; an empty list recurses
                // once and adds nothing.
                if (hn.getChildren().get(i).getChildren() != null) {
                    getTree(hn.getChildren().get(i), newNode);
                }

            }
        }
        return root;
    }

}
