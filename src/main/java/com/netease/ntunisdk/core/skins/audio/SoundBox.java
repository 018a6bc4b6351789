/*
 * Singleton SoundPool wrapper whose methods are all synchronized on the instance. loadSounds
 * releases any previous pool and reloads both sound types from SkinManager's current assets, so
 * calling it after a skin change picks up the new skin's sounds. playSound then plays a type that
 * loaded.
 */
package com.netease.ntunisdk.core.skins.audio;

import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.netease.ntunisdk.core.skins.SkinManager;

import java.io.IOException;

/**
 * Interface sounds: type 1 is a click, type 2 a dialog popping up. loadSounds reads
 * "noah_game__sound_TYPE.ogg" from the current skin's assets (the host's when no skin is loaded);
 * a type without a file stays silent.
 */
public final class SoundBox {
    private static final int[] TYPES = {1, 2};
    private static SoundBox instance;

    private SoundPool soundPool;
    private final SparseIntArray soundIds = new SparseIntArray();

    private SoundBox() {
    }

    public static synchronized SoundBox getInstance() {
        if (instance == null) {
            instance = new SoundBox();
        }
        return instance;
    }

    public synchronized void loadSounds() {
        // The old pool is released first, freeing its native resources before the ids are cleared
        // and a new pool is built.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        soundIds.clear();
        AssetManager assets = SkinManager.getInstance().getAssetManager();
        // Without assets no pool is created, so later playSound calls do nothing.
        if (assets == null) {
            return;
        }
        soundPool = new SoundPool.Builder().setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
        for (int type : TYPES) {
            try {
                soundIds.put(type, soundPool.load(assets.openFd("noah_game__sound_" + type + ".ogg"), 1));
            } catch (IOException e) {
                // no sound of this type
            }
        }
    }

    public synchronized void playSound(int type) {
        // SparseIntArray.get returns 0 for a type that was never put, and the check below treats
        // that as no sound.
        int soundId = soundIds.get(type);
        if (soundPool != null && soundId != 0) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
