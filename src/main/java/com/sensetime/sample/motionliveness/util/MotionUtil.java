package com.sensetime.sample.motionliveness.util;

import com.sensetime.sample.motionliveness.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The motions: blink 0, mouth 1, yaw 2, nod 3.
 */
public final class MotionUtil {

    /**
     * The string id of a motion's name, or -1 for a value that is no motion.
     */
    public static int getMotionNameId(int motion) {
        switch (motion) {
            case 0:
                return R.string.blink;
            case 1:
                return R.string.mouth;
            case 2:
                return R.string.yaw;
            case 3:
                return R.string.nod;
            default:
                return -1;
        }
    }

    /**
     * A new list of all motions in the default order.
     */
    public static List<Integer> getAllMotions() {
        return new ArrayList<>(Arrays.asList(0, 1, 3, 2));
    }
}
