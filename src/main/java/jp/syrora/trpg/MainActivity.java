/*
 * Hosts a dice roller: a shared DiceData formula is edited through DiceFragment callbacks, rolled
 * by the Roll button or a shake of the phone, and shown in the top text views. The bottom
 * navigation swaps the container between the dice, history and bookmark fragments, and the
 * onFragmentInteraction and onHistoryFragmentInteraction callbacks replace the formula with a
 * picked entry. Each roll plays a sound, logs an analytics event and records the formula to
 * history through DatabaseHelper. Preferences read in onResume turn shake rolling and vibration on
 * or off, and the accelerometer listener is registered in onResume and removed in onStop.
 */
package jp.syrora.trpg;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import jp.syrora.trpg.layout.BookmarkFragment;
import jp.syrora.trpg.layout.DiceFragment;
import jp.syrora.trpg.layout.HistoryFragment;
import jp.syrora.trpg.model.DatabaseHelper;
import jp.syrora.trpg.model.DiceData;

public class MainActivity extends AppCompatActivity
        implements DiceFragment.OnFragmentInteractionListener, BookmarkFragment.OnFragmentInteractionListener, HistoryFragment.OnFragmentInteractionListener, SensorEventListener {

    /**
     * Public so DiceFragment can read the correction straight from it; it is replaced by whole
     * objects when an entry is picked, so a reference kept elsewhere stops tracking the shown
     * formula.
     */
    public DiceData currentDiceData = new DiceData();
    /**
     * Last roll result, null until the first roll; the share menu action only sends text once it
     * is set.
     */
    private DiceData.RollResult currentResult = null;

    private FirebaseAnalytics mFirebaseAnalytics;

    private Vibrator mVib;
    private SensorManager manager;
    /**
     * Time in milliseconds of the last shake-triggered roll; starting at 0 lets the first shake
     * pass the one-second gap test.
     */
    private long sensorTime;
    private SoundPool soundPool_;
    private int soundId;

    /**
     * Low-pass estimate of gravity per axis, updated on every sensor event while shake rolling is
     * on.
     */
    private float currentOrientationValues[] = {0.0f,0.0f,0.0f};
    /**
     * Raw reading minus the gravity estimate, the quick movement part that the shake test sums.
     */
    private float currentAccelerationValues[] = {0.0f,0.0f,0.0f};
    /**
     * Both flags are reloaded from preferences in every onResume, so changes made in the settings
     * screen apply on return.
     */
    private boolean VibFlag;
    private boolean AccelerationFlag;

    private TextView diceText;
    private TextView textResult;
    private TextView textSum;
    private Button buttonRoll;
    private ImageButton buttonDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        manager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Up to five sounds can play at once on the system stream; the id returned by load is what
        // onRoll plays.
        soundPool_ = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
        soundId = soundPool_.load(MainActivity.this, R.raw.nc445442, 1);

        mVib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        BottomNavigationView bottomNavigationView = findViewById(R.id.navigation);
        diceText = findViewById(R.id.text_dice);
        textResult = findViewById(R.id.text_result);
        textSum = findViewById(R.id.text_sum);

        buttonRoll = findViewById(R.id.button_roll) ;
        buttonDelete= findViewById(R.id.button_delete);

        buttonRoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRoll();
            }
        });
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDelete();
            }
        });


        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Returning false when the tapped item is already checked keeps the current
                // fragment instead of building a new one; returning true lets the bar mark the new
                // item as selected.
                if(!item.isChecked()) {
                    switch (item.getItemId()) {
                        case R.id.nav_dice:
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, new DiceFragment())
                                    .commit();
                            return true;
                        case R.id.nav_history:
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, new HistoryFragment())
                                    .commit();
                            return true;
                        case R.id.nav_bookmark:
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, new BookmarkFragment())
                                    .commit();
                            return true;
                    }
                    return true;
                }
                return false;
            }
        });

        // The dice fragment is added here as the starting screen; later switches use replace so
        // one fragment at a time sits in the container.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new DiceFragment())
                .commit();

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        VibFlag = sp.getBoolean("vibration_preference", true);
        AccelerationFlag = sp.getBoolean("Acceleration_preference", true);
        // Only the first accelerometer is registered, at UI delay rate, and none when the device
        // lists no accelerometer.
        List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if(sensors.size() > 0){
            Sensor s = sensors.get(0);
            manager.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onResume so shakes are not handled while the activity is
        // not visible.
        manager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the sound pool loaded in onCreate, after which its sound id can no longer be
        // played.
        soundPool_.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret_value = true;
        int id = item.getItemId();

        switch (id){
            case R.id.action_settings:
                Bundle settingB = new Bundle();
                settingB.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"setting");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,settingB);
                Intent intent = new Intent(this,SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.action_share:
                // Sharing needs a finished roll; the shared text is the result's toString.
                if(currentResult != null) {
                    Bundle shareB = new Bundle();
                    shareB.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "shere");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, shareB);
                    Intent intent2 = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, currentResult.toString());
                    startActivity(intent2);
                    break;
                }
                // no result yet: fall through to the default handling
            default:
                ret_value = super.onOptionsItemSelected(item);
        }
        return ret_value;
    }

    @Override
    public void onAddCalculator(int pos,boolean add) {
        if (add) {
            currentDiceData.dices[pos][0]++;
        } else {
            currentDiceData.dices[pos][1]++;
        }
        updateUI();
    }

    @Override
    public void onChangeCorrection(int num) {
        currentDiceData.correction = num;
        updateUI();
    }

    @Override
    public void onBookMark() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        final EditText edit = new EditText(this);
        edit.setFilters( new InputFilter[]{new InputFilter.LengthFilter(9)});

        alertDialogBuilder.setTitle("enter the name");
        alertDialogBuilder.setView(edit);
        alertDialogBuilder.setPositiveButton("seve",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            currentDiceData.name = edit.getText().toString();
                            DatabaseHelper.write(MainActivity.this, new DatabaseHelper.DBProcess<Object>() {
                                @Override
                                public Object process(SQLiteDatabase db) {
                                    Snackbar.make(findViewById(android.R.id.content), "add bookmark!",Snackbar.LENGTH_LONG).show();
                                    currentDiceData.addBookmark(db);
                                    return null;
                                }
                            });
                        }

                });

        alertDialogBuilder.setNegativeButton("Cancel",null);

        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void onRoll() {
        // Kept in currentResult so the share action can send the latest roll.
        currentResult = currentDiceData.roll();
        soundPool_.play(soundId, 1.0F, 1.0F, 1, 0, 1.0F);
        textResult.setText(currentResult.detail);
        // Concatenating with an empty string turns the int sum into text; setText with a bare int
        // would be read as a resource id.
        textSum.setText(""+currentResult.sum);

        // The history entry is written from currentDiceData, the formula that was just rolled.
        DatabaseHelper.write(this, new DatabaseHelper.DBProcess<Object>() {
            @Override
            public Object process(SQLiteDatabase db) {
                currentDiceData.addHistory(db);
                return null;
            }
        });

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "roll");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    private void onDelete() {
        // Clearing resets the formula and updateUI redraws its text, while the last result and sum
        // stay on screen.
        currentDiceData.reset();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "delete");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        updateUI();
    }

    private void updateUI() {
        diceText.setText(currentDiceData.toString());
    }

    @Override
    public void onFragmentInteraction(DiceData dice){
        // The picked entry becomes the live formula object itself, so later counter and correction
        // changes edit it.
        currentDiceData = dice;
        updateUI();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "bookmark");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void onHistoryFragmentInteraction(DiceData dice) {
        currentDiceData = dice;
        updateUI();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "history");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if(AccelerationFlag) {
            // Exponential smoothing with weight 0.1 on each new reading tracks gravity; from a
            // zero start, a resting z reading of 9.8 gives an estimate of 0.98 and a movement part
            // of 8.82, below the 11.5 threshold, and the estimate then creeps toward 9.8.
            currentOrientationValues[0] = sensorEvent.values[0] * 0.1f + currentOrientationValues[0] * (1.0f - 0.1f);
            currentOrientationValues[1] = sensorEvent.values[1] * 0.1f + currentOrientationValues[1] * (1.0f - 0.1f);
            currentOrientationValues[2] = sensorEvent.values[2] * 0.1f + currentOrientationValues[2] * (1.0f - 0.1f);
            currentAccelerationValues[0] = sensorEvent.values[0] - currentOrientationValues[0];
            currentAccelerationValues[1] = sensorEvent.values[1] - currentOrientationValues[1];
            currentAccelerationValues[2] = sensorEvent.values[2] - currentOrientationValues[2];
            float targetValue = Math.abs(currentAccelerationValues[0]) + Math.abs(currentAccelerationValues[1]) + Math.abs(currentAccelerationValues[2]);
            // A roll needs the summed absolute movement above 11.5 and more than 1000 ms since the
            // last shake roll, so one shake does not fire several rolls.
            if(System.currentTimeMillis() - sensorTime > 1000 && targetValue > 11.5){
                sensorTime = System.currentTimeMillis();
                onRoll();
                if(VibFlag) {
                    // Buzzes for 50 ms, only on shake rolls and not on button rolls.
                    mVib.vibrate(50);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

}
