import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Build step (run by aapt.sh on the unzipped AAR classes): SmartRefreshLayout 2.0.5 still refers to the
 * android.support libraries: its references are moved to their AndroidX names, as Android's jetifier does.
 * The WeChat and Umeng SDKs ship Java 7 class files without stack map frames: Java 7 class files are marked
 * Java 6, which Android's tooling tolerates and the JVM verifies without frames.
 * usage: java -cp asm.jar:asm-commons.jar Jetify.java <classes dir>
 */
public class Jetify {
    /**
     * Order matters, because the first matching prefix wins. The ViewPager entry must stay above
     * the general android/support/v4/view/ prefix, or ViewPager would be moved to
     * androidx/core/view/ViewPager.
     */
    static final String[][] MOVES = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                // Only the matched prefix is swapped and the rest of the name is kept. For
                // example, android/support/v4/widget/NestedScrollView becomes
                // androidx/core/widget/NestedScrollView. Names that match no entry are returned
                // unchanged.
                for (String[] m : MOVES) if (name.startsWith(m[0])) return m[1] + name.substring(m[0].length());
                return name;
            }
        };
        List<Path> files;
        try (Stream<Path> s = Files.walk(Paths.get(args[0]))) {
            files = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path p : files) {
            byte[] in = Files.readAllBytes(p);
            // Byte 7 is the low byte of the big-endian major version, and Java 7 is major 51. A
            // file shorter than 8 bytes throws here.
            boolean refresh = p.toString().contains("com/scwang/smart/refresh/"), java7 = in[7] == Opcodes.V1_7;
            // Files that need neither change are not rewritten.
            if (!refresh && !java7) continue;
            ClassReader reader = new ClassReader(in);
            // Flags 0 means frames and max stack/locals are copied as read and never recomputed,
            // so no class hierarchy has to be loaded.
            ClassWriter writer = new ClassWriter(0);
            ClassVisitor v = writer;
            if (java7) v = new ClassVisitor(Opcodes.ASM9, writer) {
                @Override public void visit(int version, int access, String name, String sig, String sup, String[] itf) {
                    // Only version 51 is lowered to 50; every other version passes through as is.
                    super.visit(version == Opcodes.V1_7 ? Opcodes.V1_6 : version, access, name, sig, sup, itf);
                }
            };
            // The remapper wraps the version visitor, so a file that matches both rules gets both
            // changes.
            if (refresh) v = new ClassRemapper(v, remapper);
            reader.accept(v, 0);
            // Overwrites the file in place. A second run changes nothing, since remapped names no
            // longer start with android/support and version 50 is not 51.
            Files.write(p, writer.toByteArray());
        }
    }
}
