package app.settings;

import android.support.v4.media.session.v_2;

import fc.k;

import recorder.s;

import wb.b_2;

public final class SettingsChannel {
  public final s channel;
  public final v_2 cache;

  public SettingsChannel(b_2 messenger) {
    v_2 cache = new v_2(12);
    this.cache = cache;
    k codec = k.a;
    // The channel name "flutter/settings" and codec k.a are fixed here; each instance builds its
    // own channel.
    s methodChannel = new s(messenger, "flutter/settings", codec, null);
    channel = methodChannel;
  }
}
