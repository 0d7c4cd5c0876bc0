package free.unblock.vpnpro.aidl;

/**
 * The VPN profile that VpnConfigBuilder fills and hands to the VPN service as JSON.
 */
public class Config {
    public String profileName;
    public String serverIp;
    public String password;
    public String cipher;
    // the server's port
    public int localPort;
    // the local SOCKS port
    public int remotePort;
    public int tunMtu;
    public int logLevel;
    public int socksPort;
    public int apiPort;
    public boolean ipv6Enabled;
    public boolean dnsEnabled;
    public boolean debugMode;
}
