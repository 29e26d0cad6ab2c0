/*
 * Part of the small working replacement for Alibaba's public-DNS SDK: its debug switch.
 */
package com.alibaba.pdns.log;

public class Logger {
    public static boolean IS_DEBUG = false;
}
