package com.dallania.sdkbridge.config;

/**
 * The player's role, filled by the game before it reports the role.
 */
public class UserInfo {
    /**
     * Every field stays null until the game sets it.
     */
    public String RoleId;
    public String RoleName;
    public String RoleLevel;
    public String ServerId;
    public String ServerName;
}
