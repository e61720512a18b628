package com.oblator.irswitch;

/** Listener slot of IrAddActivity; it has no callbacks. */
public interface IrAddListener {
}
