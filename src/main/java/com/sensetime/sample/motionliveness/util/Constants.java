/*
 * Preference keys and the default space-separated action list that Settings reads to get the
 * difficulty and the action order.
 */
package com.sensetime.sample.motionliveness.util;

public class Constants {
    //动作设置的 key
    public static final String DETECTLIST  = "detectList";
    //复杂度设置的 key
    public static final String COMPLEXITY = "comlexity";
    public static final String OUTPUTTYPE = "outputtype";
    public static final String NOTICE = "notice";
    //默认的动作序列
    public static final String DEFAULTDETECTLIST = "BLINK MOUTH NOD YAW";

}
