/*
 * Prepares Android library dependencies for a plain JVM build and test run. main first unpacks the
 * main-scope AARs, which puts their classes into target/classes, their resources under
 * target/aar-res and their manifest packages into a set. It then unpacks the test-scope AARs,
 * taking classes only. Next it runs aapt once with the app's res and every collected library res
 * directory, producing R sources and target/resources.apk. Last it writes the properties file that
 * points tests at the manifest and that apk. The order matters: only the first unpack call fills
 * packages and resDirs, and aapt needs both.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by exec-maven-plugin as `java build/Aars.java <project dir>`): unpacks the AARs that
 * maven-dependency-plugin copied to target/aar/{main,test} into target/classes and target/test-classes,
 * runs Debian's aapt once over the app's and the libraries' resources, and writes the config that tells
 * Robolectric where the manifest and the resources are.
 */
public class Aars {
    /**
     * The framework resource apk given to aapt with -I, so app and library resources can refer to
     * android: resources; the build expects it installed at this path.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Finds a package="..." attribute in a text manifest; group 1 is the name, e.g.
     * package="com.example.lib" gives com.example.lib.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // Made absolute so the paths handed to aapt and written into the config do not depend on
        // the working directory.
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        // Insertion order follows the sorted AAR files and duplicates collapse, so the
        // --extra-packages argument is the same on every build.
        Set<String> packages = new LinkedHashSet<>();
        List<Path> resDirs = new ArrayList<>();
        unpack(target.resolve("aar/main"), target.resolve("classes"), target.resolve("aar-res"), packages, resDirs);
        // Test AARs contribute classes only; with a null resRoot, unpack never touches the null
        // set or list.
        unpack(target.resolve("aar/test"), target.resolve("test-classes"), null, null, null);
        // Keeps the app's own package, which the config below names as the custom package, out of
        // the extra-packages list.
        packages.remove("com.almetix");

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Path apk = target.resolve("resources.apk");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // -f overwrites old output, -m writes R.java into package directories under -J, and
        // --auto-add-overlay lets later -S directories add resources that earlier ones lack
        // instead of failing.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", rDir.toString(), "-F", apk.toString(),
                "-S", base.resolve("src/main/res").toString()));
        // Each library res directory is one more -S after the app's own, in sorted AAR order.
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        // aapt also writes an R class under each listed package, so library code that uses its own
        // R sees the merged ids.
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        // inheritIO sends aapt's output to the build log; waitFor blocks until aapt exits.
        int exit = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (exit != 0) throw new IllegalStateException("aapt failed: " + exit);

        // Written under test-classes so it is on the test classpath, where Robolectric reads the
        // manifest, resource apk and package from it.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.almetix\n");
    }

    /** Puts each AAR's classes.jar and libs/*.jar into classes; with resRoot, also its res/ and manifest package. */
    static void unpack(Path aars, Path classes, Path resRoot, Set<String> packages, List<Path> resDirs) throws IOException {
        // A missing directory means that scope has no AARs, so the method returns without error.
        if (!Files.isDirectory(aars)) return;
        List<Path> files;
        try (Stream<Path> list = Files.list(aars)) {
            // Sorting fixes the unpack order, and with REPLACE_EXISTING the last jar holding a
            // given path wins, so the result is the same on every run.
            files = list.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        // support-compat 28's res and androidx.core's are the same files, which aapt refuses twice.
        boolean hasAndroidxCore = files.stream().anyMatch(p -> p.getFileName().toString().startsWith("core-1."));
        for (Path aar : files) {
            // Test scope lists the main AARs again; their classes are already in target/classes.
            if (resRoot == null && Files.exists(aars.resolveSibling("main").resolve(aar.getFileName()))) continue;
            // E.g. foo-1.2.aar gives foo-1.2, the name of its directory under aar-res and the text
            // checked for the support-compat- prefix.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            // Resources are dropped for test scope, and for support-compat-* when a core-1.* AAR
            // is present; that AAR's classes and manifest package are still taken.
            boolean keepRes = resRoot != null && !(hasAndroidxCore && name.startsWith("support-compat-"));
            Path res = resRoot == null ? null : resRoot.resolve(name);
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry e = entries.nextElement();
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Only classes.jar and jars under libs/ are unpacked; other entries are used
                    // only if they are the manifest or lie under res/.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) {
                            unzipClasses(in, classes);
                        }
                    } else if (resRoot != null && n.equals("AndroidManifest.xml")) {
                        // The manifest is read as text; only the first package attribute counts,
                        // and a manifest without one adds nothing.
                        Matcher m = PACKAGE.matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) packages.add(m.group(1));
                    } else if (keepRes && n.startsWith("res/")) {
                        // The entry keeps its res/ prefix, so files land in
                        // aar-res/<name>/res/..., the directory that is later added to resDirs.
                        Path out = res.resolve(n);
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                        hasRes = true;
                    }
                }
            }
            // Only AARs that wrote at least one resource file add a -S directory to the aapt call.
            if (hasRes) resDirs.add(res.resolve("res"));
        }
    }

    /**
     * Copies every file entry of a jar stream into classes under its own path, skipping META-INF
     * so jar manifests and signature files are not copied.
     */
    static void unzipClasses(InputStream jar, Path classes) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            // Copying reads only to the end of the current entry; REPLACE_EXISTING lets a later
            // jar overwrite a class of the same path.
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
