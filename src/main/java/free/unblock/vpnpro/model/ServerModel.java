/*
 * Holds one server entry parsed from JSON: connection settings (host, port, method, password),
 * optional backup entries, DNS and route settings, display data such as title and country, and
 * several flags. arrayServerModelFromData turns a JSON array into a list with Gson, which fills
 * the private fields by reflection. The class has only the implicit no-argument constructor, so
 * Gson runs the field initializers first, and any key missing from the JSON keeps the default
 * written here.
 */
package free.unblock.vpnpro.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson maps JSON keys to these field names, not to the accessor names. So isVip is read from the
 * key isVip even though its getter is isIsVip, and isHide is read from isHide though its setter is
 * setHide. Renaming a field silently stops it from being filled.
 */
public class ServerModel implements Serializable {

    /**
     * serverHost, serverPort, serverPW and serverMethod are the primary connection settings;
     * BakServerBean repeats the same four keys for each backup entry.
     */
    private String serverHost;
    private int serverPort;
    private String serverPW;
    private String serverMethod;
    private String serverSignal;
    private String vpnTitle;
    private int id;
    private int localPort;
    private boolean freeDefault;
    private boolean vipDefault;
    private boolean isVip;
    private int timeout;
    private int dnsTimeout;
    private String user;
    private String country;
    private String countryFlag;
    private String countryFlagUrl;
    /**
     * Stays null when the JSON has no bakServer key; read it through getBakServer, which hides
     * that null.
     */
    private List<BakServerBean> bakServer;
    /**
     * From here on, fields with an initializer keep the shown value when the parsed JSON omits
     * that key.
     */
    private boolean isHide = false;
    private boolean appAllowVPNSwitch = false;
    private boolean appInnerVPNSwitch = false;
    /**
     * The three URL arrays have no default and stay null when absent. Their getters return the
     * stored array itself, so changes to its elements show up in this entry.
     */
    private String[] checkServerUrl;
    private String[] regServerUrl;
    private String[] checkConnectSuccessUrl;
    /**
     * Stored as an int rather than a boolean, default 1; only the number is kept, and nothing in
     * this class tests it.
     */
    private int isUdpDns = 1;
    private String vpnBuilderDns = "8.8.8.8";
    private int pdnsdServerPort;
    private int pdnsdGlobalPort;
    /**
     * Route address paired with vpnBuilderDnsRouteNetmask, which is an int, 16 by default, rather
     * than a dotted mask string.
     */
    private String vpnBuilderDnsRoute = "8.8.0.0";
    private int vpnBuilderDnsRouteNetmask = 16;
    /**
     * Host and port are kept together in one string separated by a colon, unlike serverHost and
     * serverPort, which are separate fields.
     */
    private String ssTunelDns = "8.8.8.8:53";
    /**
     * Untyped slot set through setNativeAd; it accepts any object and defaults to null.
     */
    private Object nativeAd = null;
    /**
     * Starts at 0 and changes only through setTimeTanken.
     */
    private float timeTanken = 0;
    /**
     * Public as well as exposed through getViewType and setViewType, so direct writes and the
     * setter change the same value.
     */
    public int viewType = 0;

    /**
     * Returns the same field as isAppAllowVPNSwitch, so the two getters cannot disagree.
     */
    public boolean getAppAllowVPNSwitch() {
        return appAllowVPNSwitch;
    }

    /**
     * When no backup list was parsed or set, returns a new empty list on each call instead of
     * null, so callers can loop without a check. Items added to that empty list are not kept; use
     * setBakServer to attach a list. When a list is stored, the same object is returned, and edits
     * to it change this entry.
     */
    public List<BakServerBean> getBakServer() {
        if (bakServer == null) {
            return new ArrayList<BakServerBean>();
        }
        return bakServer;
    }

    public String[] getCheckConnectSuccessUrl() {
        return checkConnectSuccessUrl;
    }

    public String[] getCheckServerUrl() {
        return checkServerUrl;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryFlag() {
        return countryFlag;
    }

    public String getCountryFlagUrl() {
        return countryFlagUrl;
    }

    public int getDnsTimeout() {
        return dnsTimeout;
    }

    public int getId() {
        return id;
    }

    public int getIsUdpDns() {
        return isUdpDns;
    }

    public int getLocalPort() {
        return localPort;
    }

    public Object getNativeAd() {
        return nativeAd;
    }

    public int getPdnsdGlobalPort() {
        return pdnsdGlobalPort;
    }

    public int getPdnsdServerPort() {
        return pdnsdServerPort;
    }

    public String[] getRegServerUrl() {
        return regServerUrl;
    }

    public String getServerHost() {
        return serverHost;
    }

    public String getServerMethod() {
        return serverMethod;
    }

    public String getServerPW() {
        return serverPW;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getServerSignal() {
        return serverSignal;
    }

    public String getSsTunelDns() {
        return ssTunelDns;
    }

    public float getTimeTanken() {
        return timeTanken;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getUser() {
        return user;
    }

    public int getViewType() {
        return viewType;
    }

    public String getVpnBuilderDns() {
        return vpnBuilderDns;
    }

    public String getVpnBuilderDnsRoute() {
        return vpnBuilderDnsRoute;
    }

    public int getVpnBuilderDnsRouteNetmask() {
        return vpnBuilderDnsRouteNetmask;
    }

    public String getVpnTitle() {
        return vpnTitle;
    }

    public boolean isAppAllowVPNSwitch() {
        return appAllowVPNSwitch;
    }

    public boolean isAppInnerVPNSwitch() {
        return appInnerVPNSwitch;
    }

    public boolean isFreeDefault() {
        return freeDefault;
    }

    public boolean isHide() {
        return isHide;
    }

    public boolean isIsVip() {
        return isVip;
    }

    public boolean isVipDefault() {
        return vipDefault;
    }

    public void setAppAllowVPNSwitch(boolean appAllowVPNSwitch) {
        this.appAllowVPNSwitch = appAllowVPNSwitch;
    }

    public void setAppInnerVPNSwitch(boolean appInnerVPNSwitch) {
        this.appInnerVPNSwitch = appInnerVPNSwitch;
    }

    public void setBakServer(List<BakServerBean> bakServer) {
        this.bakServer = bakServer;
    }

    public void setCheckConnectSuccessUrl(String[] checkConnectSuccessUrl) {
        this.checkConnectSuccessUrl = checkConnectSuccessUrl;
    }

    public void setCheckServerUrl(String[] checkServerUrl) {
        this.checkServerUrl = checkServerUrl;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryFlag(String countryFlag) {
        this.countryFlag = countryFlag;
    }

    public void setCountryFlagUrl(String countryFlagUrl) {
        this.countryFlagUrl = countryFlagUrl;
    }

    public void setDnsTimeout(int dnsTimeout) {
        this.dnsTimeout = dnsTimeout;
    }

    public void setFreeDefault(boolean freeDefault) {
        this.freeDefault = freeDefault;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsUdpDns(int isUdpDns) {
        this.isUdpDns = isUdpDns;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public void setNativeAd(Object nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setPdnsdGlobalPort(int pdnsdGlobalPort) {
        this.pdnsdGlobalPort = pdnsdGlobalPort;
    }

    public void setPdnsdServerPort(int pdnsdServerPort) {
        this.pdnsdServerPort = pdnsdServerPort;
    }

    public void setRegServerUrl(String[] regServerUrl) {
        this.regServerUrl = regServerUrl;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public void setServerMethod(String serverMethod) {
        this.serverMethod = serverMethod;
    }

    public void setServerPW(String serverPW) {
        this.serverPW = serverPW;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public void setServerSignal(String serverSignal) {
        this.serverSignal = serverSignal;
    }

    public void setSsTunelDns(String ssTunelDns) {
        this.ssTunelDns = ssTunelDns;
    }

    public void setTimeTanken(float timeTanken) {
        this.timeTanken = timeTanken;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setVipDefault(boolean vipDefault) {
        this.vipDefault = vipDefault;
    }

    public void setVpnBuilderDns(String vpnBuilderDns) {
        this.vpnBuilderDns = vpnBuilderDns;
    }

    public void setVpnBuilderDnsRoute(String vpnBuilderDnsRoute) {
        this.vpnBuilderDnsRoute = vpnBuilderDnsRoute;
    }

    public void setVpnBuilderDnsRouteNetmask(int vpnBuilderDnsRouteNetmask) {
        this.vpnBuilderDnsRouteNetmask = vpnBuilderDnsRouteNetmask;
    }

    public void setVpnTitle(String vpnTitle) {
        this.vpnTitle = vpnTitle;
    }

    /**
     * Parses a JSON array of server objects into an ArrayList of ServerModel. The anonymous
     * TypeToken subclass keeps the generic element type that erasure would drop, so Gson builds
     * ServerModel items instead of maps. A new Gson is created per call. Null or empty input gives
     * null rather than an empty list, and malformed JSON throws JsonSyntaxException.
     */
    public static List<ServerModel> arrayServerModelFromData(String jsonStr) {

        Type listType = new TypeToken<ArrayList<ServerModel>>() {
        }.getType();

        return new Gson().fromJson(jsonStr, listType);

    }

    /**
     * Backup connection entry built from each element of the bakServer array. It carries only the
     * four connection fields, so DNS, route and display settings have no per-backup value here.
     */
    public static class BakServerBean {


        private String serverHost;
        private String serverMethod;
        private String serverPW;
        private int serverPort;

        public String getServerHost() {
            return serverHost;
        }

        public String getServerMethod() {
            return serverMethod;
        }

        public String getServerPW() {
            return serverPW;
        }

        public int getServerPort() {
            return serverPort;
        }

        public void setServerHost(String serverHost) {
            this.serverHost = serverHost;
        }

        public void setServerMethod(String serverMethod) {
            this.serverMethod = serverMethod;
        }

        public void setServerPW(String serverPW) {
            this.serverPW = serverPW;
        }

        public void setServerPort(int serverPort) {
            this.serverPort = serverPort;
        }
    }
}
