// Stand-in for the tun device: on a phone VpnService.Builder.establish() opens the tun interface and hands over its
// file descriptor. Robolectric has no tun device (establish() gives null), so /dev/null stands in for it: the
// tunnel's tun2socks stand-in never reads it.
package free.unblock.vpnpro.service;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class TunDevice {

    public static ParcelFileDescriptor establish(VpnService.Builder builder) throws FileNotFoundException {
        ParcelFileDescriptor tun = builder.establish();
        if (tun != null) {
            return tun;
        }
        return ParcelFileDescriptor.open(new File("/dev/null"), ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
