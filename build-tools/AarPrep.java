import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks AARs, each into OUT_DIR/NAME/ (NAME = file name without .aar), for a plain Maven build:
 * maven-dependency-plugin cannot unpack type "aar" ("No such archiver: 'aar'").
 * AARs that come after --jetify are first rewritten from the old support library to AndroidX
 * with Google's Jetifier (classes, XML resources, manifest). Then the res/ XML of every AAR is
 * rewritten where aapt2-built AARs use what Debian's aapt v1 rejects (see forAapt1, forwardIds).
 *
 * java -cp JETIFIER_CLASSPATH AarPrep.java OUT_DIR DIR_OR_AAR... [--jetify DIR_OR_AAR...]
 */
public class AarPrep {
    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[0]);
        Files.createDirectories(out);
        List<File> plain = new ArrayList<>();
        List<File> jetify = new ArrayList<>();
        boolean j = false;
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--jetify")) { j = true; continue; }
            for (File f : aars(new File(args[i]))) (j ? jetify : plain).add(f);
        }
        if (!jetify.isEmpty()) {
            Path tmp = out.resolve(".jetified");
            Files.createDirectories(tmp);
            Config config = ConfigParser.INSTANCE.loadDefaultConfig();
            // reversed=false, rewritingSupportLib=false, useFallbackIfTypeIsMissing=true,
            // allowAmbiguousPackages=false, stripSignatures=true, dataBindingVersion=null
            Processor processor = Processor.Companion.createProcessor3(config, false, false, true, false, true, null);
            Set<FileMapping> mappings = new LinkedHashSet<>();
            for (File in : jetify) mappings.add(new FileMapping(in, tmp.resolve(in.getName()).toFile()));
            processor.transform2(mappings, true, false);
            for (FileMapping m : mappings) {
                unzip(m.getTo().toPath(), out.resolve(name(m.getFrom())));
                System.out.println("jetified and unpacked " + m.getFrom().getName());
            }
        }
        for (File f : plain) unzip(f.toPath(), out.resolve(name(f)));
        System.out.println("unpacked " + plain.size() + " AARs into " + out);
        int fixed = 0;
        try (Stream<Path> s = Files.walk(out)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                if (!p.toString().endsWith(".xml") || p.getParent().getParent() == null
                        || !p.getParent().getParent().getFileName().toString().equals("res")) continue;
                if (p.getParent().getFileName().toString().startsWith("values")) {
                    if (forAapt1(p)) fixed++;
                } else if (forwardIds(p)) {
                    fixed++;
                }
            }
        }
        System.out.println("rewrote " + fixed + " values files for aapt v1");
    }

    private static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    private static final Pattern ATTR_TAG = Pattern.compile("<attr\\b[^>]*>");
    private static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");

    /**
     * aapt v1 rejects a reference to an id that the same file declares further down
     * (app:checkedButton="@id/x" before android:id="@+id/x"); "@+id/x" is accepted anywhere.
     */
    private static boolean forwardIds(Path p) throws IOException {
        String s = Files.readString(p);
        String t = s.replace("\"@id/", "\"@+id/");
        if (t.equals(s)) return false;
        Files.writeString(p, t);
        return true;
    }

    /**
     * aapt v1 does not read two things that aapt2-built AARs contain:
     * the short form <id name="x"/> (it wants <item type="id" name="x"/>), and a format on an
     * android: attribute inside declare-styleable ("Attribute android:alpha has already been defined").
     */
    private static boolean forAapt1(Path p) throws IOException {
        String s = Files.readString(p);
        String t = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
        Matcher m = ATTR_TAG.matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String tag = m.group();
            if (tag.contains("name=\"android:")) tag = FORMAT.matcher(tag).replaceAll("");
            m.appendReplacement(sb, Matcher.quoteReplacement(tag));
        }
        m.appendTail(sb);
        t = sb.toString();
        if (t.equals(s)) return false;
        Files.writeString(p, t);
        return true;
    }

    private static List<File> aars(File f) throws IOException {
        if (f.isFile()) return List.of(f);
        if (!f.isDirectory()) return List.of();
        try (Stream<Path> s = Files.list(f.toPath())) {
            List<File> l = new ArrayList<>();
            s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(p -> l.add(p.toFile()));
            return l;
        }
    }

    private static String name(File aar) { return aar.getName().replaceFirst("\\.aar$", ""); }

    private static void unzip(Path zip, Path dest) throws IOException {
        try (ZipFile zf = new ZipFile(zip.toFile())) {
            for (ZipEntry e : Collections.list(zf.entries())) {
                if (e.getName().startsWith("jni/")) continue; // Android .so files: of no use on a JVM
                Path target = dest.resolve(e.getName()).normalize();
                if (!target.startsWith(dest)) throw new IOException("bad entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(target); continue; }
                Files.createDirectories(target.getParent());
                try (InputStream in = zf.getInputStream(e)) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
