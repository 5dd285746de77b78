package com.meizu.comm.debug;

/**
 * DEC: 类文件检测
 */
public final class ClassChecker {
    private ClassChecker() {
    }

    /**
     * Whether the class loads; a name from the check configs carries a ".class" suffix, which is
     * dropped first.
     */
    public static boolean isClassPresent(String className) {
        // "Foo.class" becomes "Foo"; a name without the suffix is used as given.
        String name = className.endsWith(".class")
                ? className.substring(0, className.length() - ".class".length()) : className;
        try {
            // initialize false loads the class without running its static block. LinkageError
            // covers a class that is present but won't link.
            Class.forName(name, false, ClassChecker.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
