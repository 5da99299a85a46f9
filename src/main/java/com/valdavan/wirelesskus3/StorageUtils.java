/*
 * Reports the free space on the external storage root's file system.
 */
package com.valdavan.wirelesskus3;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
    public static long availableBytes() {
        File root = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(root.getPath());
        // Block size times available block count, with the long getters used for both.
        return sf.getBlockSizeLong() * sf.getAvailableBlocksLong();
    }
}
