/*
 * start ends any earlier run, binds the reply socket, launches one thread per send action plus a
 * listener thread, and schedules the timeout. stop closes the socket, which makes a blocked
 * receive throw, and interrupts and joins each sender for up to one second. The reply socket field
 * also marks the current run: a listener whose socket was replaced discards its reply. Senders
 * poll isSmartLinking, so they end once running drops.
 */
package com.oblator.smartlink.hiflying.smartlink;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.oblator.smartlink.hiflying.common.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * Runs the send actions of a subclass until a module answers on replyPort with "MAC,ip"
 * (onLinked + onCompleted) or timeout passes (onTimeOut). Callbacks come on the main looper.
 */
public abstract class SmartLinker implements SmartLinkSession {
    /** Settings: v3 target, v7 target (null: 239.126.i.byte), module port, reply port, timeout ms. */
    public static String host = "255.255.255.255";
    public static String multicastHost = null;
    public static int port = 49999;
    public static int replyPort = 49998;
    public static long timeout = 60000;

    public static class Options {
        /**
         * Pause in milliseconds after each datagram of the sniffer task.
         */
        public int delay = 5;
    }

    protected Context context;
    protected Options snifferOptions = new Options();
    /**
     * volatile because it is set from the caller's thread and read on the listener and main
     * threads.
     */
    private volatile OnSmartLinkListener listener;
    /**
     * Read by sender threads on every loop, so a stop is seen without locking.
     */
    private volatile boolean running;
    private DatagramSocket replySocket;
    private Thread[] threads = new Thread[0];
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The running check keeps a timeout that raced with a stop from reporting twice.
            if (running) {
                stop();
                if (listener != null) listener.onTimeOut();
            }
        }
    };

    protected SmartLinker() {
    }

    /**
     * Each returned Runnable gets its own thread; the tasks shown loop while isSmartLinking is
     * true.
     */
    protected abstract Runnable[] createSendActions(String apPwd, String... apSsid) throws UnknownHostException;

    /** [pwd length, pwd, ssid length, ssid, sum of the bytes before & 0xFF], UTF-8. */
    public static byte[] encode(String ssid, String pwd) {
        byte[] p = pwd.getBytes(StandardCharsets.UTF_8);
        // A null SSID is encoded as length 0; the password must not be null.
        byte[] s = ssid == null ? new byte[0] : ssid.getBytes(StandardCharsets.UTF_8);
        byte[] d = new byte[p.length + s.length + 3];
        d[0] = (byte) p.length;
        System.arraycopy(p, 0, d, 1, p.length);
        d[p.length + 1] = (byte) s.length;
        System.arraycopy(s, 0, d, p.length + 2, s.length);
        int sum = 0;
        // Example for SSID "ab" and password "x": d = [1, 0x78, 2, 0x61, 0x62, sum], sum = 1 + 120
        // + 2 + 97 + 98 = 318, stored as 318 & 0xFF = 62. The & 0xFF reads each byte as 0 to 255.
        for (int i = 0; i < d.length - 1; i++) sum += d[i] & 0xFF;
        d[d.length - 1] = (byte) sum;
        return d;
    }

    /** Sends one datagram to port (send errors such as "no route" are skipped), then waits. */
    public static void send(DatagramSocket socket, byte[] buf, InetAddress to, int delay) throws InterruptedException {
        try {
            socket.send(new DatagramPacket(buf, buf.length, to, port));
        } catch (IOException e) {
        }
        // The sleep is where stop's interrupt lands, ending a sender with InterruptedException.
        Thread.sleep(delay);
    }

    public boolean isSmartLinking() {
        return running;
    }

    @Override
    public void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void start(Context context, String apPwd, String... apSsid) throws Exception {
        // Stopping first makes a second start end the earlier run and free the reply port.
        stop();
        this.context = context;
        Runnable[] actions = createSendActions(apPwd, apSsid);
        // The socket is created unbound so address reuse can be enabled before bind, as
        // DatagramSocket requires.
        final DatagramSocket socket = new DatagramSocket(null);
        try {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(replyPort));
        } catch (IOException e) {
            // The socket is closed on a bind failure so a failed start leaves no open socket.
            socket.close();
            throw e;
        }
        replySocket = socket;
        // running must be true before the threads start, or their loops would end at once.
        running = true;
        threads = new Thread[actions.length];
        for (int i = 0; i < actions.length; i++) {
            threads[i] = new Thread(actions[i]);
            threads[i].start();
        }
        new Thread() {
            @Override
            public void run() {
                byte[] buf = new byte[128];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    String[] reply;
                    do {
                        // receive shrinks the packet length to the last datagram, so it is reset
                        // before each wait.
                        packet.setLength(buf.length);
                        socket.receive(packet);
                        reply = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8).trim().split(",");
                    } while (reply.length != 2);
                    final SmartLinkedModule module = new SmartLinkedModule(reply[0], reply[1]);
                    Logger.debug(SmartLinker.this, "linked " + reply[0] + " " + reply[1]);
                    synchronized (SmartLinker.this) {
                        // A socket that is no longer current means stop or a new start already
                        // ran, so this reply is dropped.
                        if (replySocket != socket) return;
                        // Calling stop under the same lock ends the senders and the timeout before
                        // the result is reported.
                        SmartLinker.this.stop();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is read once so both callbacks go to the same object.
                            OnSmartLinkListener l = listener;
                            if (l != null) {
                                l.onLinked(module);
                                l.onCompleted();
                            }
                        }
                    });
                } catch (IOException e) {
                }
            }
        }.start();
        // Without a reply the timeout task stops the run and reports onTimeOut.
        handler.postDelayed(timeoutTask, timeout);
    }

    @Override
    public synchronized void stop() {
        running = false;
        handler.removeCallbacks(timeoutTask);
        if (replySocket != null) replySocket.close();
        replySocket = null;
        for (Thread t : threads) {
            t.interrupt();
            try {
                // Each join waits at most one second, so stop can block for about that long per
                // sender.
                t.join(1000);
            } catch (InterruptedException e) {
            }
        }
        threads = new Thread[0];
    }
}
