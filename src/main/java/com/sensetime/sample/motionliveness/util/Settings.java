/*
 * Enum singleton that reads the difficulty and the action order, both stored as display strings
 * under the Constants keys. It turns them into integers by comparing each string with the app's
 * localized labels. The difficulty comes from the default preferences, and the action list comes
 * from a separate private preferences file named by Constants.DETECTLIST. Neither method writes
 * anything.
 */
package com.sensetime.sample.motionliveness.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sensetime.sample.motionliveness.R;

public enum Settings
{
    INSTANCE;

    /**
     * 获得动作检测的难度
     * */
    public int getDifficulty(Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing value falls back to the normal label, which gives 2. A string that matches no
        // label gives -1.
        String detect = sharedPreferences.getString(Constants.COMPLEXITY,context.getString(R.string.normal));

        if(context.getString(R.string.easy).equals(detect)){
            return 1;
        }else if(context.getString(R.string.normal).equals(detect)){
            return 2;
        }else if(context.getString(R.string.hard).equals(detect)){
            return 3;
        }else if(context.getString(R.string.hell).equals(detect)){
            return 4;
        }

        return -1;
    }

    /**
     * 获得动作检测的顺序
     * */
    public  int[] getSequencesInt(Context context)
    {
        int[] sequences;
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.DETECTLIST, Context.MODE_PRIVATE);
        String detectList = sharedPreferences.getString(Constants.DETECTLIST,Constants.DEFAULTDETECTLIST);
        // Tokens are split on runs of whitespace, so the default list yields four slots. A token
        // that matches no label leaves its slot at the array's initial 0.
        String[] detect = detectList.split("\\s+");
        sequences = new int[detect.length];

        for(int i = 0 ;i<detect.length; i++){
            if(context.getString(R.string.blink).equals(detect[i])){
                sequences[i] = 0;
            }else if(context.getString(R.string.mouth).equals(detect[i])){
                sequences[i] = 1;
            }else if(context.getString(R.string.yaw).equals(detect[i])){
                sequences[i] = 2;
            }else if(context.getString(R.string.nod).equals(detect[i])){
                sequences[i] = 3;
            }
        }
        return sequences;
    }

}
