/*
 * Contract for a provisioning run: set a listener, start with the access point password and SSIDs,
 * and stop to end it.
 */
package com.oblator.smartlink.hiflying.smartlink;

import android.content.Context;

public interface ISmartLinker {
    void setOnSmartLinkListener(OnSmartLinkListener listener);

    void start(Context context, String apPwd, String... apSsid) throws Exception;

    void stop();
}
