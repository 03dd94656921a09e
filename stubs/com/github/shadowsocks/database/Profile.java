package com.github.shadowsocks.database;

/** Stand-in for the VPN core's connection profile. */
public class Profile {
    public String name = "";
    public String host = "";
    public int remotePort;
    public String password = "";
    public String method = "";
    public String remoteDns = "";
    public boolean proxyApps;
    public String individual = "";
}
