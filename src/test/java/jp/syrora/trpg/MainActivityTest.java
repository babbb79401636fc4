/*
 * Robolectric tests that drive MainActivity through its views, menus, tabs and dialogs, then check
 * the screen text, the stored database rows, sent intents and log output. setUp first clears
 * DiceData's static BeforeData. It then adds an accelerometer to the shadow sensor manager and
 * builds the activity through resume. The helpers click or select and then idle the main looper,
 * so posted work finishes before a test reads views; rows reads the database the same way the list
 * fragments do. Preference changes take effect only after comeBack passes the activity through
 * pause and resume again.
 */
package jp.syrora.trpg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import jp.syrora.trpg.layout.DiceFragment;
import jp.syrora.trpg.model.DatabaseHelper;
import jp.syrora.trpg.model.DiceData;
import jp.syrora.trpg.view.VerDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SensorManager sensors;

    @Before
    public void setUp() throws Exception {
        // The last formula written to history is kept for the life of the process, and the
        // sandbox outlives one test.
        Field before = DiceData.class.getDeclaredField("BeforeData");
        before.setAccessible(true);
        before.set(null, null);
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before the activity is built, so it already exists when the activity
        // looks it up.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // setup() carries the activity through create, start and resume, so it is ready for
        // clicks.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper, such as fragment transactions,
        // before the test reads the views.
        shadowOf(getMainLooper()).idle();
    }

    private void dice(int pos) {
        // Buttons are looked up by name. For example, dice(3) twice gives 2D6 and dice(2) adds
        // 1D4, as composeAddsAndWithTheSwitchSubtracts shows.
        click(activity.getResources().getIdentifier("cal_button" + pos, "id", activity.getPackageName()));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void menu(int id) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Calls the activity's handler directly with the toolbar's item instead of tapping it.
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(id));
    }

    private void tab(int id) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(id);
        shadowOf(getMainLooper()).idle();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.list);
    }

    private void saveBookmark(String name) {
        click(R.id.bookMark);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom-view frame, whose first child is the name field.
        ViewGroup custom = (ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(name);
        // The positive button saves the bookmark under the typed name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private ArrayList<DiceData> rows(final DiceData.DataType type) {
        return DatabaseHelper.read(activity, new DatabaseHelper.DBProcess<ArrayList<DiceData>>() {
            @Override
            public ArrayList<DiceData> process(SQLiteDatabase db) {
                // The same read that showList performs, so tests see exactly what the lists would
                // show.
                return DiceData.getDatas(db, type, DatabaseHelper.DB_VERSION);
            }
        });
    }

    /** A jolt on z, past the threshold. */
    private boolean shakeRolls() {
        ((TextView) activity.findViewById(R.id.text_sum)).setText("");
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The event goes only to registered listeners, so with shake-to-roll switched off nothing
        // rolls.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 30}).build());
        // The sum was emptied just before, so any text now means this shake rolled.
        return !text(R.id.text_sum).isEmpty();
    }

    private void comeBack() {
        // Passing through onPause and onResume again makes the activity pick up preferences
        // changed since it last resumed.
        controller.pause().stop().restart().resume();
    }

    @Test
    public void start() {
        assertNotNull(activity.getSupportActionBar());
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.action_settings));
        assertNotNull(menu.findItem(R.id.action_share));
        assertEquals(3, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu().size());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DiceFragment);
        // AdView.loadAd logs under the tag "AdView", so at least one entry means an ad was
        // requested.
        assertTrue(ShadowLog.getLogsForTag("AdView").size() > 0);
    }

    @Test
    public void composeAddsAndWithTheSwitchSubtracts() {
        dice(3);
        dice(3);
        click(R.id.plus_minus_switch);
        // Once switched, the D4 button reads "-4", and the next pick is subtracted.
        assertEquals("-4", text(R.id.cal_button2));
        dice(2);
        assertEquals("2D6 - 1D4 ", text(R.id.text_dice));
    }

    @Test
    public void correctionPlusAndMinus() {
        click(R.id.correction_plus);
        click(R.id.correction_plus);
        click(R.id.correction_plus);
        click(R.id.correction_minus);
        assertEquals("2", text(R.id.correction_text));
        // With no dice, the formula is only the correction term.
        assertEquals(" + 2", text(R.id.text_dice));
    }

    @Test
    public void rollShowsTheResultAndWritesHistoryOnce() throws Exception {
        dice(3);
        dice(3);
        click(R.id.correction_plus);
        click(R.id.button_roll);
        // The result lists each die and then the correction, joined by " + ". For 2D6 with a
        // correction of 1 that gives three terms.
        String[] terms = text(R.id.text_result).split(" \\+ ");
        assertEquals(3, terms.length);
        assertEquals("1", terms[2]);
        int sum = Integer.parseInt(terms[0]) + Integer.parseInt(terms[1]) + 1;
        assertEquals("" + sum, text(R.id.text_sum));
        // The bounds are 1+1+1 = 3 and 6+6+1 = 13.
        assertTrue(sum >= 3 && sum <= 13);
        Field sound = MainActivity.class.getDeclaredField("soundPool_");
        sound.setAccessible(true);
        // Reads the private field to check that the sound pool played that sound resource on the
        // roll.
        assertTrue(shadowOf((SoundPool) sound.get(activity)).wasResourcePlayed(R.raw.nc445442));
        assertEquals(1, rows(DiceData.DataType.History).size());
        assertEquals("2D6 + 1", rows(DiceData.DataType.History).get(0).toString());
        // Rolling the unchanged formula again stores no second row; an equal formula right after
        // the last one is not written again.
        click(R.id.button_roll);
        assertEquals(1, rows(DiceData.DataType.History).size());
        // FirebaseAnalytics.logEvent writes under this tag, so an entry shows the roll was
        // reported.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").size() > 0);
    }

    @Test
    public void shakeRollsAndVibratesUnlessSwitchedOff() throws Exception {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        dice(3);
        assertTrue(shakeRolls());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        // The immediate second shake falls inside the rate limit and rolls nothing.
        assertFalse(shakeRolls());
        // idleFor advances only the looper's clock, not the wall clock the limit reads, hence the
        // real sleep below.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The once-a-second limit reads the wall clock.
        Thread.sleep(1100);
        // commit() writes synchronously, so the value is stored before comeBack makes the activity
        // reread it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("vibration_preference", false).commit();
        comeBack();
        assertTrue(shakeRolls());
        // The shake still rolls, but with vibration switched off the device stays still.
        assertFalse(shadowOf(vibrator).isVibrating());

        Thread.sleep(1100);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("Acceleration_preference", false).commit();
        comeBack();
        // With the acceleration switch off, shakes no longer roll.
        assertFalse(shakeRolls());
    }

    @Test
    public void clearResetsTheFormula() {
        dice(0);
        click(R.id.correction_plus);
        click(R.id.button_delete);
        // Delete clears both the dice and the correction.
        assertEquals("", text(R.id.text_dice));
        click(R.id.button_roll);
        // Rolling an empty formula gives a sum of 0.
        assertEquals("0", text(R.id.text_sum));
        click(R.id.correction_plus);
        // The correction restarted from 0, so one plus shows 1.
        assertEquals(" + 1", text(R.id.text_dice));
    }

    @Test
    public void bookmarkSavesTheFormulaUnderANameOfNineCharactersAtMost() {
        dice(7);
        // Twelve characters are typed; only the first nine are stored.
        saveBookmark("abcdefghijkl");
        ArrayList<DiceData> bookmarks = rows(DiceData.DataType.BookMark);
        assertEquals(1, bookmarks.size());
        assertEquals("abcdefghi", bookmarks.get(0).name);
        // dice(7) is the D20 button.
        assertEquals("1D20", bookmarks.get(0).toString());
    }

    @Test
    public void shareSendsTheLastResultOnlyAfterARoll() {
        menu(R.id.action_share);
        // Before any roll, share starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dice(9);
        click(R.id.button_roll);
        menu(R.id.action_share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text is the result, " = ", then the sum.
        assertEquals(text(R.id.text_result) + " = " + text(R.id.text_sum), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void upgradeFromVersion3KeepsBookmarksAndHistory() {
        // tom.db is the file this test expects DatabaseHelper to open.
        File file = activity.getDatabasePath("tom.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // This is the version 3 layout: a pair of count columns per die, where the "1" column
        // counts subtracted dice, then the correction. It has no Twenty columns.
        String columns = " (id integer primary key autoincrement,name TEXT,two integer,two1 integer,three integer,three1 integer,four integer,four1 integer,six integer,six1 integer,eight integer,eight1 integer,ten integer,ten1 integer,twelve integer,twelve1 integer,thirty integer,thirty1 integer,hundred integer,hundred1 integer,correction integer)";
        db.execSQL("create table bookmark" + columns);
        db.execSQL("create table history" + columns);
        // six = 2, hundred1 = 1 and correction = 3 read back as "2D6 - 1D100  + 3".
        db.execSQL("insert into bookmark (name, six, hundred1, correction) values ('old', 2, 1, 3)");
        db.execSQL("insert into history (name, thirty) values ('first', 1)");
        db.execSQL("insert into history (name, hundred) values ('then', 2)");
        // With version 3 stored, opening through DatabaseHelper at DB_VERSION runs its upgrade on
        // this file.
        db.setVersion(3);
        db.close();

        // Opening the bookmark tab is the first read through the helper, so the upgrade happens
        // here.
        tab(R.id.nav_bookmark);
        assertEquals(1, list().getCount());
        assertEquals("old\n2D6 - 1D100  + 3", list().getAdapter().getItem(0));
        tab(R.id.nav_history);
        assertEquals(2, list().getCount());
        // Newest first: 'then' was inserted after 'first'. Only the formula end is checked, since
        // the name part is whatever was stored.
        assertTrue(((String) list().getAdapter().getItem(0)).endsWith("\n2D100"));
        assertTrue(((String) list().getAdapter().getItem(1)).endsWith("\n1D30"));
    }

    @Test
    public void bookmarkTabListsTheBookmarksAndPicksOne() {
        tab(R.id.nav_bookmark);
        // A fresh database has no bookmarks.
        assertEquals(0, list().getCount());
        tab(R.id.nav_dice);
        dice(1);
        saveBookmark("first");
        // Clearing here keeps 1D3 out of the second bookmark.
        click(R.id.button_delete);
        dice(5);
        dice(5);
        saveBookmark("second");
        click(R.id.button_delete);

        tab(R.id.nav_bookmark);
        // Bookmarks are listed in the order they were saved.
        assertEquals("first\n1D3", list().getAdapter().getItem(0));
        assertEquals("second\n2D10", list().getAdapter().getItem(1));
        // Picking row 1 loads "second" into the formula.
        list().performItemClick(null, 1, 1);
        assertEquals("2D10", text(R.id.text_dice));
        click(R.id.button_roll);
        // 2D10 with no correction rolls exactly two terms.
        assertEquals(2, text(R.id.text_result).split(" \\+ ").length);
    }

    @Test
    public void historyTabListsTheRollsNewestFirstAndPicksOne() {
        dice(4);
        click(R.id.button_roll);
        // Clearing between the rolls makes the second history entry just 1D12.
        click(R.id.button_delete);
        dice(6);
        click(R.id.button_roll);

        tab(R.id.nav_history);
        assertEquals(2, list().getCount());
        // dice(6) is D12 and dice(4) is D8, listed newest first.
        assertTrue(((String) list().getAdapter().getItem(0)).endsWith("\n1D12"));
        assertTrue(((String) list().getAdapter().getItem(1)).endsWith("\n1D8"));
        // Picking the older entry loads its formula back.
        list().performItemClick(null, 1, 1);
        assertEquals("1D8", text(R.id.text_dice));
    }

    private SettingActivity openSettings() {
        menu(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // The settings activity is built from the very intent the menu started.
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private void clickSetting(SettingActivity settings, int position) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Positions are rows of the preference list. The tests use 1 for the acceleration switch
        // and 2 for the version entry.
        fragment.getListView().findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void settingsSwitchTurnsShakeToRollOff() {
        SettingActivity settings = openSettings();
        // The switch starts on, so one click turns shake-to-roll off.
        clickSetting(settings, 1);
        // The activity rereads the switch only on resume, hence comeBack before shaking.
        comeBack();
        dice(3);
        assertFalse(shakeRolls());
    }

    @Test
    public void versionDialogShowsTheVersionAndClosesOrMails() {
        SettingActivity settings = openSettings();
        clickSetting(settings, 2);
        VerDialog dialog = (VerDialog) ShadowDialog.getLatestDialog();
        assertEquals("ver:1.0.0", shadowOf(dialog).getTitle());
        assertTrue(((TextView) dialog.findViewById(R.id.text)).getText().toString().startsWith("2017/01/04:ver1.0.0"));
        dialog.findViewById(R.id.ok).performClick();
        // OK dismisses the dialog.
        assertFalse(dialog.isShowing());

        clickSetting(settings, 2);
        dialog = (VerDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.mail).performClick();
        assertFalse(dialog.isShowing());
        // The mail button closes the dialog and starts a mailto SENDTO intent from the settings
        // activity.
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }
}
