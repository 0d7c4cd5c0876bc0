package free.unblock.vpnpro.model;

import org.litepal.crud.DataSupport;

import java.util.Date;

public class CoinsHistory extends DataSupport {
    public static final int TYPE_CREDIT = 1;
    public static final int TYPE_CONSUME = 2;

    private int coins;
    private Date creditDate;
    private int isUpload;
    private int type;

    public Date getCreditDate() {
        return creditDate;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setCreditDate(Date creditDate) {
        this.creditDate = creditDate;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public void setType(int type) {
        this.type = type;
    }
}
