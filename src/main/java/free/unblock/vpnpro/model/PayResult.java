package free.unblock.vpnpro.model;

import org.litepal.crud.DataSupport;

public class PayResult extends DataSupport {
    private String payResult;
    private int isCheck;

    public String getPayResult() {
        return payResult;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }
}
