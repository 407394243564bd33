/*
 * Starts named modules by reflection: for each name it loads the class "<name>.Library" and
 * invokes its static no-argument init method. The Descriptor creates one InitLibrary and receives
 * that object as the container of its text content, which buildText splits on whitespace to
 * initialize each listed module in order.
 */
package com.jalmevan.xcalibur.base;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.Text;

// Initializes modules by calling the static init() method of the
// class <module>.Library for each module name given in the text.
public class InitLibrary {

    public void initLibrary(String name) {
        try {
            Log.getInfo().writeln("Initializing module: " + name);
            // The init method is invoked with a null receiver, so it must be static; for example,
            // "a.b" loads and runs a.b.Library.init().
            Class.forName(name + ".Library").getDeclaredMethod("init").invoke(null);
        } catch (Throwable e) {
            // Any failure, including a missing class, a missing method or an exception thrown by
            // init itself, becomes an IllegalArgumentException that keeps only the message text.
            throw new IllegalArgumentException(e.toString());
        }
    }

    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

        public Descriptor(String qName, Attributes attrs, Node pnode, Document doc) {
            super(qName, attrs, pnode, doc);
        }

        public Object buildObject(boolean global) throws java.lang.Throwable {
            Object ret = new InitLibrary();
            if (global) {
                setObject(ret);
            }
            buildNodes(ret, global);
            return ret;
        }

        @Override
        public Object buildText(Text text, Object container, boolean global) {

            // Text content is tokenized on space, newline and tab, and each token is initialized
            // in document order; an exception from one module stops the rest.
            InitLibrary lib = (InitLibrary) container;
            java.util.StringTokenizer st =
                    text.getTokenizer(" \n\t");
            while (st.hasMoreTokens()) {
                lib.initLibrary(st.nextToken());
            }
            return null;
        }

        @Override
        public final Class getType() {
            return InitLibrary.class;
        }
    };
}
