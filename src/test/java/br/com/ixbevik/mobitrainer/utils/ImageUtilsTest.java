package br.com.ixbevik.mobitrainer.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Test
    public void copiesOnlyTheFilesOfTheAssetFolder() throws Exception {
        File dir = Files.createTempDirectory("img").toFile();
        File apk = new File(dir, "assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : new String[] {"destaques/d1.png", "destaques/android_hdpi/d2.png"}) {
                zip.putNextEntry(new ZipEntry("assets/" + name));
                zip.write(name.getBytes());
            }
        }
        final AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        ContextWrapper context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        File dest = new File(dir, "destaques/android_hdpi");
        new ImageUtils().copyFromAssets(context, "destaques", dest.getPath());
        assertArrayEquals(new String[] {"d1.png"}, dest.list());
        assertEquals(16, new File(dest, "d1.png").length());
    }

    @Test
    public void deletesAFolderWithItsContentsAndIgnoresAMissingPath() throws Exception {
        File dir = Files.createTempDirectory("img").toFile();
        new File(dir, "android_hdpi").mkdir();
        new File(dir, "android_hdpi/d1.png").createNewFile();
        assertTrue(new ImageUtils().delete(dir.getPath()));
        assertFalse(dir.exists());
        assertFalse(new ImageUtils().delete(dir.getPath()));
    }
}
