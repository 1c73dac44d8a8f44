// Stand-in for the part of Android's SoundPool that Robolectric leaves out: loading a sample from
// a file descriptor (an asset) gives a sample id, as it does on a device, and the load is reported
// to the OnLoadCompleteListener on the main looper after load returns. The status comes from the
// asset's own bytes at that descriptor and offset: 0 when they begin an Ogg stream ("OggS"), 1
// otherwise. The sample stands under the name "fd:<offset>:<length>".
package com.welsavio.strategylegion2.nativecore;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

@Implements(SoundPool.class)
public class ShadowAssetSoundPool extends ShadowSoundPool {
    @Implementation
    protected int load(FileDescriptor fd, long offset, long length, int priority) {
        String name = name(offset, length);
        int sampleId = load(name, priority);
        boolean decoded = isOgg(fd, offset, length);
        new Handler(Looper.getMainLooper()).post(() -> notifyPathLoaded(name, decoded));
        return sampleId;
    }

    // The caller closes the descriptor once load returns, so its bytes are read here.
    private static boolean isOgg(FileDescriptor fd, long offset, long length) {
        if (length < 4) {
            return false;
        }
        ByteBuffer head = ByteBuffer.allocate(4);
        try {
            // not closed: the descriptor belongs to the caller
            FileChannel channel = new FileInputStream(fd).getChannel();
            while (head.hasRemaining()) {
                if (channel.read(head, offset + head.position()) < 0) {
                    return false;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return "OggS".equals(new String(head.array(), StandardCharsets.US_ASCII));
    }

    public static String name(long offset, long length) {
        return "fd:" + offset + ":" + length;
    }
}
