/*
 * Holds one global switch, true by default, that any code may change.
 */
package com.evtavan.konglinggu.base;

public class FeatureFlags {

    /* *
     * 通用开关
     * */
    public static boolean enabled = true;

}
