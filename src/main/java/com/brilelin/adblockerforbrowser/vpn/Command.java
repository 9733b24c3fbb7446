/*
 * Lists four commands: start, stop, pause and resume.
 */
package com.brilelin.adblockerforbrowser.vpn;

public enum Command {
    START, STOP, PAUSE, RESUME
}
