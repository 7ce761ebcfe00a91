package com.home.qori;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The host's part: Robolectric lists an assets folder of the app's package with the files of its sub-folders
 * ("Mishary Rashid/Al Fatihah.txt"), where a device lists the folder's own entries ("Mishary Rashid").
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class HostAssets extends ShadowArscAssetManager14 {
    @Implementation(minSdk = 34)
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager10.nativeList(ptr, path);
        if (all == null) return null;
        Set<String> entries = new LinkedHashSet<>();
        for (String entry : all) entries.add(entry.split("/")[0]);
        return entries.toArray(new String[0]);
    }
}
