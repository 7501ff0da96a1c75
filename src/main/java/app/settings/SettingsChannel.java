/*
 * Opens a JSON-encoded message channel named flutter/settings on the given messenger, and also
 * holds a cache object constructed with the value 12.
 */
package app.settings;

import android.support.v4.media.session.v_2;

import io.flutter.plugin.common.JSONMessageCodec;

import io.flutter.plugin.common.BasicMessageChannel;

import io.flutter.plugin.common.BinaryMessenger;

public final class SettingsChannel {
  public final BasicMessageChannel channel;
  public final v_2 cache;

  public SettingsChannel(BinaryMessenger messenger) {
    v_2 cache = new v_2(12);
    this.cache = cache;
    JSONMessageCodec codec = JSONMessageCodec.INSTANCE;
    // The trailing null supplies no task queue, so incoming messages are handled on the default
    // thread.
    BasicMessageChannel methodChannel = new BasicMessageChannel(messenger, "flutter/settings", codec, null);
    channel = methodChannel;
  }
}
