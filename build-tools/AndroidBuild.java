/*
 * Runs one build step per call, chosen by the first argument; the steps share no state in memory,
 * only files. The aars step unpacks AAR classes into a classes folder, passing class files through
 * jetify, and writes each AAR's resources, converted by rewrite, into its own folder, plus a
 * packages.txt list. The aapt step reads those folders and that list, links everything into one R
 * class in package sx, and writes a forwarding R into each other package. test-config only records
 * paths, pointing at the manifest and at the resources.ap_ that the aapt step writes.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android steps of the Maven build (there is no Android Gradle Plugin here), run by exec-maven-plugin:
 *   stage  <src> <list> <out>                 copies the sources less the files the staged-build list names
 *   aars   <aarDir> <classesOut> <resOut>     unpacks each AAR's classes and jars, and its res (rewritten for aapt 1)
 *   aapt   <basedir> <target>                 links the resources with Debian's aapt and writes the R classes
 *   test-config <target> <testClasses>        tells Robolectric where the manifest and resources are
 */
public class AndroidBuild {
    /**
     * The one package whose R class aapt writes; every other R class is generated to inherit from
     * it.
     */
    static final String MASTER_R = "sx";
    /**
     * Packages that always get a forwarding R class, added to the AAR packages read from
     * packages.txt.
     */
    static final String[] OWN_R = {"sx.common", "sx.home", "sx.live", "sx.login", "sx.main", "sx.mine", "sx.pay",
            "sx.study", "sx.video", "sx.baiJia", "sx.player", "sx.control", "com.obvadex", "sx.kdd.com",
            "com.shuyu.gsyvideoplayer", "com.baijiayun.liveshow.ui"};
    /**
     * Passed to aapt with -I, so android: attributes and resources resolve against the framework.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] a) throws Exception {
        // A missing argument throws ArrayIndexOutOfBoundsException, and an unknown step name
        // throws IllegalArgumentException.
        switch (a[0]) {
            case "stage": stage(Paths.get(a[1]), Paths.get(a[2]), Paths.get(a[3])); break;
            case "aars": aars(Paths.get(a[1]), Paths.get(a[2]), Paths.get(a[3])); break;
            case "aapt": aapt(Paths.get(a[1]), Paths.get(a[2])); break;
            case "test-config": testConfig(Paths.get(a[1]), Paths.get(a[2])); break;
            default: throw new IllegalArgumentException(a[0]);
        }
    }

    static void stage(Path src, Path list, Path out) throws IOException {
        Set<String> left = new HashSet<>();
        for (String line : Files.readAllLines(list, StandardCharsets.UTF_8)) {
            line = line.trim();
            // Only the first whitespace-separated token of each line is used, so a line can carry
            // text after the path; blank lines and lines starting with # are skipped.
            if (!line.isEmpty() && !line.startsWith("#")) left.add(line.split("\\s+")[0]);
        }
        // Clearing out first keeps files from an earlier run that are now on the list from
        // surviving in the output.
        deleteTree(out);
        // Three levels up from src, so for src = X/src/main/java a file's rel path reads
        // src/main/java/pkg/File.kt, the form the list entries are matched against.
        Path base = src.toAbsolutePath().getParent().getParent().getParent();
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Backslashes become slashes so list entries match on Windows paths as well.
                String rel = base.relativize(f.toAbsolutePath()).toString().replace('\\', '/');
                if (left.contains(rel)) continue;
                Path to = out.resolve(src.relativize(f));
                Files.createDirectories(to.getParent());
                Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void aars(Path aarDir, Path classesOut, Path resOut) throws IOException {
        if (!Files.isDirectory(aarDir)) return;
        Files.createDirectories(classesOut);
        Files.createDirectories(resOut);
        List<String> packages = new ArrayList<>();
        try (Stream<Path> s = Files.list(aarDir)) {
            // Sorted so the order of AARs, and of packages.txt, is the same on every run.
            for (Path aar : s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                // The AAR's file name without .aar names its resource folder, so two AARs never
                // share one.
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                boolean hasRes = false;
                String pkg = null;
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (e.isDirectory()) continue;
                        // Every jar goes into the same classes folder, so a class present in two
                        // AARs is overwritten by the later one.
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            try (InputStream in = zip.getInputStream(e)) { unjar(in, classesOut); }
                        } else if (n.equals("AndroidManifest.xml")) {
                            // Read as text with a regex; the first package="..." found is taken.
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip, e));
                            if (m.find()) pkg = m.group(1);
                        } else if (n.startsWith("res/")) {
                            // For n = res/values-v31/values.xml, folder is values-v31.
                            String folder = n.split("/")[1];
                            Matcher v = Pattern.compile("-v(\\d+)").matcher(folder);
                            // Folders qualified above API 29, such as values-v31, are dropped.
                            if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
                            // Written to resOut/<name>/res/..., the <dir>/res layout the aapt step
                            // looks for.
                            Path to = resOut.resolve(name).resolve(n);
                            Files.createDirectories(to.getParent());
                            if (n.endsWith(".xml")) {
                                Files.write(to, rewrite(read(zip, e), folder).getBytes(StandardCharsets.UTF_8));
                            } else {
                                try (InputStream in = zip.getInputStream(e)) { Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING); }
                            }
                            hasRes = true;
                        }
                    }
                }
                // An AAR is listed only if it has both resources and a manifest package; without
                // resources it needs no R class.
                if (hasRes && pkg != null) packages.add(pkg);
            }
        }
        Files.write(resOut.resolve("packages.txt"), packages, StandardCharsets.UTF_8);
    }

    /** aapt 1 rejects a few aapt2 forms that AARs carry; write them the old way. */
    static String rewrite(String xml, String folder) {
        // Turns the short <id name="x"/> form into <item type="id" name="x"/>; the next line
        // handles the empty open-close form.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // Macros are collected first, then their elements removed, then each @macro/name reference
        // replaced by its value text.
        Matcher macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*").matcher(xml);
        Map<String, String> macros = new HashMap<>();
        while (macro.find()) macros.put(macro.group(1), macro.group(2).trim());
        xml = macro.replaceAll("");
        for (Map.Entry<String, String> m : macros.entrySet()) xml = xml.replace("@macro/" + m.getKey(), m.getValue());
        Matcher styleable = Pattern.compile("<declare-styleable[\\s\\S]*?</declare-styleable>").matcher(xml);
        StringBuffer sb = new StringBuffer();
        while (styleable.find()) {
            // Within declare-styleable blocks, a format attribute is removed from attrs naming
            // android: attributes, with format before or after the name.
            String block = styleable.group().replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
            styleable.appendReplacement(sb, Matcher.quoteReplacement(block));
        }
        styleable.appendTail(sb);
        xml = sb.toString();
        // A percent dimen such as 50% becomes a fraction item, a form aapt 1 takes.
        xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        // In layouts every @id reference becomes @+id, so an id that is only referred to there is
        // still created.
        if (folder.startsWith("layout")) xml = xml.replace("\"@id/", "\"@+id/");
        // XML names classes with dots, so each map entry is matched in dotted form, for example
        // android.support.v7.widget.RecyclerView to androidx.recyclerview.widget.RecyclerView.
        for (String[] m : SUPPORT_TO_ANDROIDX) xml = xml.replace(m[0].replace('/', '.'), m[1].replace('/', '.'));
        return xml;
    }

    static void aapt(Path basedir, Path target) throws Exception {
        Path rOut = target.resolve("generated-sources/r");
        // Emptied first so R files for packages dropped since the last run do not linger.
        deleteTree(rOut);
        Files.createDirectories(rOut);
        // -m puts R.java under package folders in -J, -F writes the linked resource package,
        // --custom-package makes the R class sx.R, and --auto-add-overlay lets the AAR -S folders
        // add resources the app's own folder lacks.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "--no-version-vectors",
                "-M", basedir.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", rOut.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--custom-package", MASTER_R, "-S", basedir.resolve("src/main/res").toString()));
        Path aarRes = target.resolve("aar-res");
        List<String> packages = new ArrayList<>();
        if (Files.isDirectory(aarRes)) {
            try (Stream<Path> s = Files.list(aarRes)) {
                for (Path p : s.sorted().collect(Collectors.toList())) {
                    // Each AAR's res folder is added as a further -S, in sorted order.
                    if (Files.isDirectory(p.resolve("res"))) { cmd.add("-S"); cmd.add(p.resolve("res").toString()); }
                }
            }
            Path pk = aarRes.resolve("packages.txt");
            if (Files.exists(pk)) packages.addAll(Files.readAllLines(pk));
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // The tool's output goes to this process's console; a nonzero exit stops the build.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Path master = rOut.resolve(MASTER_R.replace('.', '/')).resolve("R.java");
        String r = new String(Files.readAllBytes(master), StandardCharsets.UTF_8);
        // Inner classes of sx.R lose final so the generated R classes can extend them.
        Files.write(master, r.replace("public static final class", "public static class").getBytes(StandardCharsets.UTF_8));
        // Matched against r, the text before the rewrite, which still has final in each
        // declaration.
        Matcher inner = Pattern.compile("public static final class (\\w+) \\{").matcher(r);
        List<String> kinds = new ArrayList<>();
        while (inner.find()) kinds.add(inner.group(1));
        packages.addAll(Arrays.asList(OWN_R));
        packages.add(MASTER_R);
        for (String pkg : packages) {
            // kotlinc reads the classes folder too: an R class left there by the last build would
            // lend its old constants to the new sources.
            Path dir = target.resolve("classes").resolve(pkg.replace('.', '/'));
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> old = Files.list(dir)) {
                // Matches R.class and nested classes such as R$id.class, but not other classes
                // whose names start with R.
                for (Path f : old.filter(f -> f.getFileName().toString().matches("R(\\$.*)?\\.class")).collect(Collectors.toList())) Files.delete(f);
            }
        }
        // A TreeSet removes packages listed twice and sorts the rest.
        for (String pkg : new TreeSet<>(packages)) {
            // Its R.java is the one aapt wrote.
            if (pkg.equals(MASTER_R)) continue;
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            // Each kind becomes a nested class extending sx.R's, so, for example,
            // sx.home.R.layout.main reaches the inherited static field sx.R.layout.main.
            for (String k : kinds) sb.append("    public static class ").append(k).append(" extends ").append(MASTER_R).append(".R.").append(k).append(" {}\n");
            sb.append("}\n");
            Path f = rOut.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.write(f, sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static void testConfig(Path target, Path testClasses) throws IOException {
        Path f = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        // target's parent is taken as the module's base folder, where the manifest lives.
        String manifest = target.getParent().resolve("src/main/AndroidManifest.xml").toAbsolutePath().toString();
        String apk = target.resolve("resources.ap_").toAbsolutePath().toString();
        Files.write(f, ("android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + MASTER_R + "\n").getBytes(StandardCharsets.UTF_8));
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            // Signature files are dropped because they would no longer match classes that jetify
            // changes.
            if (e.isDirectory() || e.getName().matches("META-INF/(MANIFEST\\.MF|.*\\.(SF|RSA|DSA))")) continue;
            Path to = out.resolve(e.getName());
            Files.createDirectories(to.getParent());
            byte[] bytes = z.readAllBytes();
            // Classes whose names start with android, the support library's own among them, are
            // written unchanged.
            if (e.getName().endsWith(".class") && !e.getName().startsWith("android") ) bytes = jetify(bytes);
            Files.write(to, bytes);
        }
    }

    /** The support-library names that some served AARs still use, and their androidx classes (Jetifier's map, in part). */
    static final String[][] SUPPORT_TO_ANDROIDX = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
            {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
            {"android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"},
            {"android/support/v4/app/ActivityOptionsCompat", "androidx/core/app/ActivityOptionsCompat"},
            {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
            {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
            {"android/support/v4/view/NestedScrolling", "androidx/core/view/NestedScrolling"},
            {"android/support/v4/view/ScrollingView", "androidx/core/view/ScrollingView"},
            {"android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"},
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
            {"android/support/v7/app/ActionBar", "androidx/appcompat/app/ActionBar"},
            {"android/support/v7/app/AppCompatActivity", "androidx/appcompat/app/AppCompatActivity"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
            {"android/support/v7/widget/Toolbar", "androidx/appcompat/widget/Toolbar"},
    };

    /** Rewrites the class names in a class file's constant pool from the support library to androidx. */
    static byte[] jetify(byte[] c) throws IOException {
        // A quick byte search over the whole file; a class that never names the support library is
        // returned unchanged.
        if (!new String(c, StandardCharsets.ISO_8859_1).contains("android/support/")) return c;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // Copies the magic number, then the minor and major version.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The constant pool count; entries are numbered from 1 to count - 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            int size;
            switch (tag) {
                // CONSTANT_Utf8 holds the class names and descriptors; both the slash and the
                // dotted form are replaced, and the new length is written before the bytes.
                case 1:
                    byte[] b = new byte[in.readUnsignedShort()];
                    in.readFully(b);
                    // ISO_8859_1 maps each byte to one char and back, so bytes outside the mapped
                    // names come through unchanged.
                    String s = new String(b, StandardCharsets.ISO_8859_1);
                    for (String[] m : SUPPORT_TO_ANDROIDX) s = s.replace(m[0], m[1]).replace(m[0].replace('/', '.'), m[1].replace('/', '.'));
                    b = s.getBytes(StandardCharsets.ISO_8859_1);
                    out.writeShort(b.length);
                    out.write(b);
                    continue;
                // Long and double entries take two pool slots, so the index skips one.
                case 5: case 6: size = 8; i++; break;
                // Fixed-size entries: the numeric kinds and the two-index reference kinds take 4
                // bytes, a method handle 3, and the rest, such as class and string, 2.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: size = 4; break;
                case 15: size = 3; break;
                default: size = 2;
            }
            byte[] rest = new byte[size];
            in.readFully(rest);
            out.write(rest);
        }
        // Everything after the pool refers to constants by index, and the number of entries does
        // not change, so it is copied as it stands.
        out.write(in.readAllBytes());
        return buf.toByteArray();
    }

    static String read(ZipFile zip, ZipEntry e) throws IOException {
        try (InputStream in = zip.getInputStream(e)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts each file before its parent folder, so every folder is empty when
            // it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
