/*
 * Unit tests for DiceData, covering both its in-memory formula and its database round trip. Each
 * die kind has a slot in dices, with [0] counting added dice and [1] counting subtracted ones,
 * plus a correction. The tests check that roll keeps each die in range and matches its detail
 * string, and how toString writes the formula. They also check that equals ignores name and id,
 * that rows are read by each version's column layout, and that history returns the newest 30. Each
 * database is made with SQLiteDatabase.create(null), so it lives only in memory and nothing
 * persists between tests.
 */
package jp.syrora.trpg.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DiceDataTest {

    /** 2D6 - 1D4 with the given correction. */
    private static DiceData mixed(int correction) {
        DiceData data = new DiceData();
        // Slots follow the column order two, three, four, six and so on, so [3] is D6 and [2] is
        // D4.
        data.dices[3][0] = 2;
        data.dices[2][1] = 1;
        data.correction = correction;
        return data;
    }

    @Test
    public void rollKeepsEachDieInRangeAndSumsTheDetail() {
        // Repeated rolls exercise many random values against the range checks.
        for (int i = 0; i < 200; i++) {
            DiceData.RollResult result = mixed(-2).roll();
            String[] terms = result.detail.split(" ");
            // "a + b - c - 2" splits into seven space-separated tokens.
            assertEquals(7, terms.length);
            int first = Integer.parseInt(terms[0]);
            int second = Integer.parseInt(terms[2]);
            int subtracted = Integer.parseInt(terms[4]);
            assertTrue(first >= 1 && first <= 6 && second >= 1 && second <= 6);
            assertTrue(subtracted >= 1 && subtracted <= 4);
            assertEquals(first + " + " + second + " - " + subtracted + " - 2", result.detail);
            assertEquals(first + second - subtracted - 2, result.sum);
            assertEquals(result.detail + " = " + result.sum, result.toString());
        }
        DiceData onlySubtracted = new DiceData();
        onlySubtracted.dices[9][1] = 1;
        DiceData.RollResult result = onlySubtracted.roll();
        // With no added dice, the detail starts with " - ". For example, a roll of 37 gives " -
        // 37" and a sum of -37; a zero correction adds nothing.
        assertEquals(" - " + -result.sum, result.detail);
    }

    @Test
    public void toStringWritesAddedThenSubtractedDiceThenTheCorrection() {
        // The two spaces come from the space after the subtracted term plus the leading space of "
        // + 3".
        assertEquals("2D6 - 1D4  + 3", mixed(3).toString());
        assertEquals("2D6 - 1D4  - 3", mixed(-3).toString());
        DiceData added = new DiceData();
        added.dices[0][0] = 1;
        added.dices[9][0] = 3;
        // Added terms are joined with " + " in slot order, and a zero correction is left out.
        assertEquals("1D2 + 3D100", added.toString());
        assertEquals("", new DiceData().toString());
    }

    @Test
    public void equalsComparesDiceAndCorrectionOnly() {
        DiceData named = mixed(1);
        named.name = "name";
        named.id = 5;
        // Name and id differ, yet the two are equal.
        assertTrue(named.equals(mixed(1)));
        assertFalse(mixed(2).equals(mixed(1)));
        DiceData other = mixed(1);
        other.dices[2][1] = 0;
        other.dices[2][0] = 1;
        // Moving one die from the subtracted column to the added column makes the data unequal.
        assertFalse(other.equals(mixed(1)));
    }

    /** Reads back one row of 1 to 10 in each dice column, by the column layout of the version. */
    private static DiceData readRow(String extraColumns, String extraValues, int version) {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table bookmark (id integer primary key autoincrement,name TEXT,"
                + "two,two1,three,three1,four,four1,six,six1,eight,eight1,ten,ten1,twelve,twelve1" + extraColumns + ")");
        // Slot i, counted from 1, gets i added and -i subtracted. Distinct values show which
        // column landed where.
        db.execSQL("insert into bookmark values (7,'row',1,-1,2,-2,3,-3,4,-4,5,-5,6,-6,7,-7" + extraValues + ")");
        // The version argument alone decides which columns are read.
        ArrayList<DiceData> rows = DiceData.getDatas(db, DiceData.DataType.BookMark, version);
        db.close();
        assertEquals(1, rows.size());
        DiceData data = rows.get(0);
        assertEquals(7, data.id);
        assertEquals("row", data.name);
        for (int i = 0; i < 7; i++) {
            assertEquals(i + 1, data.dices[i][0]);
            assertEquals(-(i + 1), data.dices[i][1]);
        }
        return data;
    }

    @Test
    public void cursorConstructorReadsTheColumnsOfEachVersion() {
        // Version 2 has no thirty or Twenty columns, so slots 7 and 8 stay 0.
        DiceData v2 = readRow(",hundred,hundred1,correction", ",10,-10,11", 2);
        assertEquals(0, v2.dices[7][0]);
        assertEquals(0, v2.dices[8][0]);
        assertEquals(10, v2.dices[9][0]);
        assertEquals(-10, v2.dices[9][1]);
        assertEquals(11, v2.correction);

        // Version 3 adds the thirty columns in slot 8.
        DiceData v3 = readRow(",thirty,thirty1,hundred,hundred1,correction", ",9,-9,10,-10,11", 3);
        assertEquals(0, v3.dices[7][0]);
        assertEquals(9, v3.dices[8][0]);
        assertEquals(-9, v3.dices[8][1]);
        assertEquals(-10, v3.dices[9][1]);
        assertEquals(11, v3.correction);

        // The current layout adds Twenty in slot 7 and a correction1 column, here 0.
        DiceData v4 = readRow(",Twenty,Twenty1,thirty,thirty1,hundred,hundred1,correction,correction1",
                ",8,-8,9,-9,10,-10,11,0", DatabaseHelper.DB_VERSION);
        assertEquals(8, v4.dices[7][0]);
        assertEquals(-8, v4.dices[7][1]);
        assertEquals(-9, v4.dices[8][1]);
        assertEquals(10, v4.dices[9][0]);
        assertEquals(11, v4.correction);

        // For version 1, the thirty columns present are not read and the correction stays 0.
        DiceData other = readRow(",thirty,thirty1", ",9,-9", 1);
        assertEquals(0, other.dices[8][0]);
        assertEquals(0, other.correction);
    }

    @Test
    public void historyReadsBackTheNewest30NewestFirst() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // Creates the history table in the current layout.
        db.execSQL(DiceData.getCreateTableString(DiceData.DB_history));
        DiceData data = mixed(0);
        data.dices[7][1] = 2;
        // Writes 31 rows with corrections 1 to 31, each differing from the one before.
        for (int i = 1; i <= 31; i++) {
            data.correction = i;
            data.addHistory(db);
        }
        // The same formula again adds no row, so the 31 rows stand and the newest 30 are
        // corrections 31 down to 2.
        data.addHistory(db);
        ArrayList<DiceData> rows = DiceData.getDatas(db, DiceData.DataType.History, DatabaseHelper.DB_VERSION);
        db.close();
        assertEquals(30, rows.size());
        assertEquals(data, rows.get(0));
        assertEquals(data.toString(), rows.get(0).toString());
        // The row with correction 1 falls past the 30 newest, so the oldest kept is 2.
        assertEquals(2, rows.get(29).correction);
    }
}
