package com.zenvovan.keyboard.sdk.mozc.session;

import android.content.Context;

import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands;

/**
 * Evaluates commands on the conversion engine.
 */
public interface SessionHandler {

  /** Loads the engine's data for this app. Called once, before the first command. */
  void initialize(Context context);

  /** Returns the command with the engine's output for its input. */
  ProtoCommands.Command evalCommand(ProtoCommands.Command command);
}
