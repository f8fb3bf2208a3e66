import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper (JDK only): Maven cannot put an .aar on the classpath, so this unpacks each aar of
 * a folder: its classes.jar into a classes folder, its res/ into resDir/NAME/res for aapt.
 * Usage: java UnpackAars.java AARS_DIR CLASSES_DIR [RES_DIR [DIR_TO_CREATE]]
 */
public class UnpackAars {
    /**
     * Reads AARS_DIR from args[0] and CLASSES_DIR from args[1]; RES_DIR and DIR_TO_CREATE are used
     * only when that many arguments are given.
     */
    public static void main(String[] args) throws IOException {
        Path classes = Paths.get(args[1]);
        Files.createDirectories(classes);
        if (args.length > 3) Files.createDirectories(Paths.get(args[3]));
        Path aars = Paths.get(args[0]);
        // The classes folder is already created, so a missing aars folder still leaves an empty
        // classes folder.
        if (!Files.isDirectory(aars)) return;
        try (Stream<Path> list = Files.list(aars)) {
            // Casting the method reference to Iterable lets a plain for loop walk the stream, so
            // an IOException from the body propagates without a lambda.
            for (Path aar : (Iterable<Path>) list.filter(p -> p.toString().endsWith(".aar"))::iterator) {
                String name = aar.getFileName().toString().replace(".aar", "");
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                        ZipEntry entry = e.nextElement();
                        if (entry.isDirectory()) continue;
                        if (entry.getName().equals("classes.jar")) {
                            // All aars share one classes folder, so a class at the same path in a
                            // later aar replaces the earlier one.
                            unzipJar(zip.getInputStream(entry), classes);
                        } else if (args.length > 2 && entry.getName().startsWith("res/")) {
                            // For example, the entry res/values/values.xml in lib.aar lands at
                            // RES_DIR/lib/res/values/values.xml.
                            copy(zip.getInputStream(entry), Paths.get(args[2], name, entry.getName()));
                        }
                    }
                }
            }
        }
    }

    private static void unzipJar(InputStream in, Path target) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
                if (!entry.isDirectory() && entry.getName().endsWith(".class")) {
                    // The ZipInputStream stops reading at the end of the current entry, so copy
                    // takes only this class file.
                    copy(jar, target.resolve(entry.getName()));
                }
            }
        }
    }

    private static void copy(InputStream in, Path file) throws IOException {
        // Parent folders are made first because zip entries may come without their directory
        // entries.
        Files.createDirectories(file.getParent());
        Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
    }
}
