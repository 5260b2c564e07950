/*
 * Lets a signed-in user choose shake settings and passes them to ShakeService. onCreate finds the
 * views, then initialization attaches every listener and calls loadOldStates, which rebuilds the
 * screen from the default SharedPreferences. The listeners keep shakeAllowed, the three per-count
 * flags, the three mode strings and shakeLevel in step with the widgets, and saveShakeSettings
 * reads only those fields. Saving writes them under the keys ShakeService reads and starts the
 * service with a stop extra. With no signed-in user it calls
 * SignInCoinInternetFunction.loadSnackBar instead and stores nothing.
 */
package selnozo.com.disturb.shake;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import selnozo.com.disturb.R;
import selnozo.com.disturb.otherclasses.SignInCoinInternetFunction;

public class ShakeActivity extends AppCompatActivity {

    /**
     * Default shared preferences; the settings keys written by Save are the same ones ShakeService
     * reads.
     */
    SharedPreferences preferences;
    /**
     * Used only by saveShakeSettings, which refuses to save while getCurrentUser returns null.
     */
    FirebaseAuth auth;

    /**
     * Assigned last in onCreate and read only when Save succeeds, to set the user_type property.
     */
    FirebaseAnalytics analytics;

    /**
     * Handed to loadSnackBar when Save is refused because no user is signed in.
     */
    CoordinatorLayout coordinatorLayout;

    /**
     * The master switch plus one switch per shake count; each per-count box expands or collapses
     * its own layout.
     */
    CheckBox shakeCheckBox, singleShakeCheckBox, doubleShakeCheckBox, tripleShakeCheckBox;

    TextView levelText;

    SeekBar levelSeekBar;

    Button saveButton;

    /**
     * All three are filled from the same option list, so a position means the same mode in each.
     */
    Spinner singleSpinner, doubleSpinner, tripleSpinner;

    LinearLayout levelLayout, shakeOptionsLayout;

    LinearLayout singleShakeLayout, doubleShakeLayout, tripleShakeLayout;

    /**
     * Mirror the checkboxes; Save writes these fields, never the widgets' own state, so every path
     * that changes a box must also set its flag.
     */
    boolean shakeAllowed = false;
    boolean singleShakeAllowed = false;
    boolean doubleShakeAllowed = false;
    boolean tripleShakeAllowed = false;

    /**
     * Start equal to the defaults that loadOldSpinner and ShakeService use for each key, and are
     * replaced by ShakeSpinnerSelect whenever a spinner reports a selection.
     */
    String singleShakeMode = "Sound";
    String doubleShakeMode = "Vibrate";
    String tripleShakeMode = "Silent";

    /**
     * Last progress reported by levelSeekBar. Saved as a float under shakeSeekBarLevel, where
     * ShakeService adds 26 to it to get its acceleration threshold.
     */
    int shakeLevel = 0;

    /**
     * Shrinks the view's layout height from its measured height to zero, then sets it GONE. The
     * duration in milliseconds equals the height in dp: 300 px at density 2.0 gives 150 ms. A view
     * not measured yet, as during onCreate, reports 0, so it is hidden by a zero-length animation.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Intermediate frames scale the height down, e.g. at time 0.25 a 200 px view
                    // is 200 - 50 = 150 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            // Each frame changes the layout height, so the animation reports that it changes
            // bounds.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Measures the view with no size limits to find its natural height, then grows it from 1 px to
     * that height; the duration follows the same dp rule as collapse.
     */
    public static void expand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // The view is made visible only after its height is set to 1 px, so it grows from almost
        // nothing rather than from its old height.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame switches to WRAP_CONTENT rather than the measured pixel count,
                // so the view can still resize when its content changes.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Rebuilds the screen from stored settings. setChecked fires a listener only when the state
     * actually changes, so every branch also assigns the matching flag field directly. Stored
     * per-count flags are ignored while the master switch is off; the stored modes and level are
     * restored either way, so Save keeps them.
     */
    private void loadOldStates() {

        if (preferences.getBoolean("isShakeAllowed", false)) {
            shakeCheckBox.setChecked(true);
            expand(levelLayout);
            expand(shakeOptionsLayout);
            shakeAllowed = true;
            if (preferences.getBoolean("isSingleShakeAllowed", false)) {
                singleShakeCheckBox.setChecked(true);
                singleShakeAllowed = true;
                expand(singleShakeLayout);
                loadOldSpinner(singleSpinner, 1);
            } else {
                singleShakeAllowed = false;
                collapse(singleShakeLayout);
                singleShakeCheckBox.setChecked(false);
                loadOldSpinner(singleSpinner, 1);
            }
            if (preferences.getBoolean("isDoubleShakeAllowed", false)) {
                doubleShakeCheckBox.setChecked(true);
                doubleShakeAllowed = true;
                expand(doubleShakeLayout);
                loadOldSpinner(doubleSpinner, 2);
            } else {
                doubleShakeAllowed = false;
                collapse(doubleShakeLayout);
                doubleShakeCheckBox.setChecked(false);
                loadOldSpinner(doubleSpinner, 2);
            }
            if (preferences.getBoolean("isTripleShakeAllowed", false)) {
                tripleShakeCheckBox.setChecked(true);
                tripleShakeAllowed = true;
                expand(tripleShakeLayout);
                loadOldSpinner(tripleSpinner, 3);
            } else {
                tripleShakeAllowed = false;
                collapse(tripleShakeLayout);
                tripleShakeCheckBox.setChecked(false);
                loadOldSpinner(tripleSpinner, 3);
            }

            // Runs after the single-shake branch, whose checkbox listener shows the level not yet
            // restored. The level defaults to 20 when it was never saved.
            levelText.setText(String.valueOf((int) preferences.getFloat("shakeSeekBarLevel", 20)));
            // setProgress calls onProgressChanged only when the value differs, and that call is
            // what copies the level into shakeLevel.
            levelSeekBar.setProgress((int) preferences.getFloat("shakeSeekBarLevel", 20));
        } else {
            shakeCheckBox.setChecked(false);
            collapse(levelLayout);
            collapse(shakeOptionsLayout);
            singleShakeAllowed = false;
            doubleShakeAllowed = false;
            tripleShakeAllowed = false;
            shakeAllowed = false;
            shakeCheckBox.setChecked(false);
            // The seekbar listener copies this value into shakeLevel and levelText, so a later
            // Save keeps the stored level even with the master switch off.
            levelSeekBar.setProgress((int) preferences.getFloat("shakeSeekBarLevel", 20));
            loadOldSpinner(singleSpinner, 1);
            loadOldSpinner(doubleSpinner, 2);
            loadOldSpinner(tripleSpinner, 3);
        }
    }

    /**
     * Attaches every listener first and restores saved state last, so the restore passes through
     * the same listeners a tap would. Needs the view fields that onCreate fills.
     */
    public void initialization() {
        shakeCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Turning the master off clears all three per-count flags, so a save now
                        // stores them as off. Turning it on again takes them from the boxes shown.
                        if (isChecked) {
                            expand(levelLayout);
                            expand(shakeOptionsLayout);
                            singleShakeAllowed = singleShakeCheckBox.isChecked();
                            doubleShakeAllowed = doubleShakeCheckBox.isChecked();
                            tripleShakeAllowed = tripleShakeCheckBox.isChecked();
                        } else {
                            collapse(levelLayout);
                            collapse(shakeOptionsLayout);
                            singleShakeAllowed = false;
                            doubleShakeAllowed = false;
                            tripleShakeAllowed = false;
                        }

                        shakeAllowed = isChecked;
                    }
                }
        );

        // Any progress change, whether by the user or by setProgress in loadOldStates, updates
        // both the label and shakeLevel.
        levelSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        levelText.setText(String.valueOf(progress));
                        shakeLevel = progress;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }
        );

        singleShakeCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            expand(singleShakeLayout);
                            // Re-applies the current shakeLevel to the label and seekbar; when the
                            // seekbar already shows that value, setProgress triggers no further
                            // callback.
                            levelText.setText(String.valueOf(shakeLevel));
                            levelSeekBar.setProgress(shakeLevel);
                        } else {
                            collapse(singleShakeLayout);
                        }
                        singleShakeAllowed = isChecked;
                    }
                }
        );

        doubleShakeCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            expand(doubleShakeLayout);
                        } else {
                            collapse(doubleShakeLayout);
                        }
                        doubleShakeAllowed = isChecked;
                    }
                }
        );

        tripleShakeCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            expand(tripleShakeLayout);
                        } else {
                            collapse(tripleShakeLayout);
                        }
                        tripleShakeAllowed = isChecked;
                    }
                }
        );

        saveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Save is the only path that writes these settings; leaving the screen any
                        // other way discards the changes.
                        saveShakeSettings();
                    }
                }
        );

        // All three spinners get the same adapter setup, so loadOldSpinner can use positions 0 to
        // 2 for each.
        initializeSpinner(singleSpinner);
        initializeSpinner(doubleSpinner);
        initializeSpinner(tripleSpinner);

        // Registered before loadOldStates, so the selections restored there reach the mode fields
        // that Save writes.
        singleSpinner.setOnItemSelectedListener(new ShakeSpinnerSelect(1));
        doubleSpinner.setOnItemSelectedListener(new ShakeSpinnerSelect(2));
        tripleSpinner.setOnItemSelectedListener(new ShakeSpinnerSelect(3));

        // Must stay last, because it depends on every listener above.
        loadOldStates();
    }

    /**
     * Fills a spinner from R.array.single_mode, with one layout for the closed spinner and another
     * for its drop-down rows.
     */
    public void initializeSpinner(Spinner spinner) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.single_mode, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.select_dialog_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Selects the position for a stored mode. Text containing Sound gives 0, Vibrate gives 1 and
     * Silent gives 2, tested in that order; text matching none leaves the selection as it was.
     * Index 1 reads SingleShakeMode, 2 reads DoubleShakeMode and any other value reads
     * TripleShakeMode, each defaulting to the mode its field starts with. For example, a stored
     * Vibrate under DoubleShakeMode selects position 1.
     */
    public void loadOldSpinner(Spinner spinner, int spinnerIndex) {

        if (spinnerIndex == 1) {
            if (preferences.getString("SingleShakeMode", "Sound").contains("Sound")) {
                spinner.setSelection(0);
            } else if (preferences.getString("SingleShakeMode", "Sound").contains("Vibrate")) {
                spinner.setSelection(1);
            } else if (preferences.getString("SingleShakeMode", "Sound").contains("Silent")) {
                spinner.setSelection(2);
            }
        } else if (spinnerIndex == 2) {
            if (preferences.getString("DoubleShakeMode", "Vibrate").contains("Sound")) {
                spinner.setSelection(0);
            } else if (preferences.getString("DoubleShakeMode", "Vibrate").contains("Vibrate")) {
                spinner.setSelection(1);
            } else if (preferences.getString("DoubleShakeMode", "Vibrate").contains("Silent")) {
                spinner.setSelection(2);
            }
        } else {
            if (preferences.getString("TripleShakeMode", "Silent").contains("Sound")) {
                spinner.setSelection(0);
            } else if (preferences.getString("TripleShakeMode", "Silent").contains("Vibrate")) {
                spinner.setSelection(1);
            } else if (preferences.getString("TripleShakeMode", "Silent").contains("Silent")) {
                spinner.setSelection(2);
            }
        }
    }

    /**
     * Finds the views, clears the per-count boxes and calls initialization; analytics is assigned
     * after that, and only Save reads it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            // Tints the back arrow white; SRC_ATOP keeps the arrow's shape.
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        auth = FirebaseAuth.getInstance();

        coordinatorLayout = findViewById(R.id.shake_coordinate_layout);

        shakeCheckBox = findViewById(R.id.shake_cb);

        singleShakeCheckBox = findViewById(R.id.single_shake_cb);
        doubleShakeCheckBox = findViewById(R.id.double_shake_cb);
        tripleShakeCheckBox = findViewById(R.id.triple_shake_cb);

        levelText = findViewById(R.id.shake_level_tv);

        levelSeekBar = findViewById(R.id.shake_level_seekbar);

        singleShakeLayout = findViewById(R.id.single_shake_ll);
        doubleShakeLayout = findViewById(R.id.double_shake_ll);
        tripleShakeLayout = findViewById(R.id.triple_shake_ll);

        singleSpinner = findViewById(R.id.single_shake_spinner);
        doubleSpinner = findViewById(R.id.double_shake_spinner);
        tripleSpinner = findViewById(R.id.triple_shake_spinner);

        saveButton = findViewById(R.id.shake_save_btn);

        levelLayout = findViewById(R.id.shake_level_ll);
        shakeOptionsLayout = findViewById(R.id.shake_cb_ll);

        // These are cleared before any listener exists, so nothing fires; loadOldStates sets them
        // from storage afterwards.
        singleShakeCheckBox.setChecked(false);
        doubleShakeCheckBox.setChecked(false);
        tripleShakeCheckBox.setChecked(false);

        // shake_first_run reads true until it is stored as false right after, so
        // ShakeTapTarget.initializeShakeActivityTaps runs only on the first open.
        if (preferences.getBoolean("shake_first_run", true)) {
            ShakeTapTarget.initializeShakeActivityTaps(this, shakeCheckBox);
            preferences.edit().putBoolean("shake_first_run", false).apply();
        }

        initialization();

        analytics = FirebaseAnalytics.getInstance(this);

    }

    /**
     * The toolbar's up arrow acts like Back and reports the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Requires a signed-in user; otherwise nothing is stored and the screen stays open. The stop
     * extra is false only when the master switch and at least one per-count switch are on. With
     * the master on and all three off, it sends stop=true while isShakeAllowed is still saved as
     * true.
     */
    public void saveShakeSettings() {
        Intent intent;

        SharedPreferences.Editor mEditor = preferences.edit();

        if (auth.getCurrentUser() != null) {
            if (shakeAllowed) {
                if (singleShakeAllowed || doubleShakeAllowed || tripleShakeAllowed) {
                    // In this case isShakeAllowed is committed before startService; the later put
                    // stores the same value.
                    mEditor.putBoolean("isShakeAllowed", true).apply();
                    intent = new Intent(ShakeActivity.this, ShakeService.class);
                    intent.putExtra("stop", false);
                } else {
                    intent = new Intent(ShakeActivity.this, ShakeService.class);
                    intent.putExtra("stop", true);
                }
            } else {
                intent = new Intent(ShakeActivity.this, ShakeService.class);
                intent.putExtra("stop", true);
            }

            startService(intent);

            analytics.setUserProperty("user_type", "shake");

            // Every put is followed by apply on the same editor, and each apply commits what has
            // been put so far.
            mEditor.putBoolean("isShakeAllowed", shakeAllowed).apply();

            mEditor.putBoolean("isSingleShakeAllowed", singleShakeAllowed).apply();
            mEditor.putString("SingleShakeMode", singleShakeMode).apply();

            mEditor.putBoolean("isDoubleShakeAllowed", doubleShakeAllowed).apply();
            mEditor.putString("DoubleShakeMode", doubleShakeMode).apply();

            mEditor.putBoolean("isTripleShakeAllowed", tripleShakeAllowed).apply();
            mEditor.putString("TripleShakeMode", tripleShakeMode).apply();

            // Must stay a float, because loadOldStates and ShakeService read this key with
            // getFloat.
            mEditor.putFloat("shakeSeekBarLevel", shakeLevel).apply();

            finish();
        } else {
            SignInCoinInternetFunction.loadSnackBar(ShakeActivity.this, coordinatorLayout);
        }
    }

    /**
     * Routes a spinner's selected text into a mode field: index 1 goes to single, 2 to double and
     * any other value to triple. ShakeService compares that text exactly with Sound and Vibrate
     * and treats anything else as silent.
     */
    private class ShakeSpinnerSelect implements AdapterView.OnItemSelectedListener {
        int spinnerIndex;

        public ShakeSpinnerSelect(int spinnerIndex) {
            this.spinnerIndex = spinnerIndex;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (spinnerIndex == 1) {
                singleShakeMode = String.valueOf(parent.getSelectedItem());
            } else if (spinnerIndex == 2) {
                doubleShakeMode = String.valueOf(parent.getSelectedItem());
            } else {
                tripleShakeMode = String.valueOf(parent.getSelectedItem());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Another interface callback
        }
    }

}
