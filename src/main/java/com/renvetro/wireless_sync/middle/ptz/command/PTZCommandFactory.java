/*
 * Declares the factory contract that turns an integer command id into a PTZCommand.
 */
package com.renvetro.wireless_sync.middle.ptz.command;

public interface PTZCommandFactory {
  PTZCommand createCommand(int commandId);
}
