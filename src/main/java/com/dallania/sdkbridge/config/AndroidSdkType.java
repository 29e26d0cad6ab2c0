package com.dallania.sdkbridge.config;

/**
 * The agents' names in the SDK config.
 */
public class AndroidSdkType {
    /**
     * Each is a top-level key of sdk_config.json, as passed to preReadChannelParam.
     */
    public static final String OppoAccount = "OppoAccount";
    public static final String OppoPay = "OppoPay";
    public static final String OppoSpecial = "OppoSpecial";
}
