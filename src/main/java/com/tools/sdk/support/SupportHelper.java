/*
 * Static process hook whose body is empty, so any method name is ignored.
 */
package com.tools.sdk.support;

public class SupportHelper {

    public static void process(String methodName){

    }
}
