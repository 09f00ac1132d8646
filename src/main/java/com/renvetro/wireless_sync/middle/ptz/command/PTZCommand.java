/*
 * Declares one runnable PTZ action whose execute() returns a boolean result.
 */
package com.renvetro.wireless_sync.middle.ptz.command;

public interface PTZCommand {
  boolean execute();
}
