/*
 * Builds the Android resources and R classes that compilation and Robolectric tests need, in one
 * fixed sequence inside main. Each library AAR is unpacked, library XML is rewritten, referenced
 * ids are declared, and an extra APK of missing framework attributes is compiled. Then aapt
 * packages everything, R classes are written for library packages, and a test properties file is
 * written. The static paths base, target and work are set at the top of main and read by every
 * later step, so main must run first. The helpers below main unpack jars, list XML files, read
 * text, run processes and delete trees.
 */
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin, generate-sources) with Java's source launcher.
 * It does what the Android Gradle plugin would: unpacks the AARs that maven-dependency-plugin
 * copied to target/aars (classes into target/classes), runs Debian's aapt (v1, API 29) over the
 * app's resources and the libraries' resources, writes R for the app and for each library package,
 * and tells Robolectric where the manifest and the resource APK are.
 *
 * Arguments: project dir, android-all jar, framework-res.apk.
 */
public class AndroidBuild {
    static Path base, target, work;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        Path androidAll = Paths.get(args[1]);
        Path framework = Paths.get(args[2]);
        target = base.resolve("target");
        work = target.resolve("android");
        Path classes = target.resolve("classes");
        Files.createDirectories(classes);
        deleteTree(work.resolve("libres"));
        Files.createDirectories(work);

        List<String> libRes = new ArrayList<>();
        Map<String, Set<String>> libSymbols = new TreeMap<>();
        File[] aars = target.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting fixes the order: a later AAR overwrites a class of the same path in
        // target/classes, and the -S order given to aapt stays stable.
        Arrays.sort(aars);
        for (File aar : aars) {
            String name = aar.getName().replace(".aar", "");
            try (ZipFile zip = new ZipFile(aar)) {
                String pkg = null;
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unpackJar(zip.getInputStream(e), classes);
                    } else if (n.equals("AndroidManifest.xml")) {
                        // Takes the first package="..." in the manifest text; without one the AAR
                        // adds no R symbols.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip.getInputStream(e)));
                        if (m.find()) pkg = m.group(1);
                    } else if (n.startsWith("res/")) {
                        Path out = work.resolve("libres").resolve(name).resolve(n);
                        Files.createDirectories(out.getParent());
                        Files.copy(zip.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                // Only AARs with both a package and R.txt contribute symbols, and AARs sharing a
                // package merge into one sorted set.
                ZipEntry rtxt = zip.getEntry("R.txt");
                if (pkg != null && rtxt != null) {
                    Set<String> set = libSymbols.computeIfAbsent(pkg, k -> new TreeSet<>());
                    for (String line : read(zip.getInputStream(rtxt)).split("\n")) {
                        String[] p = line.trim().split(" ");
                        // An R.txt line such as "int attr colorPrimary 0x7f040001" is stored as
                        // "attr colorPrimary"; the value is dropped because aapt assigns new ones.
                        if (p.length >= 3) set.add(p[1] + " " + p[2]);
                    }
                }
            }
            Path res = work.resolve("libres").resolve(name).resolve("res");
            // Only AARs that had res/ entries become -S directories.
            if (Files.isDirectory(res)) libRes.add(res.toString());
        }

        // Rewrites aapt v1 can't read in newer library resources.
        Map<String, String> macros = new HashMap<>();
        // One map spans all libraries, so a macro name defined twice keeps the value from the last
        // file read.
        for (String dir : libRes) for (Path f : xmlFiles(Paths.get(dir))) {
            Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(read(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Set<String> ids = new TreeSet<>();
        Set<String> declaredIds = new HashSet<>();
        List<String> allRes = new ArrayList<>(libRes);
        if (Files.isDirectory(base.resolve("src/main/res"))) allRes.add(base.resolve("src/main/res").toString());
        for (String dir : allRes) for (Path f : xmlFiles(Paths.get(dir))) {
            String s = read(f), o = s;
            // Only copies under the extracted library directories are rewritten; the app's own
            // src/main/res is only scanned for ids.
            if (dir.contains("libres")) {
                // Macro definitions are removed, then each @macro/name reference becomes its
                // collected value, or @null when no definition was found; for example @macro/m
                // with <macro name="m">@dimen/x</macro> becomes @dimen/x.
                s = s.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
                StringBuffer sb = new StringBuffer();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), "@null")));
                m.appendTail(sb);
                s = sb.toString();
                // A bare <id name="x"/> becomes <item type="id" name="x"/>.
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // These two rules drop the format attribute from redefinitions of android:
                // attributes, whichever order name and format appear in.
                s = s.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                s = s.replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
                // A percent dimen such as <dimen name="a">50%</dimen> becomes <item name="a"
                // type="dimen">50%</item>.
                s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
                // Writes back only when a rule changed the text.
                if (!s.equals(o)) Files.writeString(f, s);
            }
            Matcher m = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)|type=\"id\" name=\"([^\"]+)\"|name=\"([^\"]+)\" type=\"id\"").matcher(s);
            while (m.find()) declaredIds.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
            // Every id referenced with @id/ lands in a sorted, duplicate-free set, written below
            // as ids.xml and passed as its own -S directory.
            m = Pattern.compile("@id/([A-Za-z0-9_.]+)").matcher(s);
            while (m.find()) ids.add(m.group(1));
        }
        Path idsRes = work.resolve("ids/values");
        Files.createDirectories(idsRes);
        Files.writeString(idsRes.resolve("ids.xml"), "<resources>\n" + ids.stream()
                .map(i -> "  <item type=\"id\" name=\"" + i + "\"/>\n").collect(Collectors.joining()) + "</resources>\n");

        // Framework attributes newer than API 29, with the ids android-all gives them.
        Set<String> known = new HashSet<>();
        // The exit code is ignored here; only the names printed as android:attr/name: count as
        // already present in framework-res.apk.
        Matcher fm = Pattern.compile("android:attr/([A-Za-z0-9_]+):").matcher(run(false, "aapt", "dump", "resources", framework.toString()));
        while (fm.find()) known.add(fm.group(1));
        StringBuilder pub = new StringBuilder("<resources>\n");
        // The null parent makes the loader search only the android-all jar for android.R$attr.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (java.lang.reflect.Field f : cl.loadClass("android.R$attr").getFields()) {
                // getInt(null) reads the static id; for 0x01010001, shifting right by 16 gives
                // 0x0101 and the field is kept, while any other upper half is skipped.
                if (known.contains(f.getName()) || (f.getInt(null) >>> 16) != 0x0101) continue;
                // Each attribute gets a declaration plus a public entry fixing its id, so
                // extra.apk gives it the same id as android-all.
                pub.append("  <attr name=\"").append(f.getName()).append("\"/>\n  <public type=\"attr\" name=\"")
                        .append(f.getName()).append("\" id=\"0x").append(Integer.toHexString(f.getInt(null))).append("\"/>\n");
            }
        }
        Path extra = work.resolve("fw-extra");
        Files.createDirectories(extra.resolve("res/values"));
        Files.writeString(extra.resolve("res/values/public.xml"), pub.append("</resources>\n").toString());
        // The package is named android, so the app sees these attributes in the android: namespace
        // when extra.apk is given with -I.
        Files.writeString(extra.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        run(true, "aapt", "package", "-f", "-x", "-M", extra.resolve("AndroidManifest.xml").toString(),
                "-S", extra.resolve("res").toString(), "-F", extra.resolve("extra.apk").toString());

        Path gen = target.resolve("generated-sources/aapt");
        // Cleared each run so R files of removed libraries do not stay behind.
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "--max-res-version", "30", "-M", base.resolve("src/main/AndroidManifest.xml").toString()));
        if (Files.isDirectory(base.resolve("src/main/res"))) cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        cmd.addAll(List.of("-I", framework.toString(), "-I", extra.resolve("extra.apk").toString()));
        for (String r : libRes) cmd.addAll(List.of("-S", r));
        cmd.addAll(List.of("-S", work.resolve("ids").toString(), "-J", gen.toString(),
                "--output-text-symbols", work.toString(), "-F", target.resolve("resources.ap_").toString()));
        run(true, cmd.toArray(new String[0]));

        // Library R classes from their R.txt names, with the values of the final R.txt.
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            // The limit of 4 keeps array values whole: "int[] styleable Foo { 0x1, 0x2 }" gives
            // key "styleable Foo" and value "int[]\t{ 0x1, 0x2 }".
            String[] p = line.split(" ", 4);
            values.put(p[1] + " " + p[2], p[0] + "\t" + p[3]);
        }
        String appPkg = "com.melvolin.fintech";
        for (Map.Entry<String, Set<String>> lib : libSymbols.entrySet()) {
            // The app's own R was already written by aapt through -J.
            if (lib.getKey().equals(appPkg)) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String sym : lib.getValue()) {
                String[] p = sym.split(" ");
                String v = values.get(sym);
                // The declared type in the final R.txt decides between int and int[].
                boolean array = v != null ? v.startsWith("int[]") : false;
                String decl;
                if (v != null) {
                    String val = v.substring(v.indexOf('\t') + 1);
                    decl = array ? "public static final int[] " + p[1] + " = " + val + ";"
                            : "public static final int " + p[1] + " = " + val + ";";
                } else {
                    // When aapt gave no value, a styleable name without an underscore becomes an
                    // empty array and anything else becomes 0, so the library still compiles.
                    boolean isArray = p[0].equals("styleable") && !p[1].contains("_");
                    decl = isArray ? "public static final int[] " + p[1] + " = {};" : "public static final int " + p[1] + " = 0;";
                }
                // A TreeMap per type keeps nested classes in alphabetical order.
                types.computeIfAbsent(p[0], k -> new StringBuilder()).append("    ").append(decl).append('\n');
            }
            StringBuilder src = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> t : types.entrySet())
                src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
            // The package name maps to folders, so a package a.b writes gen/a/b/R.java.
            Path out = gen.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, src.append("}\n").toString());
        }

        // Written under target/test-classes so the file is on the test classpath.
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + appPkg + "\n");
    }

    static void unpackJar(InputStream in, Path dest) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Module descriptors and META-INF entries other than services are skipped, so classes
            // from different jars can share target/classes.
            if (e.isDirectory() || n.endsWith("module-info.class")) continue;
            if (n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")) continue;
            Path out = dest.resolve(n);
            Files.createDirectories(out.getParent());
            // Copies only the current entry's bytes from the zip stream.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Walks the tree recursively and returns every .xml file, closing the walk stream before
     * returning.
     */
    static List<Path> xmlFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
    }

    static String read(Path p) throws IOException {
        return Files.readString(p, StandardCharsets.UTF_8);
    }

    static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static String run(boolean check, String... cmd) throws Exception {
        // Stderr is merged into stdout, and all output is read before waitFor, so a full pipe
        // cannot block the child.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = read(p.getInputStream());
        // With check false, a failing command still returns its output without an error.
        if (p.waitFor() != 0 && check) {
            System.err.println(out);
            throw new IllegalStateException("failed: " + String.join(" ", cmd));
        }
        return out;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parent directories, so each directory is
            // empty when deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
