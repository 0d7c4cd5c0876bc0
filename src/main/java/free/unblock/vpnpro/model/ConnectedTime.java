package free.unblock.vpnpro.model;

import org.litepal.crud.DataSupport;

public class ConnectedTime extends DataSupport {
    private int connectedTime;

    public void setConnectedTime(int connectedTime) {
        this.connectedTime = connectedTime;
    }
}
