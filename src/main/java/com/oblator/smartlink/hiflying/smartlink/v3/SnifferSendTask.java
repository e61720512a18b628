/*
 * Runs on a sender thread started by SmartLinker, repeating full rounds on one broadcast socket
 * until the linker stops; only datagram lengths carry information, since every payload is zero
 * bytes.
 */
package com.oblator.smartlink.hiflying.smartlink.v3;

import android.content.Context;

import com.oblator.smartlink.hiflying.smartlink.SmartLinker;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Broadcasts SmartLinker.encode(ssid, pwd) in datagram lengths, which a module outside the network
 * can sniff: per round 4 of 600 (sync), then per byte i one of 400 + i and one of 100 + byte.
 */
public class SnifferSendTask implements Runnable {
    private final SmartLinker.Options options;
    private final SmartLinker linker;
    private final byte[] data;
    private final InetAddress target;

    public SnifferSendTask(Context context, SmartLinker.Options options, SmartLinker linker,
                           String ssid, String pwd) throws UnknownHostException {
        this.options = options;
        this.linker = linker;
        data = SmartLinker.encode(ssid, pwd);
        // The target is resolved once here, so an UnknownHostException surfaces from start before
        // any thread runs.
        target = InetAddress.getByName(SmartLinker.host);
    }

    @Override
    public void run() {
        try (DatagramSocket socket = new DatagramSocket()) {
            // The broadcast flag lets the socket send to a broadcast address.
            socket.setBroadcast(true);
            // The flag is checked only between rounds; a stop mid-round ends the task through the
            // interrupted sleep.
            while (linker.isSmartLinking()) {
                for (int i = 0; i < 4; i++) SmartLinker.send(socket, new byte[600], target, options.delay);
                for (int i = 0; i < data.length; i++) {
                    // Example: byte index 2 with value 0x61 sends lengths 402 and 100 + 97 = 197.
                    SmartLinker.send(socket, new byte[400 + i], target, options.delay);
                    SmartLinker.send(socket, new byte[100 + (data[i] & 0xFF)], target, options.delay);
                }
            }
        } catch (SocketException | InterruptedException e) {
        }
    }
}
