/*
 * Replaces ClassUtils.getFileNameByPackageName so that ARouter gets the fully qualified names of
 * the classes under a package by walking the JVM's class path. Entries go through a queue and each
 * is visited once: folders are walked below the package's path, jars are searched by entry name,
 * and a jar manifest's Class-Path adds more entries to the same queue. The result is a set, so a
 * class found in two places is listed once; the context argument is not used.
 */
package host;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * The host's part of ARouter 1.5.2 under Robolectric: on a device ARouter finds its generated route tables
 * (com.alibaba.android.arouter.routes.*) by scanning the APK's dex files, which the JVM has none of. Here the
 * class names of that package are listed from the class path instead, folders and jars both (and the jars a
 * manifest Class-Path names, as in Surefire's booter jar). Registered for every Robolectric run in
 * robolectric.properties (shadows=), which also has Robolectric instrument ClassUtils.
 */
@Implements(value = ClassUtils.class, isInAndroidSdk = false)
public class ShadowClassUtils {

    @Implementation
    protected static Set<String> getFileNameByPackageName(Context context, String packageName) throws IOException {
        // Example: "a.b" becomes "a/b/", which is matched against jar entry names and appended to
        // folder paths.
        String prefix = packageName.replace('.', '/') + "/";
        Set<String> names = new HashSet<>();
        // Keyed on absolute files, so a jar named twice or through a manifest is read once and
        // manifest cycles end.
        Set<File> seen = new HashSet<>();
        Deque<File> entries = new ArrayDeque<>();
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            // Empty entries left by doubled separators are skipped.
            if (!path.isEmpty()) entries.add(new File(path));
        }
        while (!entries.isEmpty()) {
            File entry = entries.poll();
            // Missing entries are skipped quietly, so a manifest path that doesn't exist doesn't
            // fail the scan.
            if (!seen.add(entry.getAbsoluteFile()) || !entry.exists()) continue;
            if (entry.isDirectory()) {
                listFolder(new File(entry, prefix), packageName, names);
            } else if (entry.getName().endsWith(".jar")) {
                try (JarFile jar = new JarFile(entry)) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        // The prefix match also takes subpackages and nested classes, such as
                        // a/b/c/X$Y.class.
                        if (name.startsWith(prefix) && name.endsWith(".class")) {
                            // Cuts the 6-character ".class" and turns slashes into dots:
                            // "a/b/R.class" becomes "a.b.R".
                            names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                    Manifest manifest = jar.getManifest();
                    String more = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                    if (more != null) {
                        for (String url : more.trim().split("\\s+")) {
                            // Class-Path entries are separated by whitespace; file: URLs are taken
                            // as absolute, anything else as relative to the jar's own folder.
                            File f = url.startsWith("file:") ? new File(java.net.URI.create(url)) : new File(entry.getParentFile(), url);
                            entries.add(f);
                        }
                    }
                }
            }
        }
        return names;
    }

    private static void listFolder(File folder, String packageName, Set<String> names) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                // Subfolders extend the package name, so folders list subpackage classes just as
                // the jar prefix match does.
                listFolder(f, packageName + "." + f.getName(), names);
            } else if (f.getName().endsWith(".class")) {
                names.add(packageName + "." + f.getName().substring(0, f.getName().length() - 6));
            }
        }
    }
}
