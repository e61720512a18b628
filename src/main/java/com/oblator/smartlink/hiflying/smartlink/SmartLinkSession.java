package com.oblator.smartlink.hiflying.smartlink;

/**
 * Joins ISmartLinker under the linker type the screens return.
 */
public interface SmartLinkSession extends ISmartLinker {
}
