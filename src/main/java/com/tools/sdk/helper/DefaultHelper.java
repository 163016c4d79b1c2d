/*
 * Static process, reset and release hooks, each with an empty body.
 */
package com.tools.sdk.helper;

public class DefaultHelper {
    
    public static void process(String params){

    }
    
    public static void reset(){

    }
    
    public static void release(){

    }
}
