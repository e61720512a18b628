/*
 * Provides one shared linker for the multicast method. It can run the sniffer method alongside.
 * Each send builds a MulticastSendTask for the first SSID and password. While mixWithSniffer is
 * set, it adds a SnifferSendTask for the same credentials. The base class runs the returned
 * actions, using the inherited context and snifferOptions.
 */
package com.oblator.smartlink.hiflying.smartlink.v7;

import com.oblator.smartlink.hiflying.common.log.Logger;
import com.oblator.smartlink.hiflying.smartlink.SmartLinker;
import com.oblator.smartlink.hiflying.smartlink.v3.SnifferSendTask;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class MulticastSmartLinker extends SmartLinker {
    /**
     * Starts true and nothing in this class changes it, so every send here includes the sniffer
     * task.
     */
    private boolean mixWithSniffer = true;

    private MulticastSmartLinker() {
    }

    public static MulticastSmartLinker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected Runnable[] createSendActions(String apPwd, String... apSsid) throws UnknownHostException {
        // Both tasks read apSsid[0], so an empty array fails at once with an unchecked exception.
        if (apSsid.length < 1) {
            throw new RuntimeException("It must set a ssid in setupSendAction");
        }

        List<Runnable> runnableList = new ArrayList<>();
        runnableList.add(/** Multicast */
                new MulticastSendTask(context, this, apSsid[0], apPwd));

        if (mixWithSniffer) {
            Logger.debug(this, "Mixed with smartlink3!");
            runnableList.add(new SnifferSendTask(context, snifferOptions, this,
                    apSsid[0], apPwd));
        }

        // The array keeps list order: multicast first, then sniffer when mixed.
        return runnableList.toArray(new Runnable[runnableList.size()]);
    }

    private static final class SingletonHolder {
        private static final MulticastSmartLinker INSTANCE = new MulticastSmartLinker();
    }
}
