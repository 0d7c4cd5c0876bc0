/*
 * Holds account state and settings for one user: VIP and trial status, balance, coins, ad display
 * flags and intervals, referral rewards, links and invite data. userFromData parses one JSON
 * object and arrayUserFromData a JSON array, both with Gson, which fills private fields by their
 * exact names. Because the class has the implicit no-argument constructor, each initializer below
 * is the value kept when the JSON omits that key. A freshly built or partly parsed User therefore
 * still has usable defaults.
 */
package free.unblock.vpnpro.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class User {

    /**
     * Defaults to "default"; a JSON null or setUser(null) can still clear it, which getUser
     * covers.
     */
    private String user = "default";
    private boolean isVip = false;
    private int timeLeft = 0;
    private int timeLeftLocal = 0;
    /**
     * Stored as a float, which holds integers exactly only up to 16777216, so larger values set or
     * parsed here may round.
     */
    private float balance = 1073741824;
    /**
     * Kept separately from balance; nothing in this class derives one from the other.
     */
    private String balanceStr = "Free";
    private int type = 2;

    private boolean isShowFBInt = true;
    private boolean isShowFBBanner = true;

    private boolean isShowAdmobFirst = true;
    private boolean isTrial = false;
    private boolean hasTrial = false;
    /**
     * coins and connectUseCoins start at the same amount, and this class does no arithmetic on
     * either.
     */
    private int coins = 1200;
    private int connectUseCoins = 1200;
    /**
     * The field name is capitalized, so the JSON key must be RewardedVideoCoins with a capital R,
     * although the accessors use the usual form.
     */
    private int RewardedVideoCoins = 1000;
    private boolean isHomeShowInt = true;
    /**
     * The interval fields are plain ints with no unit stored; these are only defaults, and the
     * class does not check their range.
     */
    private int homeShowIntIntval = 120;
    private int homeShowLastIntIntval = 60;
    private int connectedShowIntIntval = 1;
    private boolean isShowMoreServer = false;
    private int checkRateIntval = 3;
    private boolean onlineProxy = true;
    private String onlineProxyUrl = "http://www.hideipnow.com/";
    private String groupUrl = "https://groups.google.com/forum/#!forum/example-group";

    /**
     * The tab fields default to false or empty strings rather than null, so they can be read
     * before any JSON has been parsed.
     */
    private boolean tabapp = false;
    private String tabtips = "";
    private String tabbtn = "";
    private String tabpkg = "";
    private String telegramName = "";
    private String telegramUrl = "";
    private String fbPagesName = "";
    private String fbPagesUrl = "";
    private String hellpUrl = "http://www.speedhelp.example/speedup.php";
    /**
     * Cion is spelled this way in the field names, so the expected JSON keys are
     * referralRewardCion and beReferralRewardCion.
     */
    private int referralRewardCion = 10;
    private int referralRewardDays = 4;
    private int beReferralRewardCion = 5;
    private int beReferralRewardDays = 2;
    private int adVIPControl = 100;
    private String inviteCode = "";
    /**
     * Has no initializer, so it stays null when absent, and getInviteRecords returns that null. It
     * is separate from the inviteRecord string below, and neither is derived from the other.
     */
    private List<InviteRecord> inviteRecords;
    private String inviteRecord = "";
    /**
     * vipEndTIme holds a string and vipEndTimestamp an int; each is set on its own, and nothing
     * here keeps them in step.
     */
    private String vipEndTIme;

    private int vipEndTimestamp;

    public int getAdVIPControl() {
        return adVIPControl;
    }

    public float getBalance() {
        return balance;
    }

    public String getBalanceStr() {
        return balanceStr;
    }

    public int getBeReferralRewardCion() {
        return beReferralRewardCion;
    }

    public int getBeReferralRewardDays() {
        return beReferralRewardDays;
    }

    public int getCheckRateIntval() {
        return checkRateIntval;
    }

    public int getCoins() {
        return coins;
    }

    public int getConnectUseCoins() {
        return connectUseCoins;
    }

    public int getConnectedShowIntIntval() {
        return connectedShowIntIntval;
    }

    public String getFbPagesName() {
        return fbPagesName;
    }

    public String getFbPagesUrl() {
        return fbPagesUrl;
    }

    public String getGroupUrl() {
        return groupUrl;
    }

    public String getHellpUrl() {
        return hellpUrl;
    }

    public int getHomeShowIntIntval() {
        return homeShowIntIntval;
    }

    public int getHomeShowLastIntIntval() {
        return homeShowLastIntIntval;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getInviteRecord() {
        return inviteRecord;
    }

    public List<InviteRecord> getInviteRecords() {
        return inviteRecords;
    }

    public String getOnlineProxyUrl() {
        return onlineProxyUrl;
    }

    public int getReferralRewardCion() {
        return referralRewardCion;
    }

    public int getReferralRewardDays() {
        return referralRewardDays;
    }

    public int getRewardedVideoCoins() {
        return RewardedVideoCoins;
    }

    public String getTabbtn() {
        return tabbtn;
    }

    public String getTabpkg() {
        return tabpkg;
    }

    public String getTabtips() {
        return tabtips;
    }

    public String getTelegramName() {
        return telegramName;
    }

    public String getTelegramUrl() {
        return telegramUrl;
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public int getTimeLeftLocal() {
        return timeLeftLocal;
    }

    public int getType() {
        return type;
    }

    /**
     * Falls back to "default" when the field is null, matching the initializer, so this getter
     * never returns null.
     */
    public String getUser() {
        if (user == null) {
            return "default";
        }
        return user;
    }

    public String getVipEndTIme() {
        return vipEndTIme;
    }

    public int getVipEndTimestamp() {
        return vipEndTimestamp;
    }

    public boolean isHasTrial() {
        return hasTrial;
    }

    /**
     * For fields named isX, the getter drops the second "is" and the setter drops "is" altogether,
     * as in setHomeShowInt, while Gson still reads the key isHomeShowInt.
     */
    public boolean isHomeShowInt() {
        return isHomeShowInt;
    }

    /**
     * The doubled prefix comes from the field itself being named isVip, which is also its JSON
     * key.
     */
    public boolean isIsVip() {
        return isVip;
    }

    public boolean isOnlineProxy() {
        return onlineProxy;
    }

    public boolean isShowAdmobFirst() {
        return isShowAdmobFirst;
    }

    public boolean isShowFBBanner() {
        return isShowFBBanner;
    }

    public boolean isShowFBInt() {
        return isShowFBInt;
    }

    public boolean isShowMoreServer() {
        return isShowMoreServer;
    }

    public boolean isTabapp() {
        return tabapp;
    }

    public boolean isTrial() {
        return isTrial;
    }

    public void setAdVIPControl(int adVIPControl) {
        this.adVIPControl = adVIPControl;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public void setBalanceStr(String balanceStr) {
        this.balanceStr = balanceStr;
    }

    public void setBeReferralRewardCion(int beReferralRewardCion) {
        this.beReferralRewardCion = beReferralRewardCion;
    }

    public void setBeReferralRewardDays(int beReferralRewardDays) {
        this.beReferralRewardDays = beReferralRewardDays;
    }

    public void setCheckRateIntval(int checkRateIntval) {
        this.checkRateIntval = checkRateIntval;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setConnectUseCoins(int connectUseCoins) {
        this.connectUseCoins = connectUseCoins;
    }

    public void setConnectedShowIntIntval(int connectedShowIntIntval) {
        this.connectedShowIntIntval = connectedShowIntIntval;
    }

    public void setFbPagesName(String fbPagesName) {
        this.fbPagesName = fbPagesName;
    }

    public void setFbPagesUrl(String fbPagesUrl) {
        this.fbPagesUrl = fbPagesUrl;
    }

    public void setGroupUrl(String groupUrl) {
        this.groupUrl = groupUrl;
    }

    public void setHasTrial(boolean hasTrial) {
        this.hasTrial = hasTrial;
    }

    public void setHellpUrl(String hellpUrl) {
        this.hellpUrl = hellpUrl;
    }

    public void setHomeShowInt(boolean homeShowInt) {
        isHomeShowInt = homeShowInt;
    }

    public void setHomeShowIntIntval(int homeShowIntIntval) {
        this.homeShowIntIntval = homeShowIntIntval;
    }

    public void setHomeShowLastIntIntval(int homeShowLastIntIntval) {
        this.homeShowLastIntIntval = homeShowLastIntIntval;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setInviteRecord(String inviteRecord) {
        this.inviteRecord = inviteRecord;
    }

    public void setInviteRecords(List<InviteRecord> inviteRecords) {
        this.inviteRecords = inviteRecords;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    public void setOnlineProxy(boolean onlineProxy) {
        this.onlineProxy = onlineProxy;
    }

    public void setOnlineProxyUrl(String onlineProxyUrl) {
        this.onlineProxyUrl = onlineProxyUrl;
    }

    public void setReferralRewardCion(int referralRewardCion) {
        this.referralRewardCion = referralRewardCion;
    }

    public void setReferralRewardDays(int referralRewardDays) {
        this.referralRewardDays = referralRewardDays;
    }

    public void setRewardedVideoCoins(int rewardedVideoCoins) {
        RewardedVideoCoins = rewardedVideoCoins;
    }

    public void setShowAdmobFirst(boolean showAdmobFirst) {
        isShowAdmobFirst = showAdmobFirst;
    }

    public void setShowFBBanner(boolean showFBBanner) {
        isShowFBBanner = showFBBanner;
    }

    public void setShowFBInt(boolean showFBInt) {
        isShowFBInt = showFBInt;
    }

    public void setShowMoreServer(boolean showMoreServer) {
        isShowMoreServer = showMoreServer;
    }

    public void setTabapp(boolean tabapp) {
        this.tabapp = tabapp;
    }

    public void setTabbtn(String tabbtn) {
        this.tabbtn = tabbtn;
    }

    public void setTabpkg(String tabpkg) {
        this.tabpkg = tabpkg;
    }

    public void setTabtips(String tabtips) {
        this.tabtips = tabtips;
    }

    public void setTelegramName(String telegramName) {
        this.telegramName = telegramName;
    }

    public void setTelegramUrl(String telegramUrl) {
        this.telegramUrl = telegramUrl;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    public void setTimeLeftLocal(int timeLeftLocal) {
        this.timeLeftLocal = timeLeftLocal;
    }

    public void setTrial(boolean trial) {
        isTrial = trial;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setVipEndTIme(String vipEndTIme) {
        this.vipEndTIme = vipEndTIme;
    }

    public void setVipEndTimestamp(int vipEndTimestamp) {
        this.vipEndTimestamp = vipEndTimestamp;
    }

    /**
     * One entry of the inviteRecords array: a user, a datetime string and an int count, each
     * stored as parsed without checks.
     */
    public static class InviteRecord {

        private String user;
        private String datetime;
        private int vipTimes;

        public String getDatetime() {
            return datetime;
        }

        public String getUser() {
            return user;
        }

        public int getVipTimes() {
            return vipTimes;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public void setVipTimes(int vipTimes) {
            this.vipTimes = vipTimes;
        }
    }

    /**
     * Parses a JSON array into an ArrayList of User, with the TypeToken keeping the element type
     * through erasure. Null or empty input gives null, and malformed JSON throws
     * JsonSyntaxException.
     */
    public static List<User> arrayUserFromData(String jsonStr) {

        Type listType = new TypeToken<ArrayList<User>>() {
        }.getType();

        return new Gson().fromJson(jsonStr, listType);
    }

    /**
     * Parses a single JSON object. Like the list parser, it returns null for null or empty input,
     * and any key that is absent keeps its default from above.
     */
    public static User userFromData(String jsonStr) {
        return new Gson().fromJson(jsonStr, User.class);
    }
}
