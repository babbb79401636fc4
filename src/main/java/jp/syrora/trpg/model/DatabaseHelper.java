/*
 * Opens the app's SQLite database, which holds two tables of saved dice sets (bookmarks and
 * history), both built from the column layout DiceData supplies. When the schema version changes,
 * onUpgrade reads the old rows using the old layout, drops and recreates both tables, and inserts
 * the rows again. read and write each open a fresh helper, pass the database to a DBProcess
 * callback and close it afterwards, so callers never hold a connection themselves.
 */
package jp.syrora.trpg.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "tom.db";

	public static final int DB_VERSION = 4;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		CreateTable(db);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {
		// Rows are parsed with oldVersion so the cursor indexes match the old table layout;
		// history comes back as at most the 30 newest rows, so any older history is not carried
		// over.
		ArrayList<DiceData> bookmarks = DiceData.getDatas(db, DiceData.DataType.BookMark,oldVersion);
		ArrayList<DiceData> datas = DiceData.getDatas(db,DiceData.DataType.History,oldVersion);
		try {
			db.delete(DiceData.DB_history, null, null);
			db.delete(DiceData.DB_bookmark, null, null);
			String sql = "drop table " + DiceData.DB_history + ";";
			db.execSQL(sql);
			Log.d("test","データベース削除");
			sql = "drop table " + DiceData.DB_bookmark + ";";
			db.execSQL(sql);
			Log.d("test","データベース削除");

			//table作成
			CreateTable(db);
			for(DiceData bookData: bookmarks){
				bookData.addBookmark(db);
			}
			// This goes through addHistory, so each row's name becomes the current time and a row
			// equal to the one just added is skipped. datas is newest first: the oldest goes back
			// first, so the newest keeps the highest id.
			for(int i = datas.size() - 1; i >= 0; i--){
				datas.get(i).addHistory(db);
			}
		} catch (Exception e) {
			// A failure is only logged, and the tables keep whatever state the steps above had
			// reached.
			Log.e("test","miss dataBase Upgrade");
		}
	}

	// table作成
	private void CreateTable(SQLiteDatabase db){
		db.execSQL(DiceData.getCreateTableString(DiceData.DB_bookmark));
		db.execSQL(DiceData.getCreateTableString(DiceData.DB_history));
	}


	public static <T> T read(Context context,DBProcess<T> handler){
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			// The database is closed in finally even when process throws, so the handler must not
			// keep db or any cursor from it after returning.
			return handler.process(db);
		}finally {
			db.close();
		}
	}

	public static  void write(Context context,DBProcess<Object> handler){
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			// The handler's return value is discarded, so this suits callbacks that only insert or
			// delete.
			handler.process(db);
		}finally {
			db.close();
		}
	}


	public interface DBProcess<T>{
		T process(SQLiteDatabase db);
	}
}
