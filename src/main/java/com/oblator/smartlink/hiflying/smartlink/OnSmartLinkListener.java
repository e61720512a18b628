package com.oblator.smartlink.hiflying.smartlink;

/**
 * Outcomes of a provisioning run: a linked module, completion, or timeout.
 */
public interface OnSmartLinkListener {
    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
