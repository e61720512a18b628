/*
 * Provides one shared linker for the sniffer method. When sending starts, it builds a single
 * SnifferSendTask from the first SSID, the password and the inherited context and snifferOptions.
 * Callers reach the instance through getInstance.
 */
package com.oblator.smartlink.hiflying.smartlink.v3;

import com.oblator.smartlink.hiflying.common.log.Logger;
import com.oblator.smartlink.hiflying.smartlink.SmartLinker;

import java.net.UnknownHostException;
import java.util.Arrays;

public class SnifferSmartLinker extends SmartLinker {

    private SnifferSmartLinker() {
    }

    public static SnifferSmartLinker getInstance() {
        // Holder idiom: the JVM creates INSTANCE only when SingletonHolder is first loaded, and
        // class loading makes that creation thread-safe.
        return SnifferSmartLinker.SingletonHolder.INSTANCE;
    }

    @Override
    protected Runnable[] createSendActions(String apPwd, String... apSsid) throws UnknownHostException {
        Logger.debug(this, String.format("setupSendAction: ssid-%s", Arrays.toString(apSsid)));
        // An empty ssid array is not rejected here, unlike in the multicast linker; the task gets
        // null as its SSID instead.
        return new Runnable[] {
                /** Sniffer */
                new SnifferSendTask(context, snifferOptions, this,
                        (apSsid.length > 0) ? apSsid[0] : null, apPwd)
        };
    }

    private static class SingletonHolder {
        private static final SnifferSmartLinker INSTANCE = new SnifferSmartLinker();
    }
}
