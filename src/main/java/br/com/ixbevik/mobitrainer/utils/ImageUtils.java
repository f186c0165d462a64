package br.com.ixbevik.mobitrainer.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the featured images: copies the bundled images out of the assets and wipes
 * image folders.
 */
public class ImageUtils {

    /**
     * Copies every file of the assets folder assetDir into destDir. Sub-folders are skipped, since
     * the caller lists destDir afterwards and takes each name as an image.
     */
    public void copyFromAssets(Context context, String assetDir, String destDir) throws IOException {
        AssetManager assets = context.getAssets();
        File dir = new File(destDir);
        // The result is not checked: a folder that cannot be made makes FileOutputStream throw,
        // and files copied so far stay.
        dir.mkdirs();
        for (String name : assets.list(assetDir)) {
            String path = assetDir + "/" + name;
            // Subpastas ficam de fora: têm filhos, ou são listadas como "pasta/arquivo"
            if (name.contains("/") || assets.list(path).length > 0) continue;
            InputStream in = assets.open(path);
            // A file of the same name in destDir is overwritten.
            OutputStream out = new FileOutputStream(new File(dir, name));
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            } finally {
                in.close();
                out.close();
            }
        }
    }

    /**
     * Deletes a file or a whole folder; a missing path only returns false.
     */
    public boolean delete(String path) {
        return delete(new File(path));
    }

    private boolean delete(File file) {
        // listFiles gives null for a plain file or a missing path, so those go straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            // Children go first because File.delete fails on a folder that is not empty; one child
            // left behind makes the parent's delete return false.
            for (File child : children) delete(child);
        }
        return file.delete();
    }
}
