/*
 * Hooks the shared smart-link screen to the sniffer method by returning the SnifferSmartLinker
 * singleton as its session.
 */
package com.oblator.smartlink.hiflying.smartlink.v3;

import com.oblator.smartlink.hiflying.smartlink.AbstractSmartLinkerActivity;
import com.oblator.smartlink.hiflying.smartlink.SmartLinkSession;

public class SnifferSmartLinkerActivity extends AbstractSmartLinkerActivity {
    @Override
    public SmartLinkSession getLinker() {
        return SnifferSmartLinker.getInstance();
    }
}
