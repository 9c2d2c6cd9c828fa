package com.obvanix.pd.config;

/**
 * The game's player info the user centre page shows: channel, role, server, balance, guild and VIP
 * level. Nothing gives it, so each is empty.
 */
public class PDGanmeInfo {
    /**
     * Every field is final and set to "", so each getter always returns the empty string and never
     * null. Callers can show or send these values without a null check.
     */
    private final String channelOid = "";
    private final String roleId = "";
    private final String roleLevel = "";
    private final String serverId = "";
    private final String serverName = "";
    private final String rolename = "";
    private final String balance = "";
    private final String partyName = "";
    private final String vipLevel = "";

    public String getChannelOid() {
        return channelOid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRolename() {
        return rolename;
    }

    public String getBalance() {
        return balance;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getVipLevel() {
        return vipLevel;
    }
}
