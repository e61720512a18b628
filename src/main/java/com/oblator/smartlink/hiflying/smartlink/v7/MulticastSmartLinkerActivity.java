/*
 * Hooks the shared smart-link screen to the multicast method by returning the MulticastSmartLinker
 * singleton as its session.
 */
package com.oblator.smartlink.hiflying.smartlink.v7;

import com.oblator.smartlink.hiflying.smartlink.AbstractSmartLinkerActivity;
import com.oblator.smartlink.hiflying.smartlink.SmartLinkSession;

public class MulticastSmartLinkerActivity extends AbstractSmartLinkerActivity {
    @Override
    public SmartLinkSession getLinker() {
        return MulticastSmartLinker.getInstance();
    }
}
