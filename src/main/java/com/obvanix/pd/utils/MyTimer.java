/*
 * Always returns the fixed value 1000; the class holds no state.
 */
package com.obvanix.pd.utils;

public class MyTimer {
    public static int getTimer(){
        return 1000;
    }
}
