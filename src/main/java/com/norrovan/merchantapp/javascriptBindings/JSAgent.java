package com.norrovan.merchantapp.javascriptBindings;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.webkit.JavascriptInterface;

import com.norrovan.merchantapp.SoundManager;
import com.norrovan.merchantapp.TMWebView;

/**
 * The page's bridge to the app. Its methods are called from page JavaScript on the WebView's
 * binding thread, not the UI thread.
 */
public class JSAgent {

    private Activity _activity;
    private CommandManager _commandManager;
    private SoundManager _soundManager;

    public JSAgent(Context context, TMWebView webView, CommandManager commandManager) {
        _activity = (Activity) context;
        _commandManager = commandManager;
        _soundManager = new SoundManager(context);
    }

    @JavascriptInterface
    public void enableAdminMenu(boolean enable) {
        _commandManager.EnableAdminMenu(enable);
    }

    @JavascriptInterface
    public void useBasicAdminMenu() {
        _commandManager.UseBasicAdminMenu();
    }

    // command is a CommandManager.Command name; UNKNOWN runs the command held for a password
    @JavascriptInterface
    public void doCommand(String command, String data) {
        _activity.runOnUiThread(() -> _commandManager.DoCommand(CommandManager.Command.valueOf(command), data));
    }

    @JavascriptInterface
    public void setScreenBrightness(float brightness) {
        _commandManager.setScreenBrightness(brightness);
    }

    @JavascriptInterface
    public void reload() {
        _commandManager.DoReload();
    }

    // name is one of the mSounds keys: ding, win, lose, wood, neworder
    @JavascriptInterface
    public void playSound(String name) {
        _soundManager.mCurrentStreamId = _soundManager.mShortPlayer.play(_soundManager.mSounds.get(name), 1, 1, 1, 0, 1);
    }

    // Plays the long notification at full music volume; its completion puts the volume back
    @JavascriptInterface
    public void playNotification() {
        _activity.runOnUiThread(() -> {
            AudioManager audioManager = (AudioManager) _activity.getSystemService(Context.AUDIO_SERVICE);
            _soundManager.originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            _soundManager.mMediaPlayer.start();
        });
    }
}
