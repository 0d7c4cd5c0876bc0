/*
 * Listener whose single method onTick takes no arguments.
 */
package free.unblock.vpnpro.traffic;

public interface TrafficTickListener {
    void onTick();
}
