/*
 * Drives the settings screens of a real MainActivity under Robolectric and checks each change
 * against PreferenceUtil. Every test opens the start page, runs the queued main-looper work, then
 * taps the settings icon. From there it clicks, types or dispatches touches and asserts both the
 * views and the stored values. Rows share child ids such as switch_control and item_edit_text, so
 * lookups go through the row's own id first. Each test starts from default preferences, which is
 * why the asserted defaults hold: sequence {0,1,3,2}, difficulty Normal and timeout 10.
 */
package com.sensetime.sample.motionliveness.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensetime.sample.motionliveness.MainActivity;
import com.sensetime.sample.motionliveness.R;
import com.sensetime.sample.motionliveness.adapter.MotionSequenceRecyclerAdapter;
import com.sensetime.sample.motionliveness.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings, difficulty and sequence pages, opened from the start page as a user opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {

    private MainActivity mActivity;

    private void openSettings() {
        // setup() takes the activity through create, start and resume. The idle that follows lets
        // any posted work draw the start page before the settings icon is clicked.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        click(mActivity.findViewById(R.id.img_setting));
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so UI work posted by a click has finished
        // before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        // The idle after performClick is needed because clicks that open pages or change lists
        // post their work instead of running it at once.
        view.performClick();
        idle();
    }

    private <T extends View> T find(int rowId, int viewId) {
        // Search inside the row first, because several rows contain children with the same id.
        return mActivity.findViewById(rowId).findViewById(viewId);
    }

    private String text(int rowId, int viewId) {
        return ((TextView) find(rowId, viewId)).getText().toString();
    }

    private EditText editor(int rowId) {
        return find(rowId, R.id.item_edit_text);
    }

    @Test
    public void switchesAreStoredAtOnceAndQualityShowsItsSubSettings() {
        openSettings();
        Switch voice = find(R.id.layout_sound, R.id.switch_control);
        assertTrue(voice.isChecked());
        // There is no idle after this click: the assertion shows the preference is written inside
        // the click itself.
        voice.performClick();
        assertFalse(PreferenceUtil.isInteractiveLivenessVoiceOn());

        View members = mActivity.findViewById(R.id.layout_quality_members);
        assertEquals(View.GONE, members.getVisibility());
        find(R.id.layout_quality_controller, R.id.switch_control).performClick();
        assertTrue(PreferenceUtil.isQualityDetectEnable());
        assertEquals(View.VISIBLE, members.getVisibility());

        View light = mActivity.findViewById(R.id.layout_light_threshold);
        assertEquals(View.GONE, light.getVisibility());
        find(R.id.layout_illumination_ability, R.id.switch_control).performClick();
        assertTrue(PreferenceUtil.isIlluminationFilter());
        assertEquals(View.VISIBLE, light.getVisibility());
        ((EditText) mActivity.findViewById(R.id.item_high_light_value)).setText("3.5");
        assertEquals(3.5f, PreferenceUtil.getHighLightThreshold(), 0f);
    }

    @Test
    public void numbersAreStoredAtOnceAndBadInputToasts() {
        openSettings();
        assertEquals("10", editor(R.id.layout_timeout_limit).getText().toString());
        editor(R.id.layout_timeout_limit).setText("15");
        assertEquals(15, PreferenceUtil.getDetectTimeoutLimit());

        // The text 1.5 is rejected as not an integer, and an empty text gets its own toast. In
        // both cases the stored limit stays at the last good value of 15.
        editor(R.id.layout_timeout_limit).setText("1.5");
        assertEquals(mActivity.getString(R.string.txt_error_integer_value), ShadowToast.getTextOfLatestToast());
        editor(R.id.layout_timeout_limit).setText("");
        assertEquals(mActivity.getString(R.string.txt_error_empty_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(15, PreferenceUtil.getDetectTimeoutLimit());

        // A float field given non-numeric text keeps its default of 0.4.
        editor(R.id.layout_face_far_rate).setText("x");
        assertEquals(mActivity.getString(R.string.txt_error_float_value), ShadowToast.getTextOfLatestToast());
        assertEquals(0.4f, PreferenceUtil.getFaceFarRate(), 0f);

        // Typing 0.12345 shows the too-long toast and cuts the text to 0.123, and that shortened
        // value is what gets stored.
        editor(R.id.layout_liveness_detect).setText("0.12345");
        assertTrue(ShadowToast.showedToast(mActivity.getString(R.string.txt_error_too_long)));
        assertEquals("0.123", editor(R.id.layout_liveness_detect).getText().toString());
        assertEquals(0.123f, PreferenceUtil.getLivenessThreshold(), 0f);
    }

    @Test
    public void tappingOutsideTheFocusedEditorHidesTheKeyboard() {
        openSettings();
        EditText editor = editor(R.id.layout_face_close_rate);
        editor.requestFocus();
        // Robolectric's activity answers getCurrentFocus from what the host sets.
        shadowOf(mActivity).setCurrentFocus(editor);
        long now = SystemClock.uptimeMillis();
        // The arguments are downTime, eventTime, action, x, y and metaState. A press at (1, 1)
        // falls outside the editor's row, and that touch is what clears its focus.
        mActivity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(editor.hasFocus());
    }

    @Test
    public void difficultyFlagsTheStoredLevelAndStoresThePick() {
        openSettings();
        // The row shows the stored level by name; the default level 2 reads as Normal.
        assertEquals("Normal", text(R.id.layout_difficulty_select, R.id.txt_set_info));
        click(mActivity.findViewById(R.id.layout_difficulty_select));
        assertEquals(View.VISIBLE, find(R.id.layout_normal, R.id.img_set_flag).getVisibility());

        // Picking Hell stores level 4. It also moves the flag from Normal to Hell, so only one
        // flag is visible at a time.
        click(mActivity.findViewById(R.id.layout_hell));
        assertEquals(4, PreferenceUtil.getDifficulty());
        assertEquals(View.VISIBLE, find(R.id.layout_hell, R.id.img_set_flag).getVisibility());
        assertEquals(View.GONE, find(R.id.layout_normal, R.id.img_set_flag).getVisibility());

        // Going back returns to the settings page, whose row now reads the newly stored level.
        mActivity.onBackPressed();
        idle();
        assertEquals("Hell", text(R.id.layout_difficulty_select, R.id.txt_set_info));
    }

    private RecyclerView list(int id) {
        RecyclerView list = mActivity.findViewById(id);
        // A RecyclerView creates no child views until it is measured and laid out, so getChildAt
        // would return null without these two calls. The 1000 by 1000 box leaves room for every
        // row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private String row(int listId, int position) {
        return ((TextView) list(listId).getChildAt(position).findViewById(R.id.txt_character)).getText().toString();
    }

    private void clickPrefix(int listId, int position) {
        click(list(listId).getChildAt(position).findViewById(R.id.img_pre_flag));
    }

    @Test
    public void sequenceDeletesAddsReordersAndRestores() {
        openSettings();
        click(mActivity.findViewById(R.id.layout_sequence_setting));
        // The four rows match the default sequence {0,1,3,2}. The optional list is hidden because
        // no motion is left to add.
        assertEquals(4, list(R.id.list_selected_motion_sequence).getChildCount());
        assertEquals(View.GONE, mActivity.findViewById(R.id.list_optional_motion).getVisibility());

        // Deleting row 0 removes code 0 from {0,1,3,2}, giving {1,3,2}, and that motion, shown as
        // BLINK, becomes the first optional row.
        clickPrefix(R.id.list_selected_motion_sequence, 0);
        assertArrayEquals(new int[]{1, 3, 2}, PreferenceUtil.getSequence());
        assertEquals("BLINK", row(R.id.list_optional_motion, 0));

        RecyclerView selected = list(R.id.list_selected_motion_sequence);
        ((MotionSequenceRecyclerAdapter) selected.getAdapter()).onItemMove(
                selected.getChildViewHolder(selected.getChildAt(0)), 0, 1);
        assertArrayEquals(new int[]{3, 1, 2}, PreferenceUtil.getSequence());
        // A moved row deletes the motion it shows now.
        assertEquals("NOD", row(R.id.list_selected_motion_sequence, 0));
        // Row 0 now shows NOD (code 3), so deleting it leaves {1,2}.
        clickPrefix(R.id.list_selected_motion_sequence, 0);
        assertArrayEquals(new int[]{1, 2}, PreferenceUtil.getSequence());

        // Each add takes the current first optional row. The first click adds code 0, which moves
        // code 3 up to row 0, so the second click adds 3 and gives {1,2,0,3}.
        clickPrefix(R.id.list_optional_motion, 0);
        clickPrefix(R.id.list_optional_motion, 0);
        assertArrayEquals(new int[]{1, 2, 0, 3}, PreferenceUtil.getSequence());
        assertEquals("BLINK", row(R.id.list_selected_motion_sequence, 2));
        // With both optional motions added, the optional list is hidden again.
        assertEquals(View.GONE, mActivity.findViewById(R.id.list_optional_motion).getVisibility());

        // Recover restores the default {0,1,3,2} and leaves no optional rows.
        click(mActivity.findViewById(R.id.btn_recover_sequence));
        assertArrayEquals(new int[]{0, 1, 3, 2}, PreferenceUtil.getSequence());
        assertEquals("MOUTH", row(R.id.list_selected_motion_sequence, 1));
        assertEquals(0, list(R.id.list_optional_motion).getChildCount());

        mActivity.onBackPressed();
        idle();
        // Editing the sequence leaves the stored difficulty unchanged.
        assertEquals("Normal", text(R.id.layout_difficulty_select, R.id.txt_set_info));
    }

    @Test
    public void theLastMotionCannotBeDeleted() {
        // PreferenceUtil is set up here because the activity that would normally do it has not
        // been built yet. The one-motion sequence must be stored before the screen reads it.
        PreferenceUtil.init(RuntimeEnvironment.getApplication());
        PreferenceUtil.setSequence(new int[]{2});
        openSettings();
        click(mActivity.findViewById(R.id.layout_sequence_setting));
        // With only code 2 left, its delete control is disabled; the other three motions appear as
        // optional rows.
        assertFalse(list(R.id.list_selected_motion_sequence).getChildAt(0).findViewById(R.id.img_pre_flag).isEnabled());
        assertEquals(3, list(R.id.list_optional_motion).getChildCount());
    }
}
