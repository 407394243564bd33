package com.jalmevan.xcalibur.base;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Finds resource files along a search path.
 */
public final class ResourceLocator {

    private ResourceLocator() {
    }

    /**
     * Looks for name, with dots turned into directory separators and the extension appended, in
     * each directory of the path. "$(VAR)" in the path is replaced by the system property or
     * environment variable VAR; "$(CLASSPATH)" is the class path of this JVM.
     *
     * @return the file name found, or null
     */
    public static String locateResource(String path, String name, String extension) {
        String relative = name.replace('.', File.separatorChar) + extension;
        StringTokenizer st = new StringTokenizer(expand(path), File.pathSeparator);
        while (st.hasMoreTokens()) {
            File file = new File(st.nextToken(), relative);
            if (file.isFile())
                return file.getPath();
        }
        return null;
    }

    private static String expand(String path) {
        int start;
        while ((start = path.indexOf("$(")) >= 0) {
            int end = path.indexOf(')', start);
            if (end < 0)
                break;
            String var = path.substring(start + 2, end);
            String value = var.equals("CLASSPATH") ? System.getProperty("java.class.path")
                    : System.getProperty(var, System.getenv(var));
            path = path.substring(0, start) + (value == null ? "" : value) + path.substring(end + 1);
        }
        return path;
    }
}
