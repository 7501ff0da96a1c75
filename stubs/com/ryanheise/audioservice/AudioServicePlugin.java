// Stand-in for the audio_service plugin's com.ryanheise.audioservice.AudioServicePlugin: on attach it builds the
// handler interface (the app's MediaShareApiHandler role) on com.ryanheise.audio_service.handler.methods, once per engine.
package com.ryanheise.audioservice;

import ai.quaroren.tajweedformer.core.MediaShareApiHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class AudioServicePlugin implements FlutterPlugin {
    private MediaShareApiHandler audioHandlerInterface;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        if (audioHandlerInterface == null) {
            audioHandlerInterface = new MediaShareApiHandler(binding.getBinaryMessenger());
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }
}
