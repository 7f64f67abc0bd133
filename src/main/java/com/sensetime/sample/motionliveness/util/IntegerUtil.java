/*
 * Copies a list of boxed integers into a new int array in list order. An empty list gives an empty
 * array, and a null element fails on unboxing.
 */
package com.sensetime.sample.motionliveness.util;

import java.util.List;

public class IntegerUtil
{
    public static int[] convertIntegerListToArray(List<Integer> integers) {
        if (integers.isEmpty()) {
            return new int[0];
        }

        int[] array = new int[integers.size()];
        for (int i = 0; i < integers.size(); i++) {
            array[i] = integers.get(i);
        }
        return array;
    }
}
