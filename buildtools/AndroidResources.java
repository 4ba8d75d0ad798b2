/*
 * Runs once per build over the project directory named by the first argument, and exits early when
 * target/resources.ap_ is newer than every input it checks. Otherwise main unpacks each AAR and
 * gathers the library res dirs and R.txt files. It then runs aapt twice: the first pass only lists
 * the resources aapt produced, and the second uses the public.xml built from that list to pin ids
 * and also writes a text symbol file. writeLibraryR maps each library's symbols onto the ids of
 * that final apk. base and target are set at the start of main, and every helper that builds a
 * path reads them, so no helper may run before main sets them.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven at generate-sources: unpacks the AARs that Maven copied into target/aar,
 * puts their classes on the class path, packs the app's and the libraries' resources with Debian's
 * aapt into target/resources.ap_ (every resource that R.java names keeps its R.java id), writes the
 * libraries' R classes and Robolectric's test_config.properties.
 */
public class AndroidResources {
    /**
     * Passed to aapt with -I, so android: attributes and styles resolve against the platform's
     * framework resources.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * No R.java constant of these types is read, so the type never enters typeIds and writePublic
     * emits no public entries for it.
     */
    static final Set<String> UNPINNED = Set.of("anim", "attr", "styleable");

    /**
     * base is the absolute project dir and target is its target subdirectory; both are written
     * only at the start of main.
     */
    static Path base, target;

    /**
     * Each step reads files that an earlier step wrote, so the order of the steps below must stay
     * as it is.
     */
    public static void main(String[] args) throws Exception {
        // args[0] must be present; with no arguments this throws ArrayIndexOutOfBoundsException.
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        Path apk = target.resolve("resources.ap_");
        // Returns only if the apk exists and every listed input, including each file under res and
        // buildtools, is strictly older than it; newest counts missing inputs as time 0.
        if (Files.exists(apk) && newest(base.resolve("src/main/res"), base.resolve("src/main/AndroidManifest.xml"),
                base.resolve("src/main/java/com/teltelio/R.java"), base.resolve("pom.xml"),
                base.resolve("buildtools")) < Files.getLastModifiedTime(apk).toMillis()) {
            return;
        }
        // Only file names are kept, so an AAR counts as main when aar/main holds a file of the
        // same name.
        Set<String> mainAars = list(target.resolve("aar/main")).stream().map(p -> p.getFileName().toString())
                .collect(Collectors.toSet());
        Path unpacked = target.resolve("aar/unpacked");
        List<Path> libRes = new ArrayList<>();
        Map<String, Path> libSymbols = new TreeMap<>();
        // Only aar/test is walked, so an AAR that appears only in aar/main is never unpacked.
        for (Path aar : list(target.resolve("aar/test"))) {
            String name = aar.getFileName().toString();
            // For example foo-1.2.aar unpacks into aar/unpacked/foo-1.2.
            Path dir = unpacked.resolve(name.replace(".aar", ""));
            unzip(Files.newInputStream(aar), dir);
            // Main libraries' classes go to target/classes and test-only ones to
            // target/test-classes; since unzip replaces existing files, a later jar overwrites
            // entries of the same name.
            Path classes = target.resolve(mainAars.contains(name) ? "classes" : "test-classes");
            for (Path jar : list(dir.resolve("libs"))) unzip(Files.newInputStream(jar), classes);
            if (Files.exists(dir.resolve("classes.jar"))) unzip(Files.newInputStream(dir.resolve("classes.jar")), classes);
            // Test-only libraries stop here: they add classes but no resources or R class.
            if (!mainAars.contains(name)) continue;
            // find returns null when the manifest has no package attribute.
            String pkg = find(Files.readString(dir.resolve("AndroidManifest.xml")), "package=\"([^\"]+)\"");
            // A library without a res directory adds classes only; its R.txt is not read and no R
            // class is written for it.
            if (Files.isDirectory(dir.resolve("res"))) {
                // Edits the unpacked copy in place, before any aapt run reads it.
                fixLibraryRes(dir.resolve("res"));
                libRes.add(dir.resolve("res"));
                libSymbols.put(pkg, dir.resolve("R.txt"));
            }
        }

        Path appRes = base.resolve("src/main/res");
        Path genRes = target.resolve("generated-res");
        // Emptied on every run, so no ids.xml or public.xml from an earlier run takes part in the
        // first aapt pass.
        deleteTree(genRes);
        Files.createDirectories(genRes.resolve("values"));
        // The same list, in the same order, feeds writeIds, declared and both aapt runs.
        List<Path> allRes = new ArrayList<>();
        allRes.add(appRes);
        allRes.add(genRes);
        allRes.addAll(libRes);
        // genRes is empty at this point, so only app and library files add ids.
        writeIds(allRes, genRes.resolve("values/ids.xml"));

        Path pass1 = target.resolve("aapt/pass1.ap_");
        // No symbols are written here; the pass1 apk only serves as the list of resources aapt
        // produced.
        aapt(allRes, pass1, null);
        // public.xml lands in genRes, which is already in allRes, so the second pass picks it up.
        writePublic(pass1, declared(allRes), genRes.resolve("values/public.xml"));
        Path symbols = target.resolve("aapt");
        // symbols is a directory; writeLibraryR reads R.txt from inside it afterwards.
        aapt(allRes, apk, symbols);
        writeLibraryR(symbols.resolve("R.txt"), libSymbols, target.resolve("generated-sources/r"));

        // Placed under test-classes so that it sits on the test class path at
        // com/android/tools/test_config.properties.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n" + "android_custom_package=com.teltelio\n");
    }

    /** Rewrites what Debian's aapt1 can't read in the libraries' newer resources. */
    static void fixLibraryRes(Path res) throws IOException {
        // Only .xml files directly inside a directory whose name starts with values are changed,
        // for example values/ or values-v21/.
        for (Path f : walk(res)) {
            if (!f.toString().endsWith(".xml") || !f.getParent().getFileName().toString().startsWith("values")) continue;
            String s = Files.readString(f);
            // For example <id name="x"/> becomes <item type="id" name="x"/>, <attr format="color"
            // name="android:textColor" loses its format attribute, and the bare android:lStar attr
            // declaration is removed.
            String t = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                    .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                    .replace("<attr name=\"android:lStar\"/>", "");
            // Files that need no change are not rewritten, so their modification time stays as it
            // was.
            if (!t.equals(s)) Files.writeString(f, t);
        }
    }

    /** Declares every id that a layout or menu names, so that forward @id references resolve. */
    static void writeIds(List<Path> resDirs, Path out) throws IOException {
        // TreeSet drops duplicates and sorts, so the same inputs always give the same file.
        Set<String> ids = new TreeSet<>();
        // Matches both @id/x and @+id/x; the captured name may hold letters, digits, underscores
        // and dots.
        Pattern p = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");
        for (Path res : resDirs) {
            for (Path f : walk(res)) {
                if (!f.toString().endsWith(".xml")) continue;
                Matcher m = p.matcher(Files.readString(f));
                while (m.find()) ids.add(m.group(1));
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(out, sb.append("</resources>\n"));
    }

    /** The resources that the res dirs define themselves (aapt adds some of its own, from inline aapt:attr). */
    static Set<String> declared(List<Path> resDirs) throws IOException {
        // The result holds bare names from values files and type/name keys from file-based
        // resources; writePublic tries both forms.
        Set<String> names = new HashSet<>();
        // Every name attribute counts, including items nested in styles and attrs inside
        // declare-styleable, so the set can hold more than top-level resources.
        Pattern p = Pattern.compile("name=\"([^\"]+)\"");
        for (Path res : resDirs) {
            for (Path f : walk(res)) {
                String dir = f.getParent().getFileName().toString();
                // dir is the name of the file's own parent directory.
                if (dir.startsWith("values")) {
                    Matcher m = p.matcher(Files.readString(f));
                    while (m.find()) names.add(m.group(1));
                } else {
                    String file = f.getFileName().toString();
                    // For example drawable-hdpi/ic_launcher.png gives drawable/ic_launcher; a file
                    // name with no dot makes indexOf return -1, and substring then throws.
                    names.add(dir.split("-")[0] + "/" + file.substring(0, file.indexOf('.')));
                }
            }
        }
        return names;
    }

    /**
     * Writes public.xml so that every resource R.java names keeps the id written there, and every
     * other declared resource of a pinned type gets the lowest free id at or after where the last
     * search for that type stopped.
     */
    static void writePublic(Path pass1, Set<String> declared, Path out) throws Exception {
        Map<String, Integer> fixed = new HashMap<>();
        Map<String, Set<Integer>> used = new HashMap<>();
        Map<String, Integer> typeIds = new HashMap<>();
        // Holds the name of the last class header seen, so each constant belongs to the nearest
        // class above it.
        String type = null;
        for (String line : Files.readAllLines(base.resolve("src/main/java/com/teltelio/R.java"))) {
            Matcher c = Pattern.compile("static final class (\\w+)").matcher(line);
            if (c.find()) type = c.group(1);
            // Only decimal single-int constants match; int[] arrays and hex literals such as
            // 0x7f080001 do not.
            Matcher m = Pattern.compile("public static final int (\\w+) = (\\d+);").matcher(line);
            if (m.find() && !UNPINNED.contains(type)) {
                int id = Integer.parseInt(m.group(2));
                fixed.put(type + "/" + m.group(1), id);
                used.computeIfAbsent(type, k -> new HashSet<>()).add(id);
                // Keeps the package and type bytes, for example 0x7f080003 gives 0x7f080000, where
                // the search for fresh ids of that type starts.
                typeIds.put(type, id & 0xffff0000);
            }
        }
        // aapt dump resources prints spec lines such as "spec resource 0x7f080001
        // pkg:drawable/ic_launcher:", which the pattern splits into type and name.
        String dump = run(List.of("aapt", "dump", "resources", pass1.toString()));
        Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ [\\w.]+:(\\w+)/(\\S+):").matcher(dump);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Per type, where the search for the next fresh id resumes, so ids never go back below one
        // already handed out.
        Map<String, Integer> next = new HashMap<>();
        while (m.find()) {
            String t = m.group(1), name = m.group(2);
            // Reads as !hasType || (!bare && !typed): it skips types with no pinned entry and
            // resources the res dirs don't declare themselves.
            if (!typeIds.containsKey(t) || !declared.contains(name) && !declared.contains(t + "/" + name)) continue;
            // R.java turns dots into underscores, so style Theme.App is looked up as
            // style/Theme_App.
            Integer id = fixed.get(t + "/" + name.replace('.', '_'));
            if (id == null) {
                // For example, with 0x7f080000 and 0x7f080001 taken, the first fresh id is
                // 0x7f080002 and the next search starts at 0x7f080003.
                int n = next.getOrDefault(t, typeIds.get(t));
                while (used.get(t).contains(n)) n++;
                // Marks the id as used, so a later fresh id of the same type can't take it.
                used.get(t).add(n);
                next.put(t, n + 1);
                id = n;
            }
            sb.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, name, id));
        }
        Files.writeString(out, sb.append("</resources>\n"));
    }

    /**
     * Runs aapt package over resDirs into apk; when symbols is null, no text symbol file is
     * written.
     */
    static void aapt(List<Path> resDirs, Path apk, Path symbols) throws Exception {
        Files.createDirectories(apk.getParent());
        // aapt also writes R.java into this directory; nothing here reads it.
        Path javaOut = target.resolve("aapt/unused-java");
        Files.createDirectories(javaOut);
        // -f overwrites the existing apk, and --auto-add-overlay adds resources that exist only in
        // a later -S directory instead of rejecting them.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-F", apk.toString(), "-J", javaOut.toString()));
        if (symbols != null) cmd.addAll(List.of("--output-text-symbols", symbols.toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        // One -S per directory, in the list's order.
        for (Path res : resDirs) cmd.addAll(List.of("-S", res.toString()));
        run(cmd);
    }

    /** One R class per library package, holding that library's symbols with the ids of the app's apk. */
    static void writeLibraryR(Path appSymbols, Map<String, Path> libSymbols, Path out) throws IOException {
        // Keyed by "type name" from the app's R.txt, for example "drawable ic_launcher", with the
        // value text as the entry.
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(appSymbols)) {
            // A limit of 4 keeps the value whole, so an int[] value such as "{ 0x7f010001,
            // 0x7f010002 }" stays one piece.
            String[] p = line.split(" ", 4);
            values.put(p[1] + " " + p[2], p[3]);
        }
        // Rebuilt each time, so a package no longer present leaves no R.java behind.
        deleteTree(out);
        for (Map.Entry<String, Path> lib : libSymbols.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(lib.getValue())) {
                String[] p = line.split(" ", 4);
                String value = values.get(p[1] + " " + p[2]);
                // When the exact name has no match and contains _android_lStar, the same name with
                // _lStar is tried instead.
                if (value == null) value = values.get(p[1] + " " + p[2].replace("_android_lStar", "_lStar"));
                // Symbols the app's apk lacks are left out of the library's R class.
                if (value == null) continue;
                String decl = p[0].equals("int[]") ? "int[] " + p[2] + " = " + value
                        : "int " + p[2] + " = " + value;
                types.computeIfAbsent(p[1], k -> new StringBuilder())
                        .append("        public static final ").append(decl).append(";\n");
            }
            StringBuilder sb = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            types.forEach((t, body) -> sb.append("    public static final class ").append(t).append(" {\n")
                    .append(body).append("    }\n"));
            // For example package com.example.lib is written to com/example/lib/R.java under out.
            Path file = out.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.append("}\n"));
        }
    }

    static String run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read to the end before waitFor, so the process never waits on a full pipe;
        // stderr is merged into this same stream.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(output);
            // The full output goes to stderr first; the message names only the first two words,
            // such as "failed: aapt package".
            throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, 2)));
        }
        return output;
    }

    /**
     * Reads the given stream to the end and closes it.
     */
    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Directory entries are skipped because createDirectories makes the parents
                // anyway; module-info.class is never copied.
                if (e.isDirectory() || e.getName().endsWith("module-info.class")) continue;
                Path f = dir.resolve(e.getName()).normalize();
                Files.createDirectories(f.getParent());
                // Copies only the current entry's bytes, and REPLACE_EXISTING lets the last
                // archive written win.
                Files.copy(zip, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String find(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        // Returns the first group of the first match, or null when nothing matches.
        return m.find() ? m.group(1) : null;
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorted so AARs and jars are handled in the same order on every run; a missing
            // directory gives an empty list.
            return s.sorted().collect(Collectors.toList());
        }
    }

    static List<Path> walk(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) {
            // Regular files only, at any depth, in the order the file system gives.
            return s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }

    static long newest(Path... paths) throws IOException {
        long t = 0;
        for (Path p : paths) {
            // A missing path falls into List.of(p) and is then skipped by the exists check, so
            // with no files the result is 0.
            for (Path f : Files.isDirectory(p) ? walk(p) : List.of(p)) {
                if (Files.exists(f)) t = Math.max(t, Files.getLastModifiedTime(f).toMillis());
            }
        }
        return t;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is empty when it
            // is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
