/*
 * Adds id, pkgInfo, isCheck, type and uuid to whatever BaseModel holds, with plain accessors;
 * defaults are isCheck 0, type 1 and an empty uuid.
 */
package free.unblock.vpnpro.model;

public class TrialVipResult extends BaseModel {
    private int id;
    private String pkgInfo;
    private int isCheck = 0;
    private int type = 1;
    /**
     * Starts as an empty string rather than null, so methods can be called on it before it is ever
     * set.
     */
    private String uuid = "";

    public int getId() {
        return id;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public String getPkgInfo() {
        return pkgInfo;
    }

    public int getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public void setPkgInfo(String pkgInfo) {
        this.pkgInfo = pkgInfo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
