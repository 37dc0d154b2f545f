/*
 * Keeps the download records in a single SQLite table whose text id is the primary key. Every read
 * goes through query, which turns each matching row into a DownloadItem in rowid order; the writes
 * that take a whole item build its columns with toValues. On an id that already has a row,
 * updateOrInsert overwrites it while recoverRecord leaves it. SQLiteOpenHelper opens the database
 * on first use and runs onCreate when the file does not exist yet.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbero.seer.entity.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The download records (SeerApplication.appHelper), one row per video id in download.db.
 * status: 1 downloading, 2 done, 3 waiting, 4 paused, 5 failed. Lists keep the order in which the
 * records were first added.
 */
public class DownloadDatabase extends SQLiteOpenHelper {

	private static final String databaseName = "download.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which as written leaves the table
	 * unchanged.
	 */
	private static final int databaseVersion = 1;
	private static final String tableName = "download";

	public DownloadDatabase(Context context) {
		super(context, databaseName, null, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The primary key keeps one row per id, which updateOrInsert and recoverRecord rely on;
		// the implicit rowid grows as rows are added and gives lists their order.
		db.execSQL("CREATE TABLE " + tableName + " (id TEXT PRIMARY KEY, vid TEXT, series_id TEXT,"
				+ " name TEXT, url TEXT, local_path TEXT, video_from INTEGER, clear INTEGER,"
				+ " status INTEGER, progress INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public DownloadItem getById(String id) {
		ArrayList<DownloadItem> list = query("id = ?", new String[] { id });
		// The primary key allows at most one match; null when the id has no record.
		return list.isEmpty() ? null : list.get(0);
	}

	public ArrayList<DownloadItem> listBySeries(String seriesId) {
		return query("series_id = ?", new String[] { seriesId });
	}

	/** Every record not yet done: downloading, waiting, paused or failed. */
	public ArrayList<DownloadItem> listDownloading() {
		// The text argument "2" is compared as a number because the status column has INTEGER
		// affinity.
		return query("status <> ?", new String[] { "2" });
	}

	public List<DownloadItem> listDownloaded() {
		return query("status = ?", new String[] { "2" });
	}

	public void updateStatus(String id, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		getWritableDatabase().update(tableName, values, "id = ?", new String[] { id });
	}

	public void updateProgress(String id, int progress) {
		ContentValues values = new ContentValues();
		values.put("progress", progress);
		getWritableDatabase().update(tableName, values, "id = ?", new String[] { id });
	}

	/**
	 * Writes the item over the record with its id, or adds it as a new record. Returns false only
	 * when the record could not be written.
	 */
	public boolean updateOrInsert(DownloadItem item) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = toValues(item);
		// update returns the count of changed rows; 0 means there is no record yet, so the item is
		// inserted instead.
		if (db.update(tableName, values, "id = ?", new String[] { item.getId() }) > 0) {
			return true;
		}
		// insert returns -1 when the row could not be written.
		return db.insert(tableName, null, values) != -1;
	}

	public void delete(String id) {
		getWritableDatabase().delete(tableName, "id = ?", new String[] { id });
	}

	/**
	 * Rebuilds records from the videos found on the card (FileUtil.scanVideoCache); a video that
	 * already has a record keeps it.
	 */
	public void recoverRecord(ArrayList<DownloadItem> list) {
		SQLiteDatabase db = getWritableDatabase();
		for (DownloadItem item : list) {
			// CONFLICT_IGNORE skips an id that already has a row, so a record saved as failed (5)
			// is not replaced by the scan's paused (4) state.
			db.insertWithOnConflict(tableName, null, toValues(item), SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	private ContentValues toValues(DownloadItem item) {
		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("vid", item.getVid());
		values.put("series_id", item.getSeriesId());
		values.put("name", item.getName());
		values.put("url", item.getUrl());
		values.put("local_path", item.getLocal_path());
		values.put("video_from", item.getVideo_from());
		values.put("clear", item.getClear());
		values.put("status", item.getStatus());
		values.put("progress", item.getProgress());
		return values;
	}

	private ArrayList<DownloadItem> query(String selection, String[] args) {
		ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
		// Null columns selects every column; ordering by rowid returns records in the order they
		// were first inserted.
		Cursor cursor = getReadableDatabase().query(tableName, null, selection, args, null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				DownloadItem item = new DownloadItem();
				item.setId(cursor.getString(cursor.getColumnIndex("id")));
				item.setVid(cursor.getString(cursor.getColumnIndex("vid")));
				item.setSeriesId(cursor.getString(cursor.getColumnIndex("series_id")));
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				item.setLocal_path(cursor.getString(cursor.getColumnIndex("local_path")));
				item.setVideo_from(cursor.getInt(cursor.getColumnIndex("video_from")));
				item.setClear(cursor.getInt(cursor.getColumnIndex("clear")));
				item.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				item.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
				list.add(item);
			}
		} finally {
			// Closed in finally so the cursor is released even when reading a row throws.
			cursor.close();
		}
		return list;
	}
}
