/*
 * Checks how Settings and PreferenceUtil read older stored formats. Difficulty names map to
 * levels, a space-separated detect list in its own preferences file maps to motion codes, and a
 * semicolon-separated sequence is read with its empty tokens dropped.
 */
package com.sensetime.sample.motionliveness.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void legacyDifficultyNamesBecomeLevels() {
        // With nothing stored, the difficulty defaults to level 2.
        assertEquals(2, Settings.INSTANCE.getDifficulty(mContext));
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(Constants.COMPLEXITY, "Hell").commit();
        assertEquals(4, Settings.INSTANCE.getDifficulty(mContext));
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(Constants.COMPLEXITY, "Medium").commit();
        // A name outside the known set maps to -1 rather than throwing.
        assertEquals(-1, Settings.INSTANCE.getDifficulty(mContext));
    }

    @Test
    public void legacyDetectListBecomesMotionCodes() {
        // With no stored list, the default order is {0,1,3,2}.
        assertArrayEquals(new int[]{0, 1, 3, 2}, Settings.INSTANCE.getSequencesInt(mContext));
        // The double space between YAW and NOD adds no extra code, so the three names give
        // {2,3,0}.
        mContext.getSharedPreferences(Constants.DETECTLIST, Context.MODE_PRIVATE).edit()
                .putString(Constants.DETECTLIST, "YAW  NOD WINK").commit();
        assertArrayEquals(new int[]{2, 3, 0}, Settings.INSTANCE.getSequencesInt(mContext));
    }

    @Test
    public void storedSequenceSkipsEmptyTokens() {
        PreferenceUtil.init(mContext);
        // The empty tokens at the start, the middle and the end are dropped, leaving {3,1} in both
        // the array and the list form.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("key_sequence", ";3;;1;").commit();
        assertArrayEquals(new int[]{3, 1}, PreferenceUtil.getSequence());
        assertEquals(java.util.Arrays.asList(3, 1), PreferenceUtil.getSequenceList());
    }
}
