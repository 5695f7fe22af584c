/*
 * Keeps a local SQLite store of call logs, per-contact call summaries, conversations, chat
 * messages and cached contacts, with every row tagged by the uid of the signed-in user. Most reads
 * and writes scope their SQL to the uid from getUserUid, which is re-read from PreferencesConfig
 * on each call. Call logs use two tables: putCallLog inserts the single call and then creates or
 * bumps one summary row per contact uid in the all-call-logs table, which updateAllCallLogs later
 * adjusts, while putFrsCallLog writes only the single row. Several clear and delete methods post a
 * DataLogic message after changing the tables. The constructor publishes the newest instance,
 * which getInstance returns and close clears.
 */
package com.garlero.ssound.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.garlero.ssound.entity.AllCallLogsEntity;
import com.garlero.ssound.entity.CallLogsEntity;
import com.garlero.ssound.entity.ChatHistoryEntity;
import com.garlero.ssound.entity.ContactEntity;
import com.garlero.ssound.entity.FrsCallLogsEntity;
import com.garlero.ssound.entity.FrsChatEntity;
import com.garlero.ssound.observer.DataLogic;
import com.garlero.xmpp.content.UserNode;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Extends SQLiteOpenHelper, so the database is opened only on the first getReadableDatabase call,
 * and onCreate runs only when the database file does not exist yet.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops and recreates all
     * five tables, so every stored row is lost instead of migrated.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * File name handed to SQLiteOpenHelper; a different name opens a different, initially empty
     * database.
     */
    private static final String DATABASE_NAME = "TocData";

    /**
     * Table names are shared by the CREATE strings, onUpgrade's DROP statements and every query
     * and delete below; an installed database keeps the name it was created with until its tables
     * are recreated.
     */
    private static final String TABLE_CALLLOG = "tableCallLog";
    private static final String TABLE_ALL_CALLLOG = "alltableCallLog";
    private static final String TABLE_CONVERSATION = "tableConversationList";
    private static final String TABLE_MESSAGE = "tableMessage";
    private static final String TABLE_CONTACT_LIST = "tableContactList";

    public static final String COL_ID = "_id";
    /**
     * Present in all five tables and filled from getUserUid at write time; every WHERE clause in
     * this class includes it, which is how one database holds the data of several users apart.
     */
    public static final String COL_OWNER_UID = "owner_uid";

    /**
     * Declared TEXT in most tables but INTEGER in the contact list, where it holds
     * ContactEntity.getContactId; in the summary table putCallLog sets it to the contact's phone,
     * and getChatFromMessageList reads it back from messages as a long as well as a string.
     */
    public static final String COL_DATA_ID = "col_data_id";
    /**
     * Its meaning depends on the table: call type text in both call tables, message direction
     * (INTEGER) in the message table, getTypeMsg in the conversation table, and the int cache type
     * in the contact list.
     */
    public static final String COL_DATA_TYPE = "col_data_type";
    public static final String COL_DATA_TIME = "col_data_time";
    /**
     * In the summary table this takes the latest call's getTimelongs value; in the conversation
     * table it holds getFinalTime, which getConversationList sorts on.
     */
    public static final String COL_DATA_LAST_TIME = "col_data_last_time";
    /**
     * Running counter: calls per contact in the summary table and messages per conversation;
     * putCallLog raises it by one, and updateAllCallLogs and deleteMessages change it with
     * clamping at 0.
     */
    public static final String COL_DATA_COUNT = "col_data_count";
    /**
     * Declared INTEGER but written with a call's date string, or with the text "0" by
     * updateAllCallLogs; SQLite's column affinity converts text that looks like an integer and
     * keeps other text as text.
     */
    public static final String COL_MISSED_DATA_LAST_TIME = "col_missed_data_last_time";
    /**
     * Only changed for calls of type "4"; a summary row created by a call of another type leaves
     * it NULL, because the insert does not set it and the column has no default.
     */
    public static final String COL_MISSED_DATA_COUNT = "col_missed_data_count";
    /**
     * Both call-list readers order by this column as text, so their order is the lexical order of
     * the strings getDate produced.
     */
    public static final String COL_DATA_DATE = "col_data_date";
    public static final String COL_DATA_NAME = "col_data_name";
    public static final String COL_DATA_TIME_DURATION = "col_data_time_duration";
    public static final String COL_DATA_PWD = "col_data_pwd";
    /**
     * In the message table this is either a comma-joined list of UserNode uids or the entity's own
     * phone list string; in the call table it is copied straight from
     * FrsCallLogsEntity.getPhoneList.
     */
    public static final String COL_DATA_PHONELIST = "col_data_phonelist";
    public static final String COL_DATA_CONTENT = "col_data_content";
    public static final String COL_DATA_MEETINGSTART_TIME = "col_data_meetingstart_time";
    public static final String COL_DATA_CHANGE_TYPE = "col_data_change_type";
    public static final String COL_DATA_LAST_CONTENT = "col_data_last_content";//会话列表中的最新内容
    public static final String COL_DATA_LAST_TYPE = "col_data_last_type";//会话列表中的最新类型
    public static final String COL_DATA_MEETINGID = "col_data_meetingid";

    public static final String COL_MESSAGE_AUDIO_URI = "message_audio_uri";  
    /**
     * The only message column that updateMessageMarkread changes in place; putMessage and
     * getChatFromMessageList store and read it as an int.
     */
    public static final String COL_MESSAGE_AUDIO_MARKREAD = "message_audio_markread";  


    // XMPP联系人表字段
    public static final String COL_CONTACT_UID = "contact_uid";  
    public static final String COL_CONTACT_NICKNAME = "contact_nickname";
    public static final String COL_CONTACT_PHONE = "contact_phone";
    public static final String COL_CONTACT_MOOD = "contact_mood";
    public static final String COL_CONTACT_PORTRAIT_URI = "contact_portrait_uri";
    public static final String COL_CONTACT_XMPP_URL = "contact_xmpp_url";
    /**
     * Written from ContactEntity.getUserStatus and read back with getInt, so the status is kept as
     * a number.
     */
    public static final String COL_CONTACT_USER_STATUS = "contact_user_status";
    public static final String COL_CONTACT_NAME = "contact_name";

    /**
     * One row per individual call, with no primary key or unique constraint: storing the same call
     * twice gives two rows, and deleteCallLog removes all rows sharing an id.
     */
    private static final String CREATE_TABLE_CALLLOG =  "CREATE TABLE " + TABLE_CALLLOG + " ("
            + COL_OWNER_UID + " TEXT," + COL_DATA_ID + " TEXT,"
            + COL_CONTACT_UID + " TEXT,"+ COL_CONTACT_NICKNAME + " TEXT,"
            + COL_CONTACT_PHONE + " TEXT," + COL_DATA_TIME + " TEXT,"
            + COL_DATA_TIME_DURATION + " INTEGER,"
            + COL_DATA_DATE + " TEXT,"
            + COL_DATA_TYPE + " TEXT,"
            + COL_DATA_MEETINGID + " TEXT," + COL_DATA_NAME + " TEXT,"
            + COL_DATA_PWD + " TEXT," + COL_DATA_PHONELIST + " TEXT);";

    /**
     * One summary row per owner and contact uid; that uniqueness comes only from putCallLog
     * querying before it inserts or updates, not from a constraint in the schema.
     */
    private static final String CREATE_TABLE_ALL_CALL_LOG =  "CREATE TABLE " + TABLE_ALL_CALLLOG + " ("
            + COL_OWNER_UID + " TEXT," + COL_DATA_ID + " TEXT,"
            + COL_CONTACT_UID + " TEXT,"+ COL_CONTACT_NICKNAME + " TEXT,"
            + COL_CONTACT_PHONE + " TEXT," + COL_DATA_TIME + " TEXT,"
            + COL_DATA_LAST_CONTENT + " TEXT,"
            + COL_DATA_LAST_TYPE + " TEXT,"
            + COL_DATA_LAST_TIME + " INTEGER,"
            + COL_DATA_DATE + " TEXT,"
            + COL_DATA_TIME_DURATION + " INTEGER,"
            + COL_DATA_COUNT + " INTEGER,"
            + COL_MISSED_DATA_LAST_TIME + " INTEGER,"
            + COL_MISSED_DATA_COUNT + " INTEGER,"
            + COL_DATA_TYPE + " TEXT);";

    /**
     * Message rows, also without a key; here COL_DATA_TYPE is INTEGER and carries the direction,
     * while the entity's own type string goes to COL_DATA_CHANGE_TYPE.
     */
    private static final String CREATE_TABLE_MESSAGE =  "CREATE TABLE " + TABLE_MESSAGE + " ("
            + COL_OWNER_UID + " TEXT," + COL_DATA_ID + " TEXT,"
            + COL_CONTACT_UID + " TEXT,"+ COL_DATA_TYPE + " INTEGER,"
            + COL_DATA_TIME + " TEXT," + COL_DATA_CONTENT + " TEXT,"
            + COL_CONTACT_PHONE + " TEXT," + COL_MESSAGE_AUDIO_URI + " TEXT,"
            + COL_MESSAGE_AUDIO_MARKREAD + " INTEGER,"
            + COL_DATA_MEETINGID + " TEXT," + COL_CONTACT_NICKNAME + " TEXT,"
            + COL_DATA_DATE + " TEXT," + COL_DATA_MEETINGSTART_TIME + " TEXT,"
            + COL_DATA_CHANGE_TYPE + " TEXT,"
            + COL_DATA_TIME_DURATION + " INTEGER,"
            + COL_DATA_NAME + " TEXT,"
            + COL_DATA_PWD + " TEXT," + COL_DATA_PHONELIST + " TEXT);";

    /**
     * One row per conversation; putConversation replaces a row as a whole by deleting on owner and
     * id before inserting.
     */
    private static final String CREATE_TABLE_CONVERSATION = "CREATE TABLE "
            + TABLE_CONVERSATION + " (" + COL_OWNER_UID + " TEXT,"
            + COL_DATA_ID + " TEXT," + COL_CONTACT_UID + " TEXT,"
            + COL_CONTACT_NICKNAME + " TEXT," + COL_CONTACT_PHONE
            + " TEXT," + COL_DATA_TIME + " TEXT," + COL_DATA_LAST_CONTENT
            + " TEXT," + COL_DATA_LAST_TIME + " INTEGER,"
            + COL_DATA_COUNT + " INTEGER,"
            + COL_DATA_TYPE + " TEXT);";

    /**
     * Cached contacts, split by the int type given to storageContactList and getCacheContactList,
     * which compare it as a string argument against this INTEGER column.
     */
    private static final String CREATE_TABLE_CONTACT_LIST = "CREATE TABLE "
            + TABLE_CONTACT_LIST + " (" + COL_OWNER_UID + " TEXT,"
            + COL_DATA_ID + " INTEGER," + COL_CONTACT_UID + " TEXT,"
            + COL_CONTACT_PHONE + " TEXT," + COL_CONTACT_NICKNAME + " TEXT,"
            + COL_CONTACT_NAME + " TEXT," + COL_CONTACT_MOOD + " TEXT,"
            + COL_CONTACT_XMPP_URL + " TEXT,"
            + COL_CONTACT_USER_STATUS + " INTEGER,"
            + COL_DATA_TYPE + " INTEGER,"
            + COL_CONTACT_PORTRAIT_URI + " TEXT);";

    /**
     * Static cache of the current uid; getUserUid overwrites it on every call and resetUserUid
     * sets it to null, so it holds the last value read or null.
     */
    private static String mUid = null;
    /**
     * Set by the most recent constructor call and cleared by close; it is null before any helper
     * is built and after close, and the clearDB methods skip their deletes then.
     */
    public static DbHelper mInstance;
    private String TAG = DbHelper.class.getSimpleName();

    /**
     * Does not open the database; building a second helper replaces the first one as the shared
     * instance.
     */
    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mInstance = this;
    }
    /**
     * Returns the shared helper without creating one, so a DbHelper must have been constructed
     * first and callers must cope with null after close.
     */
    public static DbHelper getInstance() {
        return mInstance;
    }
    /**
     * Creates all five tables when the file is first made; the statements lack IF NOT EXISTS, so
     * running them against an existing schema makes execSQL throw, which is why onUpgrade drops
     * first.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_ALL_CALL_LOG);
        db.execSQL(CREATE_TABLE_CALLLOG);
        db.execSQL(CREATE_TABLE_MESSAGE);
        db.execSQL(CREATE_TABLE_CONVERSATION);
        db.execSQL(CREATE_TABLE_CONTACT_LIST);
    }

    /**
     * Drops every table whatever oldVersion and newVersion are and rebuilds them through onCreate,
     * so an upgrade discards all data; a table left out of either list here would survive or be
     * missing after an upgrade.
     */
    @Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
        db.execSQL(" DROP TABLE IF EXISTS " + TABLE_ALL_CALLLOG);
        db.execSQL(" DROP TABLE IF EXISTS " + TABLE_CALLLOG);
        db.execSQL(" DROP TABLE IF EXISTS " + TABLE_CONVERSATION);
        db.execSQL(" DROP TABLE IF EXISTS " + TABLE_MESSAGE);
        db.execSQL(" DROP TABLE IF EXISTS " + TABLE_CONTACT_LIST);
        onCreate(db);  
    }

    /**
     * Empties all five tables for every owner, not only the current user; the mInstance check
     * skips the deletes once close has run, while the log line still runs.
     */
    public void clearDB() { // 清空全部数据
        if (null != mInstance) {
            SQLiteDatabase mDatabase = this.getReadableDatabase();
            mDatabase.delete(TABLE_ALL_CALLLOG, null, null);
            mDatabase.delete(TABLE_CALLLOG, null, null);
            mDatabase.delete(TABLE_CONVERSATION, null, null);
            mDatabase.delete(TABLE_MESSAGE, null, null);
            mDatabase.delete(TABLE_CONTACT_LIST, null, null);
        }
        if (PreferencesConfig.LOG_ENABLE) Log.d("lbingt", "DbHelper clearDB...");
    }

    /**
     * Like clearDB() but limited to rows whose owner equals the given uid, which may be any user,
     * not just the current one.
     */
    public void clearDB(String uid) { // 根据用户ID清空相关数据
        if (null != mInstance) {
            SQLiteDatabase mDatabase = this.getReadableDatabase();
            mDatabase.delete(TABLE_ALL_CALLLOG, COL_OWNER_UID + "=?", new String[] { uid });
            mDatabase.delete(TABLE_CALLLOG, COL_OWNER_UID + "=?", new String[] { uid });
            mDatabase.delete(TABLE_CONVERSATION, COL_OWNER_UID + "=?", new String[] { uid });
            mDatabase.delete(TABLE_MESSAGE, COL_OWNER_UID + "=?", new String[] { uid });
            mDatabase.delete(TABLE_CONTACT_LIST, COL_OWNER_UID + "=?", new String[] { uid });
        }
        if (PreferencesConfig.LOG_ENABLE) Log.d("lbingt", "DbHelper clearDB belong to ： " + uid);
    }

    /**
     * Works on the shared mInstance rather than checking this object: while it is set, the
     * database is closed and mInstance cleared, so a repeated close does nothing until another
     * DbHelper is constructed.
     */
    @Override
    public void close() {
        if (null != mInstance) {
            super.close();
            mInstance = null;
        }
    }

    /**
     * Clears the cached uid; since getUserUid re-reads PreferencesConfig on every call, this
     * affects only what mUid holds between calls.
     */
    public void resetUserUid() {
        mUid = null;
    }

    /**
     * Each SQL statement in this class calls this again for its own argument instead of reusing
     * one value per method, so every statement binds whatever PreferencesConfig returns at that
     * moment.
     */
    private String getUserUid() {
        mUid = PreferencesConfig.getUserID();
        return mUid;
    }

    // 创建会话记录对象
    public ChatHistoryEntity createConversation(Cursor cursor) {
        // Reads the cursor's current row, so the cursor must already be positioned on a
        // conversation-table row; COL_DATA_TYPE is read twice, as text for setType and as an int
        // for setTypeMsg.
        ChatHistoryEntity conversation = new ChatHistoryEntity();
        conversation.setId(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_ID)));
        conversation.setName(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_NICKNAME)));
        conversation.setPhone(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_PHONE)));
        conversation.setUser(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_UID)));
        conversation.setTime(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_TIME)));
        conversation.setType(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_TYPE)));
        conversation.setTypeMsg(cursor.getInt(cursor.getColumnIndex(DbHelper.COL_DATA_TYPE)));
        conversation.setFinalContent(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_LAST_CONTENT)));
        conversation.setFinalTime(cursor.getLong(cursor.getColumnIndex(DbHelper.COL_DATA_LAST_TIME)));
        conversation.setMessageCount(cursor.getInt(cursor.getColumnIndex(DbHelper.COL_DATA_COUNT)));
        return conversation;
    }

    /**
     * Returns the current user's conversations ordered by COL_DATA_LAST_TIME descending; a null or
     * empty cursor gives an empty list, never null.
     */
    public ArrayList<ChatHistoryEntity> getConversationList() {
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        Cursor cursor = mDatabase.query(TABLE_CONVERSATION, null, COL_OWNER_UID + "=?", new String[]{getUserUid()}, null, null, COL_DATA_LAST_TIME + " DESC");
        ArrayList<ChatHistoryEntity> conversationList = new ArrayList<ChatHistoryEntity>(2);
        ChatHistoryEntity newConversation = null;
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                newConversation = createConversation(cursor);
                conversationList.add(newConversation);
            }
        }
        // The entities hold copied values, so closing the cursor here does not affect the returned
        // list.
        if (null != cursor) {
            cursor.close();
            cursor = null;
        }
        return conversationList;
    }

    /**
     * Stores one conversation of the current user, in place of the row with the same id; its
     * message type (ChatHistoryEntity.getTypeMsg) goes into the type column.
     */
    public void putConversation(ChatHistoryEntity conversation) {
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        // The table has no unique key, so this delete makes the following insert act as a replace;
        // an id not stored yet simply deletes nothing and the insert adds it.
        mDatabase.delete(TABLE_CONVERSATION, COL_OWNER_UID + "=? AND " + COL_DATA_ID + "=?", new String[] { getUserUid(), conversation.getId() });
        ContentValues newValues = new ContentValues();
        newValues.put(COL_OWNER_UID, getUserUid());
        newValues.put(COL_DATA_ID, conversation.getId());
        newValues.put(COL_CONTACT_UID, conversation.getUser());
        newValues.put(COL_CONTACT_NICKNAME, conversation.getName());
        newValues.put(COL_CONTACT_PHONE, conversation.getPhone());
        newValues.put(COL_DATA_TIME, conversation.getTime());
        newValues.put(COL_DATA_LAST_CONTENT, conversation.getFinalContent());
        newValues.put(COL_DATA_LAST_TIME, conversation.getFinalTime());
        newValues.put(COL_DATA_COUNT, conversation.getMessageCount());
        newValues.put(COL_DATA_TYPE, conversation.getTypeMsg());
        mDatabase.insert(TABLE_CONVERSATION, null, newValues);
    }

    /**
     * Always inserts a new row, so putting the same message id twice leaves two rows that
     * deleteMessage would then remove together.
     */
    public void putMessage(FrsChatEntity message) {
        String phone = message.getBuddyPhone();
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        ContentValues newValues = new ContentValues();

        newValues.put(COL_OWNER_UID, getUserUid());
        newValues.put(COL_DATA_ID, message.getId());
        newValues.put(COL_CONTACT_UID, message.getUser());
        newValues.put(COL_DATA_MEETINGSTART_TIME, message.getMeetingStartTime());
        // The direction goes into the type column; the entity's getType is stored separately in
        // COL_DATA_CHANGE_TYPE a few lines below.
        newValues.put(COL_DATA_TYPE, message.getDirection());
        // getContent() must not be null because toString is called on it; whatever it returns is
        // stored in its string form.
        newValues.put(COL_DATA_CONTENT, message.getContent().toString());
        newValues.put(COL_CONTACT_PHONE, phone);

        newValues.put(COL_MESSAGE_AUDIO_URI, message.getAudioUri());
        newValues.put(COL_MESSAGE_AUDIO_MARKREAD, message.getAudioMarkRead());
        newValues.put(COL_DATA_MEETINGID, message.getMeetingId());
        newValues.put(COL_DATA_NAME, message.getMeetingName());
        newValues.put(COL_DATA_PWD, message.getMeetingPwd());
        newValues.put(COL_DATA_TIME, message.getTime());
        newValues.put(COL_CONTACT_NICKNAME, message.getName());
        newValues.put(COL_DATA_DATE, message.getDate());
        newValues.put(COL_DATA_CHANGE_TYPE, message.getType());
        newValues.put(COL_DATA_TIME_DURATION, message.getTimelongs());
        // A non-null node list takes precedence over getPhoneList: the uids are joined with
        // commas, for example uids a, b and c build "a,b,c," and the trailing comma is then
        // removed to give "a,b,c".
        Vector<UserNode> userNodeList = message.getUserNodeList();
        if(userNodeList!=null){
            StringBuilder strBd = new StringBuilder();
            for (UserNode user : userNodeList) {
                strBd.append(user.getUid()+",");
            }
            // An empty node list builds nothing, so the phone-list column is left unset (NULL)
            // rather than falling back to getPhoneList.
            if(strBd.length() > 0){
                strBd.deleteCharAt(strBd.length() - 1);
                newValues.put(COL_DATA_PHONELIST, strBd.toString());
            }
        }else{
            newValues.put(COL_DATA_PHONELIST, message.getPhoneList());
        }

        mDatabase.insert(TABLE_MESSAGE, null, newValues);
        newValues.clear();

    }

    /**
     * Looks the message up first and updates only when a row exists for the current owner and id;
     * every matching row then gets the entity's current mark-read value, and no other column
     * changes.
     */
    public void updateMessageMarkread(FrsChatEntity message){
        String id = message.getId();
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        ContentValues updateValues = new ContentValues();
        Cursor cursor = mDatabase.query(TABLE_MESSAGE, null, COL_OWNER_UID + "=? AND " + COL_DATA_ID + "=?", new String[] { getUserUid(), id }, null, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                updateValues.put(COL_MESSAGE_AUDIO_MARKREAD, message.getAudioMarkRead());
                mDatabase.update(TABLE_MESSAGE, updateValues, COL_OWNER_UID + "=? AND " + COL_DATA_ID + "=?", new String[] { getUserUid(), id });
            }
        }
        if (null != cursor) {
            cursor.close();
            cursor = null;
        }

    }

    /**
     * Adjusts one contact's summary row after a call was added or removed: latest-call fields come
     * from calllog, or are reset to empty text and 0 when it is null; the missed latest time comes
     * from callmissedlog's date, or the text "0". The phone argument is matched against the
     * contact uid column, not the phone column.
     */
    public void updateAllCallLogs(CallLogsEntity calllog, CallLogsEntity callmissedlog, String phone, boolean isInsert, String callType) {
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        ContentValues updateValues = new ContentValues();
        if (calllog != null) {
            updateValues.put(COL_DATA_LAST_TYPE, calllog.getType()); // 最新类型
            updateValues.put(COL_DATA_LAST_CONTENT, calllog.getDate()); // 最新内容
            updateValues.put(COL_DATA_LAST_TIME, calllog.getTimelongs());
        } else {
            updateValues.put(COL_DATA_LAST_TYPE, "");
            updateValues.put(COL_DATA_LAST_CONTENT, "");
            updateValues.put(COL_DATA_LAST_TIME, 0L);
        }
        if (callmissedlog != null) {
            updateValues.put(COL_MISSED_DATA_LAST_TIME, callmissedlog.getDate()); // 未接来电最新内容
        } else {
            updateValues.put(COL_MISSED_DATA_LAST_TIME, "0");
        }
        // When the contact has no summary row nothing is written, and the values prepared above
        // are discarded.
        Cursor cursor = mDatabase.query(TABLE_ALL_CALLLOG, null, COL_OWNER_UID + "=? AND " + COL_CONTACT_UID + "=?", new String[] { getUserUid(), phone }, null, null, null);

        if (null != cursor && cursor.getCount() > 0) {
            // Only the first matching row is read, but the update below writes the same values to
            // every row with this owner and uid.
            if (cursor.moveToNext()) {

                // The count moves by one in the direction of isInsert and is then clamped: stored
                // 3 with isInsert true gives 4, stored 1 with false gives 0, stored 0 with false
                // gives -1 and then 0; a null calllog forces 0 whatever was stored.
                int msgCount = cursor.getInt(cursor.getColumnIndex(COL_DATA_COUNT));
                if (isInsert == true) {
                    msgCount += 1;
                } else {
                    msgCount -= 1;
                }
                if (msgCount < 0 || calllog == null) {
                    msgCount = 0;
                }

                updateValues.put(COL_DATA_COUNT, msgCount);
                // callType must not be null; only "4" touches the missed count, with the same
                // one-step change and clamping, and a null callmissedlog forces it to 0. For any
                // other type the stored missed count stays as it is.
                if (callType.equals("4")) {
                    int msgcallMissedCount = cursor.getInt(cursor.getColumnIndex(COL_MISSED_DATA_COUNT));
                    if (isInsert == true) {
                        msgcallMissedCount += 1;
                    } else {
                        msgcallMissedCount -= 1;
                    }
                    if (msgcallMissedCount < 0 || callmissedlog == null) {
                        msgcallMissedCount = 0;
                    }
                    updateValues.put(COL_MISSED_DATA_COUNT, msgcallMissedCount);
                }

                mDatabase.update(TABLE_ALL_CALLLOG, updateValues, COL_OWNER_UID + "=? AND " + COL_CONTACT_UID + "=?", new String[] { getUserUid(), phone });

            }
        }
        if (null != cursor) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Loads every message of the current user, ordered by COL_DATA_ID descending; the column has
     * TEXT affinity, so the ids are compared as text, not as numbers.
     */
    public ArrayList<FrsChatEntity> getChatFromMessageList() {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(TABLE_MESSAGE);
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        Cursor cursor = queryBuilder.query(mDatabase, null, COL_OWNER_UID + "=?", new String[] { getUserUid() }, null, null, COL_DATA_ID + " DESC");
        ArrayList<FrsChatEntity> messageList = new ArrayList<FrsChatEntity>(2);
        FrsChatEntity message = null;
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // The type column is read back as the direction int, and COL_DATA_ID is read both
                // as the long given to the constructor and again below as the string id.
                int direction = cursor.getInt(cursor.getColumnIndex(DbHelper.COL_DATA_TYPE));
                String content = cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_CONTENT));
                long time = cursor.getLong(cursor.getColumnIndex(DbHelper.COL_DATA_ID));
                String uid = cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_UID));

                message = new FrsChatEntity(time, uid, direction, content);
                message.setBuddyPhone(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_PHONE)));
                message.setAudioMarkRead(cursor.getInt(cursor.getColumnIndex(DbHelper.COL_MESSAGE_AUDIO_MARKREAD)));
                message.setAudioUri(cursor.getString(cursor.getColumnIndex(DbHelper.COL_MESSAGE_AUDIO_URI)));
                message.setMeetingId(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_MEETINGID)));
                message.setMeetingName(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_NAME)));
                message.setMeetingPwd(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_PWD)));
                message.setPhoneList(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_PHONELIST)));
                message.setMeetingStartTime(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_MEETINGSTART_TIME)));
                message.setId(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_ID)));
                message.setName(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_NICKNAME)));
                // Both setPhone and setUser receive the contact uid; the stored COL_CONTACT_PHONE
                // value goes to setBuddyPhone instead.
                message.setPhone(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_UID)));
                message.setUser(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_UID)));
                message.setTime(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_TIME)));
                message.setDate(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_DATE)));
                message.setType(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_CHANGE_TYPE)));
                // Duration is read with getInt, matching the INTEGER column that putMessage fills
                // from getTimelongs.
                message.setTimelongs(cursor.getInt(cursor.getColumnIndex(DbHelper.COL_DATA_TIME_DURATION)));
                messageList.add(message);
            }
        }
        if (null != cursor) {
            cursor.close();
            cursor = null;
        }
        return messageList;
    }

    /**
     * Replaces the cached contacts of one type: that type's rows for the current user are deleted,
     * then each entry is inserted; a null or empty list keeps the old cache and only logs.
     */
    public void storageContactList(ArrayList<ContactEntity> xmpplist, int type) {// 缓存指定类型的联系人
        if (null != xmpplist && xmpplist.size() >= 1) {
            String uid = getUserUid();
            SQLiteDatabase mDatabase = this.getReadableDatabase();
            // 先删除缓存中同类型的联系人
            mDatabase.delete(TABLE_CONTACT_LIST,
                    COL_OWNER_UID + "=? AND " + COL_DATA_TYPE + "=?",
                    new String[] { getUserUid(), String.valueOf(type) });
            ContentValues newValues = null;
            // Each contact gets a fresh ContentValues, so no value from the previous entry carries
            // over when a getter returns null.
            for (ContactEntity contact : xmpplist) {
                newValues = new ContentValues();
                newValues.put(COL_OWNER_UID, uid);
                newValues.put(COL_DATA_ID, contact.getContactId());
                newValues.put(COL_CONTACT_USER_STATUS,contact.getUserStatus());
                newValues.put(COL_DATA_TYPE, type);
                newValues.put(COL_CONTACT_UID, contact.getUser());
                newValues.put(COL_CONTACT_NAME, contact.getName());
                newValues.put(COL_CONTACT_NICKNAME,contact.getXmppNickname());
                newValues.put(COL_CONTACT_MOOD, contact.getMood());
                newValues.put(COL_CONTACT_PHONE, contact.getMobileNumber());
                newValues.put(COL_CONTACT_PORTRAIT_URI, contact.getPhotoUrl());
                newValues.put(COL_CONTACT_XMPP_URL, contact.getXmppUrl());
                mDatabase.insert(TABLE_CONTACT_LIST, null, newValues);
                newValues = null;
            }
        } else {
            if (PreferencesConfig.LOG_ENABLE) Log.i(TAG, "storage xmpplist failed, xmpplist is empty.");
        }
    }


    /**
     * Returns the cached contacts of one type sorted by nickname descending as text, where SQLite
     * sorts NULL nicknames last; with nothing cached the list is empty, not null.
     */
    public ArrayList<ContactEntity> getCacheContactList(int type) {
        ArrayList<ContactEntity> xmppFriendList = new ArrayList<ContactEntity>(4);
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        Cursor cursor = mDatabase.query(TABLE_CONTACT_LIST, null, COL_OWNER_UID + "=? AND " + COL_DATA_TYPE + "=?", new String[] { getUserUid(), String.valueOf(type) }, null, null, COL_CONTACT_NICKNAME + " DESC");
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ContactEntity xmpp = new ContactEntity();
                xmpp.setUser(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_UID)));
                xmpp.setPhone(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_PHONE)));
                // COL_DATA_ID is read as a long, matching the INTEGER column that
                // storageContactList fills from getContactId.
                xmpp.setContactId(cursor.getLong(cursor.getColumnIndex(DbHelper.COL_DATA_ID)));
                xmpp.setXmppNickname(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_NICKNAME)));
                xmpp.setName(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_NAME)));
                xmpp.setCacheMood(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_MOOD)));
                xmpp.setPhotoUrl(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_PORTRAIT_URI)));
                xmpp.setXmppUrl(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_XMPP_URL)));
                xmpp.setUserStatus(cursor.getInt(cursor.getColumnIndex(DbHelper.COL_CONTACT_USER_STATUS)));
                xmppFriendList.add(xmpp);
            }
        }
        if (null != cursor) {
            cursor.close();
            cursor = null;
        }
        return xmppFriendList;
    }
    /**
     * Maps the cursor's current row onto an AllCallLogsEntity; it reads summary-only columns such
     * as the missed ones and COL_DATA_LAST_TYPE, so it is used only with cursors over the summary
     * table.
     */
    public AllCallLogsEntity createAllCallLogs(Cursor cursor) {
        AllCallLogsEntity allcalllogs = new AllCallLogsEntity();
        allcalllogs.setId(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_ID)));
        allcalllogs.setName(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_NICKNAME)));
        allcalllogs.setPhone(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_PHONE)));
        allcalllogs.setUser(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_UID)));
        allcalllogs.setTime(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_TIME)));
        allcalllogs.setDate(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_DATE)));
        allcalllogs.setType(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_TYPE)));
        allcalllogs.setTimelongs(cursor.getInt(cursor.getColumnIndex(DbHelper.COL_DATA_TIME_DURATION)));
        allcalllogs.setFinalContent(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_LAST_CONTENT)));
        allcalllogs.setFinalTime(cursor.getInt(cursor.getColumnIndex(DbHelper.COL_DATA_LAST_TIME)));
        allcalllogs.setAllCallLogCount(cursor.getInt(cursor.getColumnIndex(DbHelper.COL_DATA_COUNT)));
        allcalllogs.setFinalType(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_LAST_TYPE)));
        allcalllogs.setMissedCallLogCount(cursor.getInt(cursor.getColumnIndex(DbHelper.COL_MISSED_DATA_COUNT)));
        allcalllogs.setMissedTime(cursor.getString(cursor.getColumnIndex(DbHelper.COL_MISSED_DATA_LAST_TIME)));
        return allcalllogs;
    }


    /**
     * Returns the current user's summary rows ordered by COL_DATA_LAST_CONTENT descending, which
     * holds the latest call's date text, so the order is the lexical order of those strings.
     */
    public ArrayList<AllCallLogsEntity> getAllCallLogsList() {
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        Cursor cursor = mDatabase.query(TABLE_ALL_CALLLOG, null, COL_OWNER_UID + "=?", new String[]{getUserUid()}, null, null, COL_DATA_LAST_CONTENT + " DESC");
        ArrayList<AllCallLogsEntity> allCallLogsList = new ArrayList<AllCallLogsEntity>(cursor.getCount());
        AllCallLogsEntity newCallLog = null;

        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                newCallLog = createAllCallLogs(cursor);
                // Rows whose count has dropped to 0, for example after updateAllCallLogs with a
                // null calllog, stay in the table but are left out of this list.
                if (newCallLog.getAllCallLogCount() > 0) {
                    newCallLog = createAllCallLogs(cursor);
                    allCallLogsList.add(newCallLog);
                }
            }
        }

        if (null != cursor) {
            cursor.close();
            cursor = null;
        }
        return allCallLogsList;
    }
    /**
     * Unlike getAllCallLogsList, this keeps the summary rows of the contacts that have a call log
     * of the given type (the summary's own type is its first call's), even when their count is 0.
     */
    public ArrayList<AllCallLogsEntity> getMissedCallLogsList(int type) {
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        // The subquery picks the contact uids that have at least one single-call row of this type
        // for the owner, so the uid is bound twice: once for the summary rows and once inside the
        // subquery.
        Cursor cursor = mDatabase.query(TABLE_ALL_CALLLOG, null, COL_OWNER_UID + "=? AND " + COL_CONTACT_UID + " IN (SELECT " + COL_CONTACT_UID + " FROM " + TABLE_CALLLOG + " WHERE " + COL_OWNER_UID + "=? AND " + COL_DATA_TYPE + "=?)", new String[] { getUserUid(), getUserUid(), String.valueOf(type) }, null, null, COL_DATA_LAST_CONTENT + " DESC");
        ArrayList<AllCallLogsEntity> allCallLogsList = new ArrayList<AllCallLogsEntity>(cursor.getCount());
        AllCallLogsEntity newCallLog = null;

        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                newCallLog = createAllCallLogs(cursor);
                allCallLogsList.add(newCallLog);
            }
        }

        if (null != cursor) {
            cursor.close();
            cursor = null;
        }
        return allCallLogsList;
    }

    /**
     * Stores one call log, then creates or updates the contact's row in the all-call-logs summary
     * table. Finally it posts the resulting summary entity to DataLogic as
     * WHAT_UI_UPDATE_ALL_CALL_LOG_ADAPTER.
     * calllog.getType() must be non-null, because it is compared with "4" three times.
     */
    public void putCallLog(CallLogsEntity calllog) {
        String phone = calllog.getPhone();
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        ContentValues newValues = new ContentValues();

        // The contact is looked up before any write; it only provides the online flag of the
        // posted entity, and a null result leaves that flag as the entity's default.
        ContactEntity newContactEntity = DataLogic.getInstance().getContactByUid(calllog.getUser());

        newValues.put(COL_OWNER_UID, getUserUid());
        newValues.put(COL_DATA_ID, calllog.getId());
        newValues.put(COL_DATA_TIME, calllog.getTime());
        newValues.put(COL_CONTACT_NICKNAME, calllog.getName());
        newValues.put(COL_CONTACT_PHONE, phone);
        newValues.put(COL_CONTACT_UID, calllog.getUser());
        newValues.put(COL_DATA_DATE, calllog.getDate());
        newValues.put(COL_DATA_TYPE, calllog.getType());
        newValues.put(COL_DATA_TIME_DURATION, calllog.getTimelongs());

        // The single-call row is inserted whatever the summary state; the same ContentValues is
        // then cleared and reused for the summary row.
        mDatabase.insert(TABLE_CALLLOG, null, newValues);
        newValues.clear();

        // These latest-call fields are written in both branches below, so an existing summary
        // always takes this call as its latest, whatever its date.
        newValues.put(COL_DATA_LAST_TYPE, calllog.getType()); // 最新类型
        newValues.put(COL_DATA_LAST_CONTENT, calllog.getDate()); // 最新内容
        newValues.put(COL_DATA_LAST_TIME, calllog.getTimelongs());

        if(calllog.getType().equals("4")){
            newValues.put(COL_MISSED_DATA_LAST_TIME, calllog.getDate());
        }


        AllCallLogsEntity allcalllogsEntity = new AllCallLogsEntity();

        // Summary rows are found by the contact uid from calllog.getUser(), whereas
        // deleteAllCallLogs matches the summary row by its data id.
        Cursor cursor = mDatabase.query(TABLE_ALL_CALLLOG, null, COL_OWNER_UID + "=? AND " + COL_CONTACT_UID + "=?", new String[] { getUserUid(), calllog.getUser() }, null, null, null);

        if (null != cursor && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {

                // Existing row: the count goes from its stored value n to n + 1 in both the table
                // and the posted entity, for example 3 becomes 4; a type "4" call also adds one to
                // the missed count.
                allcalllogsEntity = createAllCallLogs(cursor);
                allcalllogsEntity.setAllCallLogCount(cursor.getInt(cursor.getColumnIndex(DbHelper.COL_DATA_COUNT)) + 1);

                if(calllog.getType().equals("4"))
                {
                    int missedCallLogCount = cursor.getInt(cursor.getColumnIndex(DbHelper.COL_MISSED_DATA_COUNT)) + 1;
                    newValues.put(COL_MISSED_DATA_COUNT, missedCallLogCount );
                    allcalllogsEntity.setMissedCallLogCount(missedCallLogCount);
                }

                newValues.put(COL_DATA_COUNT, cursor.getInt(cursor.getColumnIndex(DbHelper.COL_DATA_COUNT)) + 1);
                // Nickname and phone are overwritten from this call, so the summary shows the name
                // and phone of the newest call for that uid.
                newValues.put(COL_CONTACT_NICKNAME, calllog.getName());

                newValues.put(COL_CONTACT_PHONE, phone);

                mDatabase.update(TABLE_ALL_CALLLOG, newValues, COL_OWNER_UID + "=? AND " + COL_CONTACT_UID + "=?", new String[] { getUserUid(), calllog.getUser() });
            }
        } else {
            // New contact: the row starts with count 1 and copies the call's own time, date, type
            // and duration; its data id is set to the phone, the value deleteAllCallLogs later
            // compares against.
            newValues.put(COL_OWNER_UID, getUserUid());
            newValues.put(COL_DATA_ID, phone);
            newValues.put(COL_CONTACT_UID, calllog.getUser());
            newValues.put(COL_CONTACT_NICKNAME, calllog.getName());
            newValues.put(COL_CONTACT_PHONE, phone);
            newValues.put(COL_DATA_TIME, calllog.getTime());
            newValues.put(COL_DATA_DATE, calllog.getDate());
            newValues.put(COL_DATA_COUNT, 1);
            newValues.put(COL_DATA_TYPE, calllog.getType());
            newValues.put(COL_DATA_TIME_DURATION, calllog.getTimelongs());

            if(calllog.getType().equals("4"))
            {
                newValues.put(COL_MISSED_DATA_COUNT, 1);
                allcalllogsEntity.setMissedCallLogCount(1);
            }




            mDatabase.insert(TABLE_ALL_CALLLOG, null, newValues);



            // There is no cursor row on this path, so the posted entity is filled by hand from the
            // call with the same values just inserted.
            allcalllogsEntity.setId(phone);
            allcalllogsEntity.setUser(calllog.getUser());
            allcalllogsEntity.setName(calllog.getName());
            allcalllogsEntity.setPhone(phone);
            allcalllogsEntity.setTime(String.valueOf(calllog.getTime()));
            allcalllogsEntity.setType(calllog.getType());
            allcalllogsEntity.setAllCallLogCount(1);

        }
        // Only the online flag is taken from the contact; its name is not used, the name always
        // comes from calllog below.
        if (null != newContactEntity) {
            allcalllogsEntity.setOnline(newContactEntity.isOnline());
        }

        if (null != cursor) {
            cursor.close();
            cursor = null;
        }

        // Whichever branch ran, the posted entity ends with this call's name, phone and
        // latest-call fields, so it matches what was written to the summary row.
        allcalllogsEntity.setName(calllog.getName());
        allcalllogsEntity.setPhone(phone);

        allcalllogsEntity.setFinalType(calllog.getType());
        allcalllogsEntity.setFinalContent(calllog.getDate());
        allcalllogsEntity.setFinalTime(calllog.getTimelongs());


        // The missed time is set only for type "4"; for an existing row of another type the entity
        // keeps the missed time it read from the cursor.
        if(calllog.getType().equals("4"))
        {
            allcalllogsEntity.setMissedTime(calllog.getDate());
        }

        DataLogic.getInstance().sendMessage(DataLogic.WHAT_UI_UPDATE_ALL_CALL_LOG_ADAPTER, allcalllogsEntity);
    }
    /**
     * Stores one call row including the meeting id, name, password and phone list; unlike
     * putCallLog it changes no summary row and posts nothing to DataLogic.
     */
    public void putFrsCallLog(FrsCallLogsEntity calllog) {
        String phone = calllog.getPhone();
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        ContentValues newValues = new ContentValues();

        ContactEntity newContactEntity = DataLogic.getInstance().getContactByUid(calllog.getUser());
        String contact_name = null;
        if (newContactEntity != null) {
            contact_name = newContactEntity.getName();
        }

        newValues.put(COL_OWNER_UID, getUserUid());
        newValues.put(COL_DATA_ID, calllog.getId());
        newValues.put(COL_DATA_TIME, calllog.getTime());
        newValues.put(COL_CONTACT_NICKNAME, calllog.getName());
        newValues.put(COL_CONTACT_PHONE, phone);
        newValues.put(COL_CONTACT_UID, calllog.getUser());
        newValues.put(COL_DATA_DATE, calllog.getDate());
        newValues.put(COL_DATA_TYPE, calllog.getType());
        newValues.put(COL_DATA_TIME_DURATION, calllog.getTimelongs());
        newValues.put(COL_DATA_MEETINGID, calllog.getMeetingId());
        newValues.put(COL_DATA_NAME, calllog.getMeetingName());
        newValues.put(COL_DATA_PWD, calllog.getMeetingPwd());
        newValues.put(COL_DATA_PHONELIST, calllog.getPhoneList());

        mDatabase.insert(TABLE_CALLLOG, null, newValues);
        newValues.clear();
    }


    /**
     * Returns every single-call row of the current user for one contact uid, newest date text
     * first; the meeting columns are not read into these entities.
     */
    public ArrayList<CallLogsEntity> getCallLogsList(String contact_uid, int currentPage, int pagesize) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(TABLE_CALLLOG);
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        Cursor cursor = queryBuilder.query(mDatabase, null, COL_OWNER_UID + "=? AND " + COL_CONTACT_UID + "=?", new String[] { getUserUid(), contact_uid }, null, null, COL_DATA_DATE + " DESC");
        ArrayList<CallLogsEntity> callLogsList = new ArrayList<CallLogsEntity>(cursor.getCount());
        CallLogsEntity newCallLog = null;

        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                newCallLog = new CallLogsEntity();
                newCallLog.setId(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_ID)));
                newCallLog.setName(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_NICKNAME)));
                newCallLog.setPhone(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_PHONE)));
                newCallLog.setUser(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_UID)));
                newCallLog.setTime(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_TIME)));
                newCallLog.setDate(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_DATE)));
                newCallLog.setType(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_TYPE)));
                newCallLog.setTimelongs(cursor.getInt(cursor.getColumnIndex(DbHelper.COL_DATA_TIME_DURATION)));

                callLogsList.add(newCallLog);
            }
        }

        if (null != cursor) {
            cursor.close();
            cursor = null;
        }
        return callLogsList;
    }

    /**
     * Returns all single-call rows of the current user across every contact, including the meeting
     * fields, sorted by date text descending.
     */
    public ArrayList<FrsCallLogsEntity> getFrsCallLogsList() {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(TABLE_CALLLOG);
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        Cursor cursor = queryBuilder.query(mDatabase, null, COL_OWNER_UID + "=?", new String[] { getUserUid() }, null, null, COL_DATA_DATE + " DESC");
        ArrayList<FrsCallLogsEntity> callLogsList = new ArrayList<FrsCallLogsEntity>(cursor.getCount());
        FrsCallLogsEntity newCallLog = null;

        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                newCallLog = new FrsCallLogsEntity();
                newCallLog.setId(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_ID)));
                newCallLog.setName(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_NICKNAME)));
                newCallLog.setPhone(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_PHONE)));
                newCallLog.setUser(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_UID)));
                newCallLog.setTime(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_TIME)));
                newCallLog.setDate(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_DATE)));
                newCallLog.setType(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_TYPE)));
                newCallLog.setTimelongs(cursor.getInt(cursor.getColumnIndex(DbHelper.COL_DATA_TIME_DURATION)));
                newCallLog.setMeetingId(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_MEETINGID)));
                newCallLog.setMeetingName(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_NAME)));
                newCallLog.setMeetingPwd(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_PWD)));
                newCallLog.setPhoneList(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_PHONELIST)));
                callLogsList.add(newCallLog);
            }
        }

        if (null != cursor) {
            cursor.close();
            cursor = null;
        }
        return callLogsList;
    }
    /**
     * Same rows and mapping as getFrsCallLogsList, only sorted by date text ascending.
     */
    public ArrayList<FrsCallLogsEntity> getFrsCallLogsZhengXuList() {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(TABLE_CALLLOG);
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        Cursor cursor = queryBuilder.query(mDatabase, null, COL_OWNER_UID + "=?", new String[] { getUserUid() }, null, null, COL_DATA_DATE + " ASC");
        ArrayList<FrsCallLogsEntity> callLogsList = new ArrayList<FrsCallLogsEntity>(cursor.getCount());
        FrsCallLogsEntity newCallLog = null;

        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                newCallLog = new FrsCallLogsEntity();
                newCallLog.setId(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_ID)));
                newCallLog.setName(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_NICKNAME)));
                newCallLog.setPhone(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_PHONE)));
                newCallLog.setUser(cursor.getString(cursor.getColumnIndex(DbHelper.COL_CONTACT_UID)));
                newCallLog.setTime(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_TIME)));
                newCallLog.setDate(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_DATE)));
                newCallLog.setType(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_TYPE)));
                newCallLog.setTimelongs(cursor.getInt(cursor.getColumnIndex(DbHelper.COL_DATA_TIME_DURATION)));
                newCallLog.setMeetingId(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_MEETINGID)));
                newCallLog.setMeetingName(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_NAME)));
                newCallLog.setMeetingPwd(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_PWD)));
                newCallLog.setPhoneList(cursor.getString(cursor.getColumnIndex(DbHelper.COL_DATA_PHONELIST)));
                callLogsList.add(newCallLog);
            }
        }

        if (null != cursor) {
            cursor.close();
            cursor = null;
        }
        return callLogsList;
    }

    /**
     * Removes every message row of the current user with this id; the conversation row and its
     * count are left unchanged.
     */
    public void deleteMessage(String messageId) {
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        mDatabase.delete(TABLE_MESSAGE, COL_OWNER_UID + "=? AND " + COL_DATA_ID + "=?", new String[] { getUserUid(), messageId });
    }

    /**
     * Deletes all of a contact's messages at once but lowers the conversation's count by one only,
     * clamped at 0: a count of 5 becomes 4, a count of 1 or 0 becomes 0.
     */
    public void deleteMessages(String phone) {
        SQLiteDatabase mDatabase = this.getReadableDatabase();

        // The phone argument is compared with the contact uid column, both here and in the
        // conversation lookup below.
        mDatabase.delete(TABLE_MESSAGE, COL_OWNER_UID + "=? AND " + COL_CONTACT_UID + "=?", new String[] { getUserUid(), phone });

        ContentValues updateValues = new ContentValues();
        Cursor cursor = mDatabase.query(TABLE_CONVERSATION, null, COL_OWNER_UID + "=? AND " + COL_CONTACT_UID + "=?", new String[] { getUserUid(), phone }, null, null, null);

        if (null != cursor && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                int msgCount = cursor.getInt(cursor.getColumnIndex(COL_DATA_COUNT));

                msgCount -= 1;

                if (msgCount < 1) {
                    msgCount = 0;
                }

                updateValues.put(COL_DATA_COUNT, msgCount);

                // The update matches on owner and contact uid, so every conversation row of that
                // contact receives the count computed from the first one.
                mDatabase.update(TABLE_CONVERSATION, updateValues, COL_OWNER_UID + "=? AND " + COL_CONTACT_UID + "=?", new String[] { getUserUid(), phone });
            }
        }
        if (null != cursor) {
            cursor.close();
            cursor = null;
        }
    }


    /**
     * Clears both call-log tables for the current user, then notifies DataLogic with
     * WHAT_CLEAR_CALLLOG_LIST.
     */
    public void clearCallLogList() {
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        // Both call tables are emptied before the message is posted, so a receiver that reloads
        // the lists finds them empty.
        mDatabase.delete(TABLE_CALLLOG, COL_OWNER_UID + "=?", new String[] { getUserUid() });
        mDatabase.delete(TABLE_ALL_CALLLOG, COL_OWNER_UID + "=?", new String[] { getUserUid() });
        DataLogic.getInstance().sendMessage(DataLogic.WHAT_CLEAR_CALLLOG_LIST);
    }

    /**
     * Clears the conversations and messages of the current user, then notifies DataLogic with
     * WHAT_CLEAR_SESSION_LIST.
     */
    public void clearSessionList() {
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        // Conversations and their messages go together, so no message stays behind without its
        // conversation row.
        mDatabase.delete(TABLE_CONVERSATION, COL_OWNER_UID + "=?", new String[] { getUserUid() });
        mDatabase.delete(TABLE_MESSAGE, COL_OWNER_UID + "=?", new String[] { getUserUid() });
        DataLogic.getInstance().sendMessage(DataLogic.WHAT_CLEAR_SESSION_LIST);
    }
    /**
     * The conversation row is matched by its data id, and its messages by the contact uid.
     * WHAT_DELETE_SESSION is posted with that uid afterwards.
     */
    public void deleteConversation(ChatHistoryEntity conversation) {
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        mDatabase.delete(TABLE_CONVERSATION, COL_OWNER_UID + "=? AND " + COL_DATA_ID + "=?", new String[] { getUserUid(), conversation.getId() });
        mDatabase.delete(TABLE_MESSAGE, COL_OWNER_UID + "=? AND " + COL_CONTACT_UID + "=?", new String[] { getUserUid(), conversation.getUser() });
        DataLogic.getInstance().sendMessage(DataLogic.WHAT_DELETE_SESSION, conversation.getUser());

    }



    /**
     * Removes only the single-call rows with this id; the contact's summary row keeps its count,
     * and updateAllCallLogs with isInsert false is the method here that lowers it.
     */
    public void deleteCallLog(String calllogId) {
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        mDatabase.delete(TABLE_CALLLOG, COL_OWNER_UID + "=? AND " + COL_DATA_ID + "=?", new String[] { getUserUid(), calllogId });
    }

    /**
     * Drops the contact's summary row, matched by its data id (the phone stored when putCallLog
     * created the row), then every single-call row of that contact uid for the current user;
     * nothing is posted to DataLogic.
     */
    public void deleteAllCallLogs(AllCallLogsEntity allcallLogs) {
        SQLiteDatabase mDatabase = this.getReadableDatabase();
        mDatabase.delete(TABLE_ALL_CALLLOG, COL_OWNER_UID + "=? AND " + COL_DATA_ID + "=?", new String[] { getUserUid(), allcallLogs.getId() });
        mDatabase.delete(TABLE_CALLLOG, COL_OWNER_UID + "=? AND " + COL_CONTACT_UID + "=?", new String[] { getUserUid(), allcallLogs.getUser() });
    }


}
