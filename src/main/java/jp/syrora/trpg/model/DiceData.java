/*
 * Holds one dice expression: how many dice of each face count to add, how many to subtract, and a
 * flat correction. roll draws random values for it, toString prints it as text such as "2D6 +
 * 1D20", and the database methods store it as one row of the bookmark or history table. The column
 * order in getCreateTableString, the keys in toContentValues and the cursor indexes in the
 * constructor must all match for a row to round-trip. The static BeforeData, shared by every
 * instance, lets addHistory skip adding the same expression twice in a row.
 */
package jp.syrora.trpg.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DiceData {

	// ダイスの面数
	public static final int[] DicesName = { 2, 3, 4, 6 , 8, 10, 12, 20,30, 100 };

	// データベースの履歴追加時のダブりを避けるため
	private static DiceData BeforeData;

	public static final String DB_bookmark = "bookmark";

	public static final String DB_history = "history";

	public static SimpleDateFormat sdf1 = new SimpleDateFormat(
			"MM.dd h:mm");
	// ダイスの数と方向性そのまま保持
	public int[][] dices;
	/**
	 * For bookmarks this is the user's name; history rows store their insertion time here instead.
	 */
	public String name;
	public int correction;
	public int id;

	public DiceData() {
		dices = new int[DicesName.length][2];
		for (int i = 0; i < DicesName.length; i++) {
			for (int j = 0; j < 2;j++) {
				dices[i][j] = 0;
			}
		}
		name = "";
		correction = 0;
	}

	/**
	 * Reads a row whose columns arrive in table order. Columns 2 to 15 hold the add/subtract pairs
	 * for the first seven dice, and the rest depend on version: version 2 continues with the
	 * 100-sided pair and then correction, version 3 with the 30- and 100-sided pairs, and version
	 * 4 with the 20-, 30- and 100-sided pairs. Any other version reads only the first seven pairs.
	 * An exception is swallowed and leaves the unread fields at the zeros set by this().
	 */
	public DiceData(SQLiteCursor c,int version) {
		this();
		try {
			id = c.getInt(0);
			name = c.getString(1);
			dices[0][0] = c.getInt(2);
			dices[0][1] = c.getInt(3);
			dices[1][0] = c.getInt(4);
			dices[1][1] = c.getInt(5);
			dices[2][0] = c.getInt(6);
			dices[2][1] = c.getInt(7);
			dices[3][0] = c.getInt(8);
			dices[3][1] = c.getInt(9);
			dices[4][0] = c.getInt(10);
			dices[4][1] = c.getInt(11);
			dices[5][0] = c.getInt(12);
			dices[5][1] = c.getInt(13);
			dices[6][0] = c.getInt(14);
			dices[6][1] = c.getInt(15);
			switch(version){
				case 2:
					dices[9][0] = c.getInt(16);
					dices[9][1] = c.getInt(17);
					correction = c.getInt(18);
					break;
				case 3:
					dices[8][0] = c.getInt(16);
					dices[8][1] = c.getInt(17);
					dices[9][0] = c.getInt(18);
					dices[9][1] = c.getInt(19);
					correction = c.getInt(20);
					break;
				case 4:
					dices[7][0] = c.getInt(16);
					dices[7][1] = c.getInt(17);
					dices[8][0] = c.getInt(18);
					dices[8][1] = c.getInt(19);
					dices[9][0] = c.getInt(20);
					dices[9][1] = c.getInt(21);
					correction = c.getInt(22);
					break;
			}

		} catch (Exception e) {
		}

	}

	public void reset() {
		for (int i = 0; i < DicesName.length; i++) {
			for (int j = 0; j < 2; j++) {
				dices[i][j] = 0;
			}
		}
		name = "";
		id = 0;
		correction = 0;
	}

	/**
	 * Each added die is rolled first, then each subtracted die, each uniformly from 1 to its face
	 * count and written in that order, with the correction last. Example: 2D6 minus 1D2 with
	 * correction -1, rolling 4, 5 and 2, gives detail "4 + 5 - 2 - 1" and sum 6. When no die is
	 * added, detail begins with " - ".
	 */
	public RollResult roll() {
		RollResult result = new RollResult();
		StringBuffer bf = new StringBuffer();
		result.sum = 0;
		boolean flag = false;
		for (int i = 0; i < DicesName.length; i++) {
			if (dices[i][0] != 0) {
				for (int j = 0; j < dices[i][0]; j++) {
					// Math.random is in [0,1), so for a d6 this yields 1 to 6.
					int temp = (int) (Math.random() * DicesName[i]) + 1;
					result.sum += temp;
					if (flag) {
						bf.append(" + ");
					}else
						flag = true;
					bf.append("" + temp);

				}
			}
		}

		for (int i = 0; i < DicesName.length; i++) {
			if (dices[i][1] != 0) {
				for (int j = 0; j < dices[i][1]; j++) {
					int temp = (int) (Math.random() * DicesName[i]) + 1;
					result.sum -= temp;
					bf.append(" - ");
					bf.append("" + temp);

				}
			}
		}

		if (correction != 0) {
			if (correction < 0) {

				bf.append(" - ");
				bf.append("" + (correction * -1));
			} else {

				bf.append(" + ");
				bf.append("" + correction);
			}
			result.sum += correction;
		}
		result.detail = bf.toString();
		return result;
	}

	@NonNull
	public static String getCreateTableString(String tableName) {
		String createSql = "create table " + tableName + " (";
		createSql += "id integer primary key autoincrement" + ",name TEXT"
				+ ",two integer"+",two1 integer"
				+ ",three integer"+",three1 integer"
				+ ",four integer"+",four1 integer"
				+ ",six integer"+",six1 integer"
				+ ",eight integer"+",eight1 integer"
				+ ",ten integer"+",ten1 integer"
				+ ",twelve integer"+",twelve1 integer"
				+ ",Twenty integer"+",Twenty1 integer"
				+ ",thirty integer"+",thirty1 integer"
				+ ",hundred integer"+",hundred1 integer"
				+ ",correction integer"+",correction1 integer" + ")";

		return createSql;
	}

	// selecton用
	public static ArrayList<DiceData> getDatas(SQLiteDatabase db, DataType type, int version) {
		ArrayList<DiceData> dataList = new ArrayList<DiceData>();
		String TableName = null;
		String sortOrder = null;
		String limit = null;
		switch (type) {
			case BookMark:
				TableName = DB_bookmark;
				break;
			case History:
				TableName = DB_history;
				sortOrder = "id desc";
				limit = "30";
				break;
			default:
				break;
		}

		SQLiteCursor c = (SQLiteCursor) db.query(TableName, null, null, null ,null , null, sortOrder, limit);
		if (c.moveToFirst() == false) {
			c.close();
		} else {
			do {
				dataList.add(new DiceData(c,version));
			} while (c.moveToNext());
			c.close();
		}
		return dataList;
	}

	// 履歴追加用
	public void addHistory(SQLiteDatabase db) {
		if (BeforeData == null || !this.equals(BeforeData)) {
			// 連続でかぶるデーターは追加しない
			ContentValues values = toContentValues(DataType.History);
			db.insert(DB_history, null, values);
			// A deep copy is kept so later edits to this object's dices do not change the value
			// the next call compares against.
			BeforeData = clone();
			Log.d("test", "add finish");
		}

	}

	// ブックマーク追加用
	public void addBookmark(SQLiteDatabase db) {

		ContentValues values = toContentValues(DataType.BookMark);
		db.insert(DB_bookmark, null, values);
		Log.d("test", "add finish");
	}

	/**
	 * id is never put, so every insert gets a new autoincrement id; name is the bookmark's own for
	 * BookMark and the current time in the "MM.dd h:mm" pattern for History.
	 */
	public ContentValues toContentValues(DataType type) {
		ContentValues values = new ContentValues();

		switch (type) {
		case BookMark:
			values.put("name", this.name);
			break;
		case History:
			values.put("name", sdf1.format(new Date()));
			break;

		default:
			break;
		}
		values.put("two", dices[0][0]);
		values.put("two1", dices[0][1]);
		values.put("three", dices[1][0]);
		values.put("three1", dices[1][1]);
		values.put("four", dices[2][0]);
		values.put("four1", dices[2][1]);
		values.put("six", dices[3][0]);
		values.put("six1", dices[3][1]);
		values.put("eight", dices[4][0]);
		values.put("eight1", dices[4][1]);
		values.put("ten", dices[5][0]);
		values.put("ten1", dices[5][1]);
		values.put("twelve", dices[6][0]);
		values.put("twelve1", dices[6][1]);
		values.put("Twenty", dices[7][0]);
		values.put("Twenty1", dices[7][1]);
		values.put("thirty", dices[8][0]);
		values.put("thirty1", dices[8][1]);
		values.put("hundred", dices[9][0]);
		values.put("hundred1", dices[9][1]);
		values.put("correction", correction);
		return values;
	}

	// cloneの作成
	@Override
	public DiceData clone() {
		DiceData Clone = new DiceData();
		for (int i = 0; i < DicesName.length; i++) {
			for (int j = 0; j < 2; j++) {
				Clone.dices[i][j] = this.dices[i][j];
			}
		}
		Clone.name = String.copyValueOf(this.name.toCharArray());
		Clone.id = this.id;
		Clone.correction = this.correction;
		return Clone;
	}

	// ダイスデーターをテキスト化
	@Override
	public String toString() {
		// Subtracted terms carry a trailing space, so 2D6 + 1D20 minus 1D4 with correction 3 reads
		// "2D6 + 1D20 - 1D4  + 3".
		StringBuffer bf = new StringBuffer();
		boolean first = true;
		for (int i = 0; i < DicesName.length; i++) {
			if (dices[i][0] != 0) {
				if (first) {
					first = false;
				} else {
					bf.append(" + ");
				}
				bf.append(dices[i][0] + "D" + DicesName[i]);
			}
		}
		for (int i = 0; i < DicesName.length; i++) {
			if (dices[i][1] != 0) {
				bf.append(" - ");
				bf.append(dices[i][1] + "D" + DicesName[i] + " ");
			}
		}

		if (correction != 0) {
			if (correction > 0) {
				bf.append(" + " + correction);
			} else {
				bf.append(" - " + (correction * -1));
			}
		}

		return bf.toString();
	}

	// 履歴ダブりの確認用
	@Override
	public boolean equals(Object o) {
		// Compares every count pair and the correction, ignoring name and id.
		boolean bool = true;
		DiceData temp = (DiceData) o;
		for (int i = 0; i < DicesName.length; i++) {
			for (int j = 0; j < 2; j++) {
				if (temp.dices[i][j] != this.dices[i][j]) {
					bool = false;
				}
			}
		}
		if (temp.correction != this.correction) {
			bool = false;
		}
		return bool;
	}

	public enum DataType {
		BookMark,
		History
	}


	/**
	 * A non-static inner class, so an instance needs an enclosing DiceData, as roll supplies.
	 */
	public class RollResult {
		public int sum;
		public String detail;
		@Override
		public String toString() {
			return detail + " = " + sum;
		}
	}


}
