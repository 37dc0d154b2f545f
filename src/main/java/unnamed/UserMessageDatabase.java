/*
 * Stores user messages in the single SQLite table "usermsg" and reads them back as KbMessage
 * objects, shared through one lazily created instance from getInstance. addMessage inserts one row
 * using bound arguments, isExist and queryAll read rows by message id, and deleteMessage and
 * deleteAllMessage remove rows. Each method catches and prints its own exceptions and falls back
 * to a default result. isExist, queryAll and both delete methods close the database they opened
 * before returning.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbero.seer.entity.KbMessage;

import java.util.ArrayList;

/**
 * 数据库操作类
 * 
 */
public class UserMessageDatabase extends SQLiteOpenHelper {

	public static UserMessageDatabase sharedInstance;
	public static final String tableName = "usermsg";
	public static final String msgIdColumn = "user_msg_id";
	public static final String titleColumn = "user_msg_title";
	public static final String contentColumn = "user_msg_content";
	public static final String picUrlColumn = "user_msg_picurl";
	public static final String timeColumn = "user_msg_time";
	public static final String typeColumn = "user_msg_type";
	public static final String vidColumn = "user_msg_vid";
	public static final String vurlColumn = "user_msg_vurl";
	public static final String flagColumn = "user_flag";

	private static final String databaseName = "user.db";
	private static final int databaseVersion = 1;

	/**
	 * Being synchronized means that concurrent first calls create only one helper. Later calls get
	 * that helper whatever context they pass.
	 */
	public static synchronized UserMessageDatabase getInstance(Context context) {
		if (sharedInstance == null) {
			sharedInstance = new UserMessageDatabase(context);
		}
		return sharedInstance;
	}

	public UserMessageDatabase(Context context) {
		super(context, databaseName, null, databaseVersion);
	}

	public UserMessageDatabase(Context context, String name, SQLiteDatabase.CursorFactory cf, int version) {
		super(context, name, cf, version);
	}

	@Override
	 public void onCreate(SQLiteDatabase db) {
    	StringBuffer sb = new StringBuffer();
        // Besides the autoincrement _id and the integer message id, every column is declared
        // VARCHAR(50). TimeStamp is filled with the local time when a row is inserted. A failure
        // here is only printed, so the table may not exist afterwards.
        sb.append("CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
        		msgIdColumn+" INTEGER," +titleColumn+" VARCHAR(50),"+ contentColumn +"  VARCHAR(50), "
                + picUrlColumn + " VARCHAR(50), "+
                timeColumn + " VARCHAR(50),"+typeColumn+" VARCHAR(50),"+vidColumn+" VARCHAR(50),"+vurlColumn+" VARCHAR(50),"+flagColumn+" VARCHAR(50)," +
                " TimeStamp NOT NULL DEFAULT (datetime('now','localtime' )) )");
        LogUtil.e("sql:",""+sb.toString());
        try {
			db.execSQL(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
       
    }

	/**
	 * 更新表(先删除原来的历史记录，然后重新创建一个空表)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = " DROP TABLE IF EXISTS "+tableName;
		// Any version change drops every stored message before the empty table is rebuilt.
		db.execSQL(sql);
		onCreate(db);
	}
	/**
	 * 添加消息
	 * 
	 * @param kbMessage
	 * @return
	 */
	public boolean addMessage(KbMessage kbMessage) {
		StringBuffer sf = new StringBuffer();
		sf.append("insert into "+tableName+" (user_msg_id,"+
				titleColumn+","+
				contentColumn+","+
				picUrlColumn+","+
				timeColumn+","+
				typeColumn+","+
				vidColumn+","+
				vurlColumn+","+
				flagColumn+""+
				")");
		// The nine placeholders match the nine listed columns in the same order as bindArgs.
		sf.append(" values(?,?,?,?,?,?,?,?,?)");
		// 值以文本形式绑定，避免引号破坏语句
		Object[] bindArgs = { ""+kbMessage.getMsg_id(), ""+kbMessage.getTitle(), ""+kbMessage.getContent(),
				""+kbMessage.getPicUrl(), ""+kbMessage.getTime(), ""+kbMessage.getMsg_type(), ""+kbMessage.getVid(),
				""+kbMessage.getVurl(), ""+kbMessage.getFlag() };
		LogUtil.e("sql:",""+sf.toString());

		// state becomes true only if execSQL returns without throwing.
		boolean state = false;
		// 开启数据库
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL(sf.toString(), bindArgs);
			state = true;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return state;
	}

	/*根据消息ID判断是否存在*/
	public boolean isExist(String msgId) {
		boolean isInDB = false;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
            db = this.getReadableDatabase();
            cursor = db.query(tableName, null, msgIdColumn+" = ?",
					new String[] { msgId }, null, null, null);
			// One matching row is enough. Returning here still runs the finally block. On any
			// exception isInDB stays false, so errors read as "not present".
			if (cursor.moveToNext()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Either stays null when opening the database or running the query threw.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return isInDB;
	}
	/**
	 * 查询所有消息
	 * 
	 * @return
	 */
	public ArrayList<KbMessage> queryAll() {
		ArrayList<KbMessage> kbMessages = null;
		Cursor cursor = null;
        SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			// A null column list selects every column, and rows come newest message id first.
			cursor = db.query(tableName, null, null, null, null, null, msgIdColumn+" desc");
			// The list is created only after the query succeeds. If opening or querying throws,
			// the method returns null. If a row fails partway through, it returns the rows read so
			// far.
			kbMessages = new ArrayList<KbMessage>();
			while (cursor.moveToNext()) {
				KbMessage kbMessage = new KbMessage();
				// The id is read as an integer and returned as text, so a stored 42 becomes "42".
				kbMessage.setMsg_id(cursor.getInt(cursor.getColumnIndex(msgIdColumn))+"");
				kbMessage.setTitle(cursor.getString(cursor.getColumnIndex(titleColumn)));
				kbMessage.setContent(cursor.getString(cursor.getColumnIndex(contentColumn)));
				kbMessage.setPicUrl(cursor.getString(cursor.getColumnIndex(picUrlColumn)));
				kbMessage.setTime(cursor.getString(cursor.getColumnIndex(timeColumn)));
				// The type was stored as text. "3" parses to 3, but a non-integer such as "null"
				// throws and stops the loop.
				kbMessage.setMsg_type(Integer.parseInt(cursor.getString(cursor.getColumnIndex(typeColumn))));
				kbMessage.setVid(cursor.getString(cursor.getColumnIndex(vidColumn)));
				kbMessage.setVurl(cursor.getString(cursor.getColumnIndex(vurlColumn)));
				kbMessage.setFlag(cursor.getString(cursor.getColumnIndex(flagColumn)));
				kbMessages.add(kbMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
			}

            if(db != null){
                db.close();
            }

		}
		return kbMessages;
	}
	/**
	 * 删除数据记录
	 * 
	 * @param msgID
	 */
	public int deleteMessage(String msgID) {
		SQLiteDatabase db = null;
		int count = 0;
		try {
			db = this.getWritableDatabase();
			String where =msgIdColumn+"=?";// 删除数据的条件
			String[] whereValue = { msgID };// 占位字符串被where后面的条件数组具体的值取代
			// Every row with this id is removed, including duplicates. The count is 0 when nothing
			// matched or when an error occurred.
			count = db.delete(tableName, where, whereValue);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
		return count;
	}
	public void deleteAllMessage() {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// A null where clause deletes every row. i is the number of rows removed.
			int  i=db.delete(tableName,null,null);
			LogUtil.e("i",""+i);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(db != null){
				db.close();
			}
		}
	}
}
