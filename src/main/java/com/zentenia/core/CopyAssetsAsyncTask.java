/*
 * Copies the app's assets, walked recursively from the root, into the external files folder on a
 * background thread, keeping each relative path; the Boolean result tells the caller whether the
 * whole walk finished.
 */
package com.zentenia.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies every asset, folders included, into the external files folder under the same relative
 * paths; the result is false when that folder is missing or a copy fails.
 */
public class CopyAssetsAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;

    public CopyAssetsAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File target = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable, and nothing is copied
        // then.
        if (target == null) {
            return false;
        }
        try {
            copy(context.getAssets(), "", target);
            return true;
        } catch (IOException e) {
            // The first failing file ends the walk; files written before it remain on disk.
            e.printStackTrace();
            return false;
        }
    }

    private void copy(AssetManager assets, String folder, File target) throws IOException {
        for (String name : assets.list(folder)) {
            String path = folder.isEmpty() ? name : folder + "/" + name;
            String[] children = assets.list(path);
            // list returns an empty array for a plain file, so a non-empty listing marks a folder
            // to descend into.
            if (children != null && children.length > 0) {
                copy(assets, path, target);
                continue;
            }
            File file = new File(target, path);
            // Nested paths such as a/b.png need their folders made first; the result of mkdirs is
            // not checked.
            file.getParentFile().mkdirs();
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }
}
