/*
 * Runs on a sender thread, cycling over every encoded byte with 10 ms pauses until the linker
 * stops; all targets are resolved once in the constructor.
 */
package com.oblator.smartlink.hiflying.smartlink.v7;

import android.content.Context;

import com.oblator.smartlink.hiflying.smartlink.SmartLinker;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Sends byte i of SmartLinker.encode(ssid, pwd) to group 239.126.i.byte (or to
 * SmartLinker.multicastHost when set), payload {0x7E, i, byte}.
 */
public class MulticastSendTask implements Runnable {
    private final SmartLinker linker;
    private final byte[] data;
    private final InetAddress[] targets;

    public MulticastSendTask(Context context, SmartLinker linker, String ssid, String pwd) throws UnknownHostException {
        this.linker = linker;
        data = SmartLinker.encode(ssid, pwd);
        targets = new InetAddress[data.length];
        for (int i = 0; i < data.length; i++) {
            // With multicastHost set every byte goes to that one host, and the index and value in
            // the payload still identify each byte.
            targets[i] = SmartLinker.multicastHost != null ? InetAddress.getByName(SmartLinker.multicastHost)
                    : InetAddress.getByAddress(new byte[] {(byte) 239, 126, (byte) i, data[i]});
        }
    }

    @Override
    public void run() {
        try (DatagramSocket socket = new DatagramSocket()) {
            while (linker.isSmartLinking()) {
                for (int i = 0; i < data.length; i++) {
                    // The pause is a fixed 10 ms here; options.delay is not used.
                    SmartLinker.send(socket, new byte[] {0x7E, (byte) i, data[i]}, targets[i], 10);
                }
            }
        } catch (SocketException | InterruptedException e) {
        }
    }
}
