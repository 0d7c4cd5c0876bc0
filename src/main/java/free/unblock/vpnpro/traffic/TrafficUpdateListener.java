/*
 * Listener receiving a TrafficModel through updateByteCount, returning nothing.
 */
package free.unblock.vpnpro.traffic;

import free.unblock.vpnpro.model.TrafficModel;

public interface TrafficUpdateListener {
    void updateByteCount(TrafficModel trafficModel);
}
