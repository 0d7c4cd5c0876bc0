/*
 * Public mutable traffic counters: rates, deltas, last totals and a time value, all zero at start.
 */
package free.unblock.vpnpro.model;

public class TrafficModel {

    public float txRate = 0;
    public float rxRate = 0;

    public long diffTx = 0;
    public long diffRx = 0;

    public long lastTotalTx = 0;
    public long lastTotalRx = 0;
    public long when = 0;
}
