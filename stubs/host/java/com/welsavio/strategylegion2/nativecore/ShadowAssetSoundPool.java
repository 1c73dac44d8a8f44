// Stand-in for the part of Android's SoundPool that Robolectric leaves out: loading a sample from
// a file descriptor (an asset) gives a sample id, as it does on a device. The sample stands under
// the name "fd:<offset>:<length>", so a test can report its load as SoundPool would.
package com.welsavio.strategylegion2.nativecore;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;

@Implements(SoundPool.class)
public class ShadowAssetSoundPool extends ShadowSoundPool {
    @Implementation
    protected int load(FileDescriptor fd, long offset, long length, int priority) {
        return load(name(offset, length), priority);
    }

    public static String name(long offset, long length) {
        return "fd:" + offset + ":" + length;
    }
}
