/*
 * Tests the network scan in two parts. The first is the arithmetic that turns an address and a
 * prefix length into an address range. The second is DefaultDiscovery probing a four-address
 * loopback range, handing each answering host to its listener on the main thread and reporting
 * progress and the end of discovery.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.melvinia.onlineshield.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

import network.Network.DiscoveryListener;
import network.Network.HostBean;
import network.Network.NetInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void rangeComesFromTheAddressAndThePrefixLength() {
        long ip = NetInfo.getUnsignedLongFromIp("192.168.5.77");
        // The address reads big-endian: 192·2^24 + 168·2^16 + 5·2^8 + 77 = 3232236877.
        assertEquals(3232236877L, ip);

        // As RadarFragment.startDiscovering computes it.
        int shift = 32 - 22;
        long start = (ip >> shift) << shift;
        long end = start | ((1 << shift) - 1);
        assertEquals(NetInfo.getUnsignedLongFromIp("192.168.4.0"), start);
        assertEquals(NetInfo.getUnsignedLongFromIp("192.168.7.255"), end);
    }

    @Test
    public void discoveryHandsTheHostsThatAnswerToTheListenerOnTheMainThread() {
        final Set<String> addresses = new TreeSet<>();
        // One-element arrays let the anonymous listener store values that the test reads after the
        // wait.
        final int[] progress = {0};
        final boolean[] finished = {false};
        DefaultDiscovery discovery = new DefaultDiscovery(new DiscoveryListener() {
            @Override
            public void addHost(HostBean host) {
                // Every host must arrive on the main looper, whichever thread probed it, and must
                // carry a hostname.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                assertNotNull(host.hostname);
                addresses.add(host.ipAddress);
            }

            @Override
            public void stopDiscovering() {
                finished[0] = true;
            }

            @Override
            public NetInfo getNetInfo() {
                return null;
            }

            @Override
            public void setProgress(int value) {
                progress[0] = value;
            }
        });
        discovery.setNetwork(NetInfo.getUnsignedLongFromIp("127.0.0.1"),
                NetInfo.getUnsignedLongFromIp("127.0.0.1"), NetInfo.getUnsignedLongFromIp("127.0.0.4"), null);
        discovery.execute();
        // The wait ends once stopDiscovering has been called. By then every answering host must
        // have been added and the progress must have reached 100.
        AppHost.await(() -> finished[0]);

        // Set equality ignores the set's implementation, so the TreeSet compares equal to Set.of
        // when both hold all four loopback addresses.
        assertEquals(Set.of("127.0.0.1", "127.0.0.2", "127.0.0.3", "127.0.0.4"), addresses);
        assertEquals(100, progress[0]);
    }
}
