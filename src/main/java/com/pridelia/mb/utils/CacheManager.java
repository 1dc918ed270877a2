/*
 * Keeps a local database copy of timeline messages with their journal, approval, share and reply
 * details plus the user record, and sends a few message actions to the server. There are two
 * save/load pairs. saveTimeLineCache and loadTimeLineMsgCache work on MsgDetailInfo beans, while
 * saveMsgCache and loadMsgCache work on raw maps whose numbers are Doubles. Both pairs write one
 * message row plus child rows in logextra, applyextra, shareextrafile and shareextrapic, chosen by
 * the appLink prefix and keyed by msgId; only the bean pair handles msg_reply. Each method that
 * uses the database first gets the DBManager singleton and opens it if closed, and the loads keep
 * only rows whose entId equals the value stored in the "entId" preferences. The network methods
 * report a "NetError" bundle through the handler when offline; otherwise they queue an
 * HttpPostThread on the thread pool and change local rows without waiting for the server.
 */
package com.pridelia.mb.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pridelia.mb.bean.ApplyFile;
import com.pridelia.mb.bean.ShareFile;
import com.pridelia.mb.bean.SharePic;
import com.pridelia.mb.bean.msg.MsgDetailInfo;
import com.pridelia.mb.bean.msg.MsgOneJournalMap;
import com.pridelia.mb.bean.msg.MsgTimeline;
import com.pridelia.mb.bean.msg.Msgs;
import com.pridelia.mb.main.MainActivity;
import com.pridelia.mb.net.ThreadPoolUtils;
import com.pridelia.mb.thread.HttpPostThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据缓存管理类，功能：  删除缓存，保存缓存，读取缓存
 *
 */
public class CacheManager {
    private static final String TAG=CacheManager.class.getName();

	/**
	 * Both arguments are kept for the object's lifetime. context supplies the application context
	 * for DBManager, the network check and the "entId" preferences. handler receives the offline
	 * NetError messages and is passed to every HttpPostThread this class queues.
	 */
	public CacheManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    private Context context;
    private Handler handler;

    /**
     * Turns any value into a single-quoted SQL literal through String.valueOf and sqlEscapeString,
     * which doubles embedded quotes. For example, "it's" becomes 'it''s', the Integer 7 becomes
     * '7' and a Double msgId 12345.0 becomes '12345.0'. A null becomes the text literal 'null',
     * not SQL NULL. Most statements below splice their values through this helper.
     */
    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 删除一条消息：通知服务器删除，并删除本地记录
     * @param map 包含msgId的请求参数
     */
    public void deleteOneMsg(Map map) {
        // Set when any stored row for this msgId has isRead 1, which this class treats as unread;
        // it decides at the end whether the unread counter on the main screen is lowered.
        boolean isRead=false;
        // When offline, nothing is deleted locally or remotely. The handler only gets a Message
        // whose what stays 0 and whose data carries NetError=true.
        if(!NetWorkUtils.isNetworkAvailable(context.getApplicationContext())){

            //没有网络
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("NetError", true);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }else{
            //有网络则更新服务器数据
            ThreadPoolUtils.execute(new HttpPostThread(handler, "https://saas.example/saas/moble/deleteOneMsg.action", map,context));
            //更新本地message表

            DBManager dbManager = DBManager.getInstance(this.context.getApplicationContext());
            // The server request above is queued before the local work and is not awaited, so the
            // local row is removed whatever the server later answers.
            if (!DBManager.isOpen()) {
                dbManager.open();
            }
            // The lookup and the delete share one transaction. setTransaction is reached only if
            // both ran without throwing, and endTransaction in finally closes the transaction on
            // every path.
            dbManager.beginTransaction();
            try {
                SharedPreferences sp = this.context.getSharedPreferences("entId", Context.MODE_PRIVATE);
                // With no stored entId the default "" makes Integer.parseInt throw
                // NumberFormatException. The catch is then taken before the lookup, so no local
                // row is deleted and the flag stays false.
                Integer entId = Integer.parseInt(sp.getString("entId",""));
                String  msgId=(String) map.get("msgId");
                String selection[]={"msgId"};
                String selectionArgs[]={msgId};
                String[] columns = {"isRead"};
                // Selects the isRead column of every message row with this msgId. More than one
                // row can match, and any one with value 1 sets the flag.
                Cursor cursor  = dbManager.find("message", selection, selectionArgs, columns, null, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Log.i("int",cursor.getInt(0)+"");
                    if(cursor.getInt(0)==1){
                        //消息为未读
                        isRead=true;
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                //删除该条消息
                String sqlSingleMessage = "delete from message where msgId="+quote(msgId);
                dbManager.executeSql(sqlSingleMessage);

                dbManager.setTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                dbManager.endTransaction();
                Log.i("saas", "添加message");
            }
            // The counter change uses the flag from the lookup and is clamped at zero. A count of
            // 3 becomes 2, while a count already at 0 is shown again as 0 instead of going to -1.
            if(isRead){
                //该消息为未读消息则将主界面通知条目改变
                if(MainActivity.getMessageCount()==0){
                    MainActivity.showMessageCount(0);
                }else{
                    //若删除一条未读消息，通知条目减1
                    MainActivity.showMessageCount(MainActivity.getMessageCount()-1);
                }

            }


        }

    }

    /**
     * 缓存改版后的时间轴消息  功能
     * @return 是否缓存成功
     */
    public boolean saveTimeLineCache(ArrayList<MsgDetailInfo> dataList){
        // A null or empty list skips the database and reports success. Otherwise all rows for all
        // items are written in one transaction. The method returns true only when setTransaction
        // was reached, and false after any exception.
        if (dataList!=null && dataList.size()>0){
            DBManager dbManager = DBManager.getInstance(this.context.getApplicationContext());
            if (!DBManager.isOpen()) {
                dbManager.open();
            }
            dbManager.beginTransaction();
            try {
                // 插入消息
                SharedPreferences sp = this.context.getSharedPreferences("entId", Context.MODE_PRIVATE);
                // Read once and written into every message row so the loaders can filter by it. A
                // missing value throws here, and the method returns false before any insert runs.
                Integer entId = Integer.parseInt(sp.getString("entId",""));
                for (int j = 0; j < dataList.size(); j++) {
                    MsgDetailInfo detailInfo = dataList.get(j);
                    String typeName = null;
                    String msgDate = null;
                    String content = null;
                    String msgId = null;
                    String appLink = null;
                    typeName = detailInfo.getTypeName();
                    msgDate = detailInfo.getMsgdate();
                    content = detailInfo.getContent();
                    msgId = detailInfo.getMsgId();
                    appLink = detailInfo.getAppLink();

                    // appLink picks the child tables for this item; a null appLink throws
                    // NullPointerException here and fails the whole batch. The three prefix tests
                    // are independent, but a string can start with at most one of journal, approve
                    // and share.
                    if (appLink.startsWith("journal")) {
                        //处理日志
                        MsgOneJournalMap oneJournalMap = detailInfo.getOneJournalMap();
                        if (oneJournalMap != null) {
                            Log.i(TAG, "oneJournalMap不为空");
                            String jrzj = oneJournalMap.getJrzj();
                            String mrjh = oneJournalMap.getMrjh();
                            String xdth = oneJournalMap.getXdth();
                            String pjrname = oneJournalMap.getPjrname();
                            String pjnr = oneJournalMap.getPjnr();
                            // Empty journal fields are turned into null, but quote renders null as
                            // the text 'null'. An empty field is therefore stored as that
                            // four-letter string, not as SQL NULL.
                            if (TextUtils.isEmpty(jrzj)) {
                                jrzj = null;
                            }
                            if (TextUtils.isEmpty(mrjh)) {
                                mrjh = null;
                            }
                            if (TextUtils.isEmpty(xdth)) {
                                xdth = null;
                            }
                            if (TextUtils.isEmpty(pjrname)) {
                                pjrname = null;
                            }
                            if (TextUtils.isEmpty(pjnr)) {
                                pjnr = null;
                            }

                            // Values are positional: a null first slot, then msgId and the journal
                            // fields in the order jrzj, mrjh, xdth, pjrname, pjnr. The loaders
                            // read them back by column name, so their different order there does
                            // not matter.
                            String sqlextra = "insert into logextra values(null,"
                                    + quote(msgId)
                                    + "," + quote(jrzj) + "," + quote(mrjh) + "," + quote(xdth) + "," + quote(pjrname) + "," + quote(pjnr) + ")";
                            dbManager.executeSql(sqlextra);
                        } else {
                            Log.i(TAG, "oneJournalMap为空");
                        }

                    }
                    // Replies are stored for every message type, not only for one appLink prefix.
                    // The condition is false only when getReplyList returns null.
                    if ((detailInfo.getReplyList()==null || detailInfo.getReplyList().size()<0)?false:true) {
                        //处理评论消息
                        for (int i = 0; i < detailInfo.getReplyList().size(); i++) {
                            ArrayList<String> pl = detailInfo.getReplyList().get(i);
                            // Each reply is a list of strings. A list of six or more writes
                            // indexes 0, 2, 3, 1 and 5 after msgId, so index 4 is never stored. A
                            // list of four or fewer writes the same first four indexes and the
                            // literal 'null' in the last column. A five-element list matches
                            // neither branch and is skipped. A list shorter than four throws on
                            // get(3) and fails the batch.
                            if (pl != null && pl.size() >= 6) {
                                String sql = "insert into msg_reply values(null,"
                                        + quote(pl.get(0)) + "," + quote(msgId) + "," + quote(pl.get(2)) + "," + quote(pl.get(3)) + "," + quote(pl.get(1)) + "," + quote(pl.get(5)) + ")";
                                dbManager.executeSql(sql);
                            } else if (pl != null && pl.size() <= 4) {
                                String sql = "insert into msg_reply values(null,"
                                        + quote(pl.get(0)) + "," + quote(msgId) + "," + quote(pl.get(2)) + "," + quote(pl.get(3)) + "," + quote(pl.get(1)) + ",'" + null + "')";
                                dbManager.executeSql(sql);
                            }
                        }
                    }
                    // Each approval attachment with both a non-empty name and a non-empty path
                    // becomes one applyextra row keyed by msgId. Entries missing either value are
                    // dropped without notice.
                    if (appLink.startsWith("approve")) {
                        //处理审批
                        ArrayList<ApplyFile> applyfile = detailInfo.getApplyfile();
                        if (applyfile != null && applyfile.size() > 0) {
                            for (int i = 0; i < applyfile.size(); i++) {
                                String fileName = applyfile.get(i).getFileName();
                                String filePath = applyfile.get(i).getFilePath();
                                if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(filePath)) {
                                    String sql = "insert into applyextra values(null," + quote(msgId) + "," + quote(fileName) + "," + quote(filePath) + ")";
                                    dbManager.executeSql(sql);
                                }
                            }
                        }
                    }
                    // Share attachments go to two tables. File rows also keep the file id and the
                    // share id, and picture rows keep the picture id. These Integer ids pass
                    // through quote, so 7 is stored as '7' and a null id as 'null'.
                    if (appLink.startsWith("share")) {
                        //处理分享
                        ArrayList<ShareFile> files = detailInfo.getFile();
                        Log.i(TAG, "分享文件缓存=" + files);
                        if (files != null && files.size() > 0) {
                            for (int i = 0; i < files.size(); i++) {
                                String fileName = files.get(i).getFileName();
                                String filePath = files.get(i).getFilePath();
                                Integer id = files.get(i).getId();
                                Integer shareId = files.get(i).getShareId();
                                if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(filePath)) {
                                    String sql = "insert into shareextrafile values(null,"
                                            + quote(msgId) + "," + quote(fileName) + "," + quote(filePath) + "," + quote(id) + "," + quote(shareId) + ")";
                                    dbManager.executeSql(sql);
                                }
                            }
                        }
                        ArrayList<SharePic>pic = detailInfo.getPic();
                        Log.i(TAG, "分享图片缓存=" + pic);
                        if (pic != null && pic.size() > 0) {
                            for (int i = 0; i < pic.size(); i++) {
                                String picName = pic.get(i).getPicName();
                                String picPath = pic.get(i).getPicPath();
                                Integer id = pic.get(i).getId();
                                if (!TextUtils.isEmpty(picName) && !TextUtils.isEmpty(picPath)) {
                                    String sqlshare = "insert into shareextrapic values(null,"
                                            + quote(msgId) + "," + quote(picName) + "," + quote(picPath) + "," + quote(id) + ")";
                                    dbManager.executeSql(sqlshare);
                                }
                            }
                        }
                    }

                    // The message row is inserted after its child rows. The value order is null,
                    // typeName, msgDate, content, msgId, appLink, picUrl, name, approveCount,
                    // entId, isRead, so it must follow the column layout of the message table.
                    String name = detailInfo.getName();
                    String picUrl = detailInfo.getPicUrl();
                    String isRead = detailInfo.getSysMsgRead();
                    String count = detailInfo.getApproveCount();

                    String sql = "insert into message values (null," + quote(typeName) + "," + quote(msgDate) + "," + quote(content) + "," +
                            quote(msgId) + "," + quote(appLink) + "," + quote(picUrl) + "," + quote(name) + "," + quote(count) + "," + quote(entId) + "," + quote(isRead) + ")";

                    dbManager.executeSql(sql);
                }
                // Reached only when every insert for every item succeeded. A failure on any single
                // item leaves setTransaction uncalled for the whole list, and the catch turns the
                // result into false.
                dbManager.setTransaction();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG,"改版后的时间轴消息缓存失败="+e.toString());
            } finally {
                dbManager.endTransaction();
                Log.i("saas", "添加message");
            }
        }else {
            //没有需要缓存的数据时直接返回成功
            return true;
        }
        return false;
    }


    /**
     * 消息缓存 功能
     * @param msgList
     * @return
     */
    public boolean saveMsgCache(List msgList) {
        // Works on raw maps in which numeric values arrive as Double, so msgId 12345.0 is stored
        // as the text '12345.0'. Null input returns true without touching the database. An empty
        // list still opens and ends an empty transaction and returns true.
        if (msgList != null) {
            DBManager dbManager = DBManager.getInstance(this.context.getApplicationContext());
            if (!DBManager.isOpen()) {
                dbManager.open();
            }
            dbManager.beginTransaction();
            try {
                // 插入消息
                SharedPreferences sp = this.context.getSharedPreferences("entId", Context.MODE_PRIVATE);
                Integer entId = Integer.parseInt(sp.getString("entId",""));
                // Map values are cast without checks. A missing key only yields null, but a value
                // of another type throws ClassCastException, and the method returns false with
                // setTransaction skipped.
                for (int j = 0; j < msgList.size(); j++) {
                    Map map = (Map) msgList.get(j);
                    String typeName = null;
                    String msgDate = null;
                    String content = null;
                    Double msgId = null;
                    String appLink = null;
                    typeName = (String) map.get("typeName");
                    msgDate = (String) map.get("msgdate");
                    content = (String) map.get("content");
                    msgId = (Double) map.get("msgId");
                    appLink = (String) map.get("appLink");

                    // Uses the same appLink dispatch as saveTimeLineCache, except that no
                    // msg_reply rows are written for maps.
                    if (appLink.startsWith("journal")) {
                        //处理日志
                        Map oneJournalMap = (Map) map.get("oneJournalMap");
                        if (oneJournalMap != null) {
                            Log.i(TAG, "oneJournalMap不为空");
                            String jrzj = (String) oneJournalMap.get("jrzj");
                            String mrjh = (String) oneJournalMap.get("mrjh");
                            String xdth = (String) oneJournalMap.get("xdth");
                            String pjrname = (String) oneJournalMap.get("pjrname");
                            String pjnr = (String) oneJournalMap.get("pjnr");
                            if (TextUtils.isEmpty(jrzj)) {
                                jrzj = null;
                            }
                            if (TextUtils.isEmpty(mrjh)) {
                                mrjh = null;
                            }
                            if (TextUtils.isEmpty(xdth)) {
                                xdth = null;
                            }
                            if (TextUtils.isEmpty(pjrname)) {
                                pjrname = null;
                            }
                            if (TextUtils.isEmpty(pjnr)) {
                                pjnr = null;
                            }

                            String sqlextra = "insert into logextra values(null,"
                                    + quote(msgId)
                                    + "," + quote(jrzj) + "," + quote(mrjh) + "," + quote(xdth) + "," + quote(pjrname) + "," + quote(pjnr) + ")";
                            dbManager.executeSql(sqlextra);
                        } else {
                            Log.i(TAG, "oneJournalMap为空");
                        }

                    }
                    if (appLink.startsWith("approve")) {
                        //处理审批
                        List applyfile = (ArrayList) map.get("applyfile");
                        if (applyfile != null && applyfile.size() > 0) {
                            for (int i = 0; i < applyfile.size(); i++) {
                                String fileName = (String) ((Map) applyfile.get(i)).get("fileName");
                                String filePath = (String) ((Map) applyfile.get(i)).get("filePath");
                                if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(filePath)) {
                                    String sql = "insert into applyextra values(null," + quote(msgId) + "," + quote(fileName) + "," + quote(filePath) + ")";
                                    dbManager.executeSql(sql);
                                }
                            }
                        }
                    }
                    if (appLink.startsWith("share")) {
                        //处理分享
                        List files = (ArrayList) map.get("file");
                        Log.i(TAG, "分享文件缓存=" + files);
                        if (files != null && files.size() > 0) {
                            for (int i = 0; i < files.size(); i++) {
                                String fileName = (String) ((Map) files.get(i)).get("fileName");
                                String filePath = (String) ((Map) files.get(i)).get("filePath");
                                Double id = (Double) ((Map) files.get(i)).get("id");
                                // The share id is read under the lower-case key "shareid".
                                // loadMsgCache writes the same key, so a list it returns can be
                                // passed back here.
                                Double shareId = (Double) ((Map) files.get(i)).get("shareid");
                                if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(filePath)) {
                                    String sqlfile = "insert into shareextrafile values(null,"
                                            + quote(msgId) + "," + quote(fileName) + "," + quote(filePath) + "," + quote(id) + "," + quote(shareId) + ")";
                                    dbManager.executeSql(sqlfile);
                                }
                            }
                        }
                        List pic = (ArrayList) map.get("pic");
                        Log.i(TAG, "分享图片缓存=" + pic);
                        if (pic != null && pic.size() > 0) {
                            for (int i = 0; i < pic.size(); i++) {
                                String picName = (String) ((Map) pic.get(i)).get("picName");
                                String picPath = (String) ((Map) pic.get(i)).get("picPath");
                                Double id = (Double) ((Map) pic.get(i)).get("id");
                                if (!TextUtils.isEmpty(picName) && !TextUtils.isEmpty(picPath)) {
                                    String sqlshare = "insert into shareextrapic values(null,"
                                            + quote(msgId) + "," + quote(picName) + "," + quote(picPath) + "," + quote(id) + ")";
                                    dbManager.executeSql(sqlshare);
                                }
                            }
                        }
                    }
                    String name = (String) map.get("name");
                    String picUrl = (String) map.get("picUrl");
                    String isRead = (String) map.get("sysMsgRead");
                    // approveCount must be present: toString on a missing key throws
                    // NullPointerException and the method returns false. A Double count is stored
                    // as its text, so 2.0 becomes '2.0'.
                    String count = map.get("approveCount").toString();
                    String sql = "insert into message values (null," + quote(typeName) + "," + quote(msgDate) + "," + quote(content) + "," +
                            quote(msgId) + "," + quote(appLink) + "," + quote(picUrl) + "," + quote(name) + "," + quote(count) + "," + quote(entId) + "," + quote(isRead) + ")";

                    dbManager.executeSql(sql);
                }
                // Unlike saveTimeLineCache, success falls through to the final return true. The
                // only false comes from the catch.
                dbManager.setTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                dbManager.endTransaction();
                Log.i("saas", "添加message");
            }
        } else {
           //没有需要缓存的数据时直接返回成功
            return true;
        }
        return true;
    }

    /**
     * 清空社交缓存 功能
     *
     * @return
     */
    public boolean clearMsgCache() {
        // Empties the message table and all five child tables in one transaction, for every entId.
        // The return value is true on every path, including when a delete throws and the catch
        // only logs it.
        DBManager dbManager = DBManager.getInstance(this.context.getApplicationContext());
        if (!DBManager.isOpen()) {
            dbManager.open();
        }
        dbManager.beginTransaction();
        try {

            String sql = "delete from message";
            dbManager.executeSql(sql);
            String sqlshare = "delete from shareextrapic";
            dbManager.executeSql(sqlshare);
            String sqlfile = "delete from shareextrafile";
            dbManager.executeSql(sqlfile);
            String sqlApply = "delete from applyextra";
            dbManager.executeSql(sqlApply);
            String sqlLog = "delete from logextra";
            dbManager.executeSql(sqlLog);
            String mReply = "delete from msg_reply";
            dbManager.executeSql(mReply);

            dbManager.setTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG,"清除时间轴缓存数据失败="+e.toString());
        } finally {
            dbManager.endTransaction();
            Log.i("saas", "清空Message");
        }
        return true;
    }
    /**
     * 读取改版后的时间轴消息缓存 功能
     *
     * @return 读取失败时返回null
     */
    public Msgs loadTimeLineMsgCache(){
        // The list is attached to msgs only after every row has been read. On any exception the
        // method returns null instead of a partial result.
        Msgs msgs = new Msgs();
        MsgTimeline msgTimeline = new MsgTimeline();
        msgs.setMsgTimeline(msgTimeline);
        ArrayList<MsgDetailInfo> detailInfos = new ArrayList<MsgDetailInfo>();
        DBManager dbManager = DBManager.getInstance(this.context.getApplicationContext());
        if (!DBManager.isOpen()) {
            dbManager.open();
        }
        try {
            SharedPreferences sp = this.context.getSharedPreferences("entId", Context.MODE_PRIVATE);
            // findAll returns every message row, and rows are filtered in Java against this value
            // using column index 7 of columns. A missing entId throws here and the method returns
            // null.
            Integer entId = Integer.parseInt(sp.getString("entId",""));

            String columns[]={"typeName","msgDate","content","msgId","appLink","picUrl","name","entId","isRead","approveCount"};
            Cursor cursor = dbManager.findAll("message", columns);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MsgDetailInfo msgList = new MsgDetailInfo();
                // getInt returns an int and entId is unboxed, so this compares numbers. A row with
                // another entId is skipped but still stepped past by moveToNext below.
                if(cursor.getInt(7)==entId){
                    msgList.setTypeName(cursor.getString(0));
                    msgList.setMsgdate(cursor.getString(1));
                    msgList.setContent(cursor.getString(2));
                    msgList.setMsgId(cursor.getString(3));
                    msgList.setAppLink(cursor.getString(4));
                    String appLink = msgList.getAppLink();
                    if (appLink.startsWith("journal")) {
                        // Child rows are looked up by msgId parsed as an int, so msgId must be
                        // plain integer text. A value such as '12345.0' throws
                        // NumberFormatException, and the whole load returns null.
                        Cursor cursorLog = dbManager.findById("logextra", "msgId", Integer.parseInt(msgList.getMsgId()), new String[]{"jrzj","mrjh","pjrname","xdth","pjnr"});
                        cursorLog.moveToFirst();
                        // If several logextra rows share a msgId, each overwrites the same
                        // MsgOneJournalMap, so the last row read wins. With no rows the journal
                        // map stays null.
                        while (!cursorLog.isAfterLast()){

                            if (msgList.getOneJournalMap()==null){
                                msgList.setOneJournalMap(new MsgOneJournalMap());
                            }
                            msgList.getOneJournalMap().setJrzj(cursorLog.getString(0));
                            msgList.getOneJournalMap().setMrjh(cursorLog.getString(1));
                            msgList.getOneJournalMap().setPjrname(cursorLog.getString(2));
                            msgList.getOneJournalMap().setXdth(cursorLog.getString(3));
                            msgList.getOneJournalMap().setPjnr(cursorLog.getString(4));
                            cursorLog.moveToNext();
                        }
                        cursorLog.close();
                    }

                    if (appLink.startsWith("approve")) {
                        // Attachments are appended in cursor order. The list is created lazily, so
                        // a message with no applyextra rows keeps getApplyfile() null rather than
                        // empty.
                        Cursor cursorApply = dbManager.findById("applyextra", "msgId", Integer.parseInt(msgList.getMsgId()), new String[]{"fileName", "filePath"});
                        cursorApply.moveToFirst();
                        while (!cursorApply.isAfterLast()) {
                            ApplyFile applyFile = new ApplyFile();
                            applyFile.setFileName(cursorApply.getString(0));
                            applyFile.setFilePath(cursorApply.getString(1));
                            if (msgList.getApplyfile()==null){
                                msgList.setApplyfile(new ArrayList<ApplyFile>());
                            }
                            msgList.getApplyfile().add(applyFile);
                            cursorApply.moveToNext();
                        }
                        cursorApply.close();
                    }

                    if (appLink.startsWith("share")) {
                        Cursor cursorFile = dbManager.findById("shareextrafile", "msgId", Integer.parseInt(msgList.getMsgId()), new String[]{"fileName", "filePath", "fileid","shareid"});
                        cursorFile.moveToFirst();
                        while (!cursorFile.isAfterLast()) {
                            ShareFile shareFile = new ShareFile();
                            shareFile.setFileName(cursorFile.getString(0));
                            shareFile.setFilePath(cursorFile.getString(1));
                            // The id columns are read as strings and parsed as ints, so every
                            // stored fileid, shareid and picid must be integer text. A value like
                            // 'null' or '3.0' throws and the load returns null.
                            shareFile.setId(Integer.parseInt(cursorFile.getString(2)));
                            shareFile.setShareId(Integer.parseInt(cursorFile.getString(3)));
                            if (msgList.getFile()==null){
                                msgList.setFile(new ArrayList<ShareFile>());
                            }
                            msgList.getFile().add(shareFile);
                            cursorFile.moveToNext();
                        }
                        cursorFile.close();
                        Cursor cursorPic = dbManager.findById("shareextrapic", "msgId", Integer.parseInt(msgList.getMsgId()), new String[]{"picName", "picPath", "picid"});
                        cursorPic.moveToFirst();
                        while (!cursorPic.isAfterLast()) {
                            SharePic sharePic = new SharePic();
                            sharePic.setPicName(cursorPic.getString(0));
                            sharePic.setPicPath(cursorPic.getString(1));
                            sharePic.setId(Integer.parseInt(cursorPic.getString(2)));
                            if (msgList.getPic()==null){
                                msgList.setPic(new ArrayList<SharePic>());
                            }
                            msgList.getPic().add(sharePic);
                            cursorPic.moveToNext();
                        }
                        cursorPic.close();
                    }
                        //处理评论
                        Cursor cursorMsgReply = dbManager.findById("msg_reply", "msgId", Integer.parseInt(msgList.getMsgId()), new String[]{"app_id", "reply_user", "reply_content", "reply_time","reply_tag"});
                        // Replies are loaded for every message regardless of appLink. Each one is
                        // rebuilt as six slots: app_id, reply_user, reply_content, reply_time, a
                        // null at index 4, and reply_tag at index 5. This matches the six-or-more
                        // shape that saveTimeLineCache accepts.
                        cursorMsgReply.moveToFirst();
                        while (!cursorMsgReply.isAfterLast()) {
                            ArrayList m = new ArrayList();
                            m.add(cursorMsgReply.getString(0));
                            m.add(cursorMsgReply.getString(1));
                            m.add(cursorMsgReply.getString(2));
                            m.add(cursorMsgReply.getString(3));
                            m.add(null);
                            m.add(cursorMsgReply.getString(4));

                            if (msgList.getReplyList()==null){
                                msgList.setReplyList(new ArrayList<ArrayList<String>>());
                            }
                            msgList.getReplyList().add(m);
                            cursorMsgReply.moveToNext();
                        }
                        cursorMsgReply.close();

                    // Scalar fields are filled after the children. isRead comes from index 8 and
                    // approveCount from index 9, both as strings.
                    msgList.setPicUrl(cursor.getString(5));
                    msgList.setName(cursor.getString(6));
                    msgList.setSysMsgRead(cursor.getString(8));
                    msgList.setApproveCount(cursor.getString(9));
                    detailInfos.add(msgList);
                }
                cursor.moveToNext();
            }
            cursor.close();
            msgs.getMsgTimeline().setList(detailInfos);
            return msgs;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("saas",e.toString());
            Log.i(TAG,"改版后的读取时间轴缓存数据失败="+e.toString());
        } finally {
            Log.i("saas", "读取本地Message");
        }
        return null;
    }


    /**
     * 消息读取缓存 功能
     *
     * @return
     */
    public List loadMsgCache() {
        // Builds raw maps in the shape saveMsgCache reads, with keys such as msgdate, sysMsgRead
        // and shareid. msgId and the file and picture ids are Doubles. Replies are not loaded
        // here. On an exception the list collected so far is returned, not null, so callers can
        // get a partial result.
        List ms = new ArrayList();
        DBManager dbManager = DBManager.getInstance(this.context.getApplicationContext());
        if (!DBManager.isOpen()) {
            dbManager.open();
        }
        try {
            SharedPreferences sp = this.context.getSharedPreferences("entId", Context.MODE_PRIVATE);
            Integer entId = Integer.parseInt(sp.getString("entId",""));

            String columns[]={"typeName","msgDate","content","msgId","appLink","picUrl","name","entId","isRead","approveCount"};
            Cursor cursor = dbManager.findAll("message", columns);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Map msgList = new HashMap();
                if(cursor.getInt(7)==entId){
                    msgList.put("typeName", cursor.getString(0));
                    msgList.put("msgdate", cursor.getString(1));
                    msgList.put("content", cursor.getString(2));
                    // msgId is read as a double and cut to an int with intValue() for each child
                    // lookup. For example, 12345.0 gives 12345, and any fractional part is
                    // dropped.
                    msgList.put("msgId", cursor.getDouble(3));
                    msgList.put("appLink", cursor.getString(4));
                    String appLink = (String) msgList.get("appLink");
                    if (appLink.startsWith("journal")) {
                        //处理日志
                        Cursor cursorLog = dbManager.findById("logextra", "msgId", ((Double) msgList.get("msgId")).intValue(), new String[]{"jrzj","mrjh","pjrname","xdth","pjnr"});
                        // The journal map is created before the loop and always stored, so a
                        // journal message with no logextra row gets an empty map. With several
                        // rows, the values of the last one remain.
                        Map oneJournalMap = new HashMap();
                        cursorLog.moveToFirst();
                        while (!cursorLog.isAfterLast()) {
                            oneJournalMap.put("jrzj", cursorLog.getString(0));
                            oneJournalMap.put("mrjh", cursorLog.getString(1));
                            oneJournalMap.put("pjrname", cursorLog.getString(2));
                            oneJournalMap.put("xdth", cursorLog.getString(3));
                            oneJournalMap.put("pjnr", cursorLog.getString(4));
                            cursorLog.moveToNext();
                        }
                        cursorLog.close();
                        msgList.put("oneJournalMap", oneJournalMap);

                    }
                    if (appLink.startsWith("approve")) {
                        //处理审批
                        Cursor cursorApply = dbManager.findById("applyextra", "msgId", ((Double) msgList.get("msgId")).intValue(), new String[]{"fileName", "filePath"});

                        // The applyfile, file and pic lists are always stored and are empty when
                        // no rows match, unlike the bean loader, which leaves them null.
                        List applyfile = new ArrayList();
                        cursorApply.moveToFirst();
                        while (!cursorApply.isAfterLast()) {
                            Map applyMap = new HashMap();
                            applyMap.put("fileName", cursorApply.getString(0));
                            applyMap.put("filePath", cursorApply.getString(1));
                            applyfile.add(applyMap);
                            cursorApply.moveToNext();
                        }
                        cursorApply.close();
                        msgList.put("applyfile", applyfile);
                    }
                    if (appLink.startsWith("share")) {
                        //处理分享
                        Cursor cursorFile = dbManager.findById("shareextrafile", "msgId", ((Double) msgList.get("msgId")).intValue(), new String[]{"fileName", "filePath", "fileid","shareid"});
                        List files = new ArrayList();
                        cursorFile.moveToFirst();
                        while (!cursorFile.isAfterLast()) {
                            Map fileMap = new HashMap();
                            fileMap.put("fileName", cursorFile.getString(0));
                            fileMap.put("filePath", cursorFile.getString(1));
                            // Ids are parsed from text with Double.parseDouble, so both '3' and
                            // '3.0' load as 3.0. A non-numeric value throws and ends the load with
                            // the partial list.
                            fileMap.put("id", Double.parseDouble(cursorFile.getString(2)));
                            fileMap.put("shareid", Double.parseDouble(cursorFile.getString(3)));
                            files.add(fileMap);
                            cursorFile.moveToNext();
                        }
                        cursorFile.close();
                        msgList.put("file", files);
                        Cursor cursorPic = dbManager.findById("shareextrapic", "msgId", ((Double) msgList.get("msgId")).intValue(), new String[]{"picName", "picPath", "picid"});

                        List msgtopics = new ArrayList();
                        cursorPic.moveToFirst();
                        while (!cursorPic.isAfterLast()) {
                            Map fileMap = new HashMap();
                            fileMap.put("picName", cursorPic.getString(0));
                            fileMap.put("picPath", cursorPic.getString(1));
                            fileMap.put("id", Double.parseDouble(cursorPic.getString(2)));
                            msgtopics.add(fileMap);
                            cursorPic.moveToNext();
                        }
                        cursorPic.close();
                        msgList.put("pic", msgtopics);

                    }
                    msgList.put("picUrl", cursor.getString(5));
                    msgList.put("name", cursor.getString(6));
                    msgList.put("sysMsgRead", cursor.getString(8));
                    // approveCount stays a String here. saveMsgCache calls toString on it, so the
                    // map can be saved again unchanged.
                    msgList.put("approveCount", cursor.getString(9));
                    ms.add(msgList);
                }
                cursor.moveToNext();
            }
            cursor.close();
            return ms;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("saas",e.toString());
        } finally {
            Log.i("saas", "读取本地Message");
        }
        return ms;
    }

    /**
     * 通过该方法将Message表中该msgID对应的未读记录isread改为2
     * 同时访问服务器将源数据修改
     */
    public void setMsgRead(String msgId) {
        // When offline, only the NetError message is sent and the stored read state is left as it
        // is. When online, the current isRead value of each matching row decides whether anything
        // happens.
        if(!NetWorkUtils.isNetworkAvailable(context.getApplicationContext())){

            //没有网络
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("NetError", true);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }else{
            DBManager dbManager = DBManager.getInstance(this.context.getApplicationContext());
            if (!DBManager.isOpen()) {
                dbManager.open();
            }
            try {
                String selection[]={"msgId"};
                String selectionArgs[]={msgId};
                String[] columns = {"isRead"};
                // Every row with this msgId is checked. Only rows with isRead 1 queue a server
                // update and a local change, so a message already at 2 sends nothing. Two unread
                // rows with the same msgId would each queue one request.
                Cursor cursor  = dbManager.find("message", selection, selectionArgs, columns, null, null);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    Log.i("int",cursor.getInt(0)+"");
                    if(cursor.getInt(0)==1){
                        //消息为未读
                        Map map = new HashMap();
                        map.put("msgId", msgId);
                        ThreadPoolUtils.execute(new HttpPostThread(handler, "https://saas.example/saas/moble/updateOneMsg.action", map, context));
                        new ArrayList<String>();
                        // The local update runs right after the request is queued, without waiting
                        // for the server. It sets isRead from 1 to 2 on all rows with this msgId.
                        String sql = "update message set isRead =2 where msgId ="+quote(msgId);
                        dbManager.executeSql(sql);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.i("saas", "修改消息为已读");
            }

        }


    }

    /**
     * 执行点赞sql 并访问网络
     * @param msgId
     */
    public void approveAdd(String msgId){

        // When offline, NetError is sent and the count is left alone. When online, the local count
        // is raised first and the server is then told, without waiting for its reply.
        if(!NetWorkUtils.isNetworkAvailable(context.getApplicationContext())){
            //没有网络
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("NetError", true);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }else{
            DBManager dbManager = DBManager.getInstance(this.context.getApplicationContext());
            if (!DBManager.isOpen()) {
                dbManager.open();
            }
            try {
                // The database adds 1 to the stored value inside the UPDATE itself, so no prior
                // read is needed; a stored count of 3 becomes 4.
                String sql = "update message set approveCount = approveCount+1 where msgId ="+quote(msgId);
                dbManager.executeSql(sql);
                //通知服务器
                Map map = new HashMap();
                map.put("msgId", msgId);
                ThreadPoolUtils.execute(new HttpPostThread(handler, "https://saas.example/saas/moble/approveMsg.action", map, context));

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.i("saas", "修改赞的次数");
            }
        }

    }


    /**
     * 异步提交评论到网络
     *
     * @param msgId
     * @param replyContent
     * @return 始终返回false
     */
    public boolean reply(String msgId, String replyContent, String userName, String filePath, String tags) {
        // flag is never changed, so the method returns false on every path, whether or not queuing
        // the request threw.
        boolean flag=false;

        // Only msgId, replyContent and replyTags are placed in the request, under exactly these
        // keys.
        Map arg = new HashMap();
        arg.put("msgId", msgId);
        arg.put("replyContent", replyContent);
        arg.put("replyTags", tags);
        DBManager dbManager = DBManager.getInstance(this.context.getApplicationContext());
        if (!DBManager.isOpen()) {
            dbManager.open();
        }
        try {
            ThreadPoolUtils.execute(new HttpPostThread(handler, "https://saas.example/saas/moble/addReply.action", arg, context));
        } catch (Exception e) {
            e.printStackTrace();
            //不处理直接返回false
        }

        return flag;
    }

    /**
     * 将用户信息保存到本地数据库
     *
     * @param userName
     * @param entName
     * @param filePath
     * @return
     */

    public boolean saveUserInfo(String userName, String entName, String filePath) {
        // The table is cleared before the insert so that it holds only the newest user record. The
        // two statements do not share a transaction, so a failing insert leaves the table empty.
        // false is returned on every path.
        boolean flag=false;
        DBManager dbManager = DBManager.getInstance(this.context.getApplicationContext());
        if (!DBManager.isOpen()) {
            dbManager.open();
        }
        try {
            // Values are positional: a null first slot, then userName, entName and filePath.
            String insertuser = "insert into user_info values(null," + quote(userName) + "," + quote(entName) + "," + quote(filePath) + ")";
            dbManager.executeSql("delete from user_info");
            dbManager.executeSql(insertuser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 清除登录信息 功能
     *
     */
    public void deleteUserInfo() {
        // There is no try/catch here, unlike the other methods, so an exception from open or
        // executeSql reaches the caller.
        DBManager dbManager = DBManager.getInstance(this.context.getApplicationContext());
        if (!DBManager.isOpen()) {
            dbManager.open();
        }

            dbManager.executeSql("delete from user_info");

    }

    /**
     * 读取本地用户信息
     *
     * @return
     */
    public List getUserInfo() {
        // Returns one map per user_info row, keyed username, account and filePath. Because
        // saveUserInfo clears the table first, there is normally one row. An empty table gives an
        // empty list, and an exception returns whatever was read before it.
        List lt = new ArrayList();
        DBManager dbManager = DBManager.getInstance(this.context.getApplicationContext());
        if (!DBManager.isOpen()) {
            dbManager.open();
        }
        try {

            String columns[]={"username","account","filePath"};
            Cursor cursor = dbManager.findAll("user_info", columns);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                Map userCache = new HashMap();
                userCache.put("username", cursor.getString(0));
                userCache.put("account", cursor.getString(1));
                userCache.put("filePath", cursor.getString(2));
                lt.add(userCache);
                cursor.moveToNext();
            }
            cursor.close();

            return lt;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lt;
    }
}
