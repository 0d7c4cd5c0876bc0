package free.unblock.vpnpro.model;

import org.litepal.crud.DataSupport;

public class PayResultV2 extends DataSupport {
    private String payResult;
    private int isCheck;
    private int checkTimes;
    private String orderId;

    public String getPayResult() {
        return payResult;
    }

    public int getCheckTimes() {
        return checkTimes;
    }

    public void setPayResult(String payResult) {
        this.payResult = payResult;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public void setCheckTimes(int checkTimes) {
        this.checkTimes = checkTimes;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
