/*
 * Scans every IPv4 address from mStart to mEnd, both included, by running check for each one on a
 * 32-thread pool inside doInBackground. Each check result, found or not, goes through
 * publishProgress, so onProgressUpdate on the main thread both counts the address and passes
 * answering hosts to the listener. When the pool has finished, onPostExecute tells the listener
 * that discovery has stopped. setNetwork must be called before execute, because the range is only
 * read in doInBackground.
 */
package network;

import android.net.DhcpInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import network.Network.DiscoveryListener;
import network.Network.HostBean;

/**
 * Checks each address of a range for a host that answers, several at a time off the main thread,
 * and hands each one found to the listener on the main thread with its address and name.
 */
public class DefaultDiscovery extends AsyncTask<Void, HostBean, Void> {
    private static final String TAG = "DefaultDiscovery";
    /**
     * At most 32 addresses are probed at once; the rest wait in the pool's queue.
     */
    private static final int THREADS = 32;
    /**
     * Milliseconds each address is given to answer isReachable.
     */
    private static final int TIMEOUT = 1000;

    private final DiscoveryListener mListener;
    private long mStart;
    private long mEnd;
    /** Addresses checked so far; read and written on the main thread only. */
    private long mChecked;

    public DefaultDiscovery(DiscoveryListener listener) {
        mListener = listener;
    }

    /**
     * The range to check, both ends included. The device's own address and the DHCP information
     * are not needed: the range already holds the address.
     */
    public void setNetwork(long ip, long start, long end, DhcpInfo dhcpInfo) {
        mStart = start;
        mEnd = end;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // One task is queued per address. A /16 range therefore queues 65536 tasks before any of
        // them has to finish.
        ExecutorService pool = Executors.newFixedThreadPool(THREADS);
        for (long address = mStart; address <= mEnd; address++) {
            // The loop variable is copied into a final local because the anonymous Runnable can
            // only capture final values.
            final long checked = address;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    // Tasks that start after cancel() skip the probe. Probes already running still
                    // finish and publish.
                    if (!isCancelled()) {
                        publishProgress(check(checked));
                    }
                }
            });
        }
        pool.shutdown();
        try {
            // Blocks until every queued task has run. An interrupt stops waiting and interrupts
            // the remaining tasks instead.
            pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            pool.shutdownNow();
        }
        return null;
    }

    /**
     * The host at the address if it answers, otherwise null.
     */
    private static HostBean check(long address) {
        try {
            // Splits the number into four bytes, most significant first. For example 3232235777
            // becomes 192, 168, 1, 1, the reverse of getUnsignedLongFromIp.
            InetAddress inetAddress = InetAddress.getByAddress(new byte[]{(byte) (address >> 24),
                    (byte) (address >> 16), (byte) (address >> 8), (byte) address});
            if (inetAddress.isReachable(TIMEOUT)) {
                HostBean host = new HostBean();
                host.ipAddress = inetAddress.getHostAddress();
                // getCanonicalHostName can do a reverse lookup, which adds to each found host's
                // time on its pool thread.
                host.hostname = inetAddress.getCanonicalHostName();
                return host;
            }
        } catch (IOException e) {
            Log.d(TAG, "check " + address, e);
        }
        return null;
    }

    /**
     * One update for each address checked, with the host if it answered.
     */
    @Override
    protected void onProgressUpdate(HostBean... hosts) {
        // Counts every checked address, not just those that answered, so progress reaches 100 only
        // when all results have arrived.
        mChecked++;
        if (hosts[0] != null) {
            mListener.addHost(hosts[0]);
        }
        // Multiplies before dividing to keep the integer result exact. Example: 64 of 256
        // addresses gives 6400 / 256 = 25. An empty range never gets here because no tasks run.
        mListener.setProgress((int) (mChecked * 100 / (mEnd - mStart + 1)));
    }

    @Override
    protected void onPostExecute(Void result) {
        // AsyncTask calls this only when the task was not cancelled.
        mListener.stopDiscovering();
    }
}
