package free.unblock.vpnpro.model;

public class ConfigBean {
    private AdmBean adm;
    private AidBean aid;
    private AinviteBean ainvite;

    // fills the parts the ad config did not bring with their defaults
    public void init() {
        if (adm == null) {
            adm = new AdmBean();
        }
        if (aid == null) {
            aid = new AidBean();
        }
        if (ainvite == null) {
            ainvite = new AinviteBean();
        }
    }

    public AdmBean getAdm() {
        return adm;
    }

    public AidBean getAid() {
        return aid;
    }

    public AinviteBean getAinvite() {
        return ainvite;
    }

    public static class AdmBean {
        private long coinsInterval = 60 * 60 * 1000L;
        private int homeShowInterstitialprobability = 50;

        public long getCoinsInterval() {
            return coinsInterval;
        }

        public int getHomeShowInterstitialprobability() {
            return homeShowInterstitialprobability;
        }
    }

    public static class AidBean {
        private String admobNativeSave = "";

        public String getAdmobNativeSave() {
            return admobNativeSave;
        }
    }

    public static class AinviteBean {
    }
}
