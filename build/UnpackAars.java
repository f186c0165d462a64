// Build helper, run by the pom through Ant's <java sourcefile=...>: unpacks each *.aar / *.apklib
// of a folder into <out>/<groupId.artifactId>/. A folder given as "jetify:<dir>" holds support-library
// AARs: Jetifier first rewrites them to androidx.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnpackAars {

    /**
     * args[0] is the output root and each later argument is a folder to scan; for "jetify:libs"
     * the prefix is stripped, so libs is scanned and each archive in it is converted before
     * unpacking.
     */
    public static void main(String[] args) throws IOException {
        File out = new File(args[0]);
        for (int i = 1; i < args.length; i++) {
            boolean jetify = args[i].startsWith("jetify:");
            File dir = new File(jetify ? args[i].substring("jetify:".length()) : args[i]);
            // Only names ending in .aar or .apklib are taken; listFiles returns null when the
            // folder is missing or unreadable, and that folder is then skipped.
            File[] files = dir.listFiles((d, name) -> name.endsWith(".aar") || name.endsWith(".apklib"));
            if (files == null) continue;
            for (File archive : files) {
                File source = archive;
                if (jetify) {
                    // The converted copy goes into a jetified subfolder beside the original, under
                    // the same file name, and it is this copy that gets unpacked.
                    source = new File(dir, "jetified/" + archive.getName());
                    source.getParentFile().mkdirs();
                    // A processor with Jetifier's default configuration is built anew for each
                    // archive.
                    Processor processor = Processor.Companion.createProcessor3(
                            ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
                    processor.transform2(Collections.singleton(new FileMapping(archive, source)), true, false);
                }
                // Only a trailing extension is cut, so "lib-1.0.aar" becomes folder "lib-1.0"; the
                // name comes from the original archive even when the jetified copy is unpacked.
                String name = archive.getName().replaceFirst("\\.(aar|apklib)$", "");
                unzip(source, new File(out, name).toPath());
            }
        }
    }

    /**
     * Extracts every entry of the archive under target, overwriting files already there.
     */
    private static void unzip(File archive, Path target) throws IOException {
        try (ZipFile zip = new ZipFile(archive)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // normalize collapses "..", so an entry named "../x" resolves outside target and
                // the startsWith check skips it.
                Path path = target.resolve(entry.getName()).normalize();
                if (!path.startsWith(target)) continue;
                if (entry.isDirectory()) {
                    Files.createDirectories(path);
                    continue;
                }
                // An archive need not hold entries for a file's parent folders, so they are
                // created before each copy.
                Files.createDirectories(path.getParent());
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
