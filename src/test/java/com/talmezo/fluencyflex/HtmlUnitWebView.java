/*
 * Stands in for Robolectric's WebView shadow so that tests can run real pages. Each overridden
 * call first goes to ShadowWebView, so its own records stay in place, and is then mirrored into an
 * HtmlUnit WebClient built on first use. All HtmlUnit work is queued through run onto one daemon
 * executor thread, in call order, so a script queued after a load sees that load's page. Every
 * call into app code is posted to the main looper instead. The interfaces map is written by the
 * app's calls and read on the page thread whenever a window is initialized.
 */
package com.talmezo.fluencyflex;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.htmlunit.BrowserVersion;
import org.htmlunit.Page;
import org.htmlunit.ScriptException;
import org.htmlunit.SilentCssErrorHandler;
import org.htmlunit.StringWebResponse;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebResponseData;
import org.htmlunit.WebWindow;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.LambdaFunction;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.corejs.javascript.Undefined;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.SilentJavaScriptErrorListener;
import org.htmlunit.util.NameValuePair;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Host glue: the browser engine of android.webkit.WebView, which Robolectric's WebView lacks. The
 * page the app asks for (file:///android_asset/... from the app's assets, or loadDataWithBaseURL)
 * is loaded into HtmlUnit, on one thread per WebView; evaluateJavascript and javascript: URLs run
 * there, the result going to the callback as WebView's JSON string on the main looper. The
 * addJavascriptInterface objects are the page's window properties of their names (only their
 * @JavascriptInterface methods, called on the page's thread as WebView calls them on its bridge
 * thread); the page's navigations go to the WebViewClient's shouldOverrideUrlLoading, and a loaded
 * page to onPageFinished and the WebChromeClient's onProgressChanged(100). Typed keys and a long-press
 * on text (its selection and text-selection action mode) are its device input. It knows nothing of
 * the pages it runs.
 */
@Implements(WebView.class)
public class HtmlUnitWebView extends ShadowWebView {

    /**
     * Browser.loadWebResponse serves every URL under this prefix from the app's assets instead of
     * fetching it.
     */
    private static final String ASSETS = "file:///android_asset/";
    /**
     * disableHtmlEscaping keeps characters such as < and = as they are when strings are embedded
     * in scripts as JSON literals.
     */
    private static final Gson JSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /**
     * The map is synchronized and keeps insertion order because the page thread iterates it in
     * Browser.initialize while the app may add or remove entries. The iteration holds the map's
     * lock, as a synchronizedMap requires.
     */
    private final Map<String, Object> interfaces = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Every call back into app code, whether clients, callbacks or the view, is posted here and
     * never runs on the page thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Null until the first run. destroy checks it, so a view that never loaded anything has
     * nothing to close.
     */
    private ExecutorService thread;
    /**
     * Created lazily by browser(), and only ever touched on the page thread.
     */
    private WebClient browser;
    /**
     * Captured from realView on the first run and passed to the clients' callbacks.
     */
    private WebView view;
    /**
     * volatile so that a read from another thread sees the mode the callbacks last set or cleared.
     */
    private volatile ActionMode actionMode;

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        // Interfaces reach pages only through Browser.initialize, so a page already showing gets
        // this object only when a page is loaded again.
        interfaces.put(name, object);
    }

    @Implementation
    @Override
    protected void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        // Removal, too, takes effect only for windows initialized afterwards.
        interfaces.remove(name);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        // The headers go only to the shadow. The HtmlUnit request is made without them.
        load(url);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        // The URL reported to onPageFinished is historyUrl when it is non-empty, otherwise
        // baseUrl, otherwise about:blank. For example, null for both reports about:blank.
        String shown = historyUrl != null && !historyUrl.isEmpty() ? historyUrl : baseUrl != null ? baseUrl : "about:blank";
        run(() -> {
            WebClient client = browser();
            // Relative links resolve against this base. The content is taken as UTF-8 whatever the
            // encoding argument says.
            URL base = new URL(baseUrl != null ? baseUrl : "about:blank");
            client.loadWebResponseInto(new StringWebResponse(data, StandardCharsets.UTF_8, base), client.getCurrentWindow());
            loaded(shown);
        });
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // The shadow records the script. The HtmlUnit run is queued behind any earlier load, so it
        // sees the page that load produced.
        super.evaluateJavascript(script, callback);
        run(() -> {
            String result = evaluate(script);
            if (callback != null) {
                // The callback receives the JSON text on the main looper. With a null callback the
                // script still runs.
                main.post(() -> callback.onReceiveValue(result));
            }
        });
    }

    /**
     * Typed text (a key's character, or the characters of an ACTION_MULTIPLE event) goes into the page's editable
     * text at its caret, replacing the selection. (HtmlUnit's Range.deleteContents deletes to the end of a text node,
     * so a selection within one is deleted from its data.)
     */
    @Implementation
    protected boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE carries its whole text in getCharacters. Otherwise only ACTION_DOWN with
        // a non-zero Unicode character counts, so key-up events and keys such as arrows type
        // nothing.
        String typed = event.getAction() == KeyEvent.ACTION_MULTIPLE ? event.getCharacters()
                : event.getAction() == KeyEvent.ACTION_DOWN && event.getUnicodeChar() != 0 ? String.valueOf((char) event.getUnicodeChar()) : null;
        if (typed != null) {
            // The script gives up without a selection or when the caret is outside editable
            // content. It deletes the selection, inserts the text, puts a collapsed caret after
            // the text and fires a bubbling input event from the editable element. For example,
            // caret at offset 2 in abc plus typed x gives abxc with the caret at 3.
            run(() -> evaluate("(function (text) { var selection = getSelection(); if (!selection.rangeCount) return;"
                    + " var range = selection.getRangeAt(0), at = range.startContainer; if (at.nodeType !== 1) at = at.parentNode;"
                    + " if (!at.isContentEditable) return; var node = range.startContainer, offset = range.startOffset;"
                    + " if (node === range.endContainer && node.nodeType === 3) node.deleteData(offset, range.endOffset - offset); else range.deleteContents();"
                    + " if (node.nodeType === 3) node.insertData(offset, text); else { node.insertBefore(document.createTextNode(text), node.childNodes[offset] || null);"
                    + " node = node.childNodes[offset]; offset = 0; } range.setStart(node, offset + text.length); range.collapse(true);"
                    + " selection.removeAllRanges(); selection.addRange(range);"
                    + " at.dispatchEvent(new Event('input', { bubbles: true })); })(" + JSON.toJson(typed) + ")"));
        }
        // The event counts as handled whether or not it typed anything.
        return true;
    }

    /**
     * A long-press on the page's text where it reads {@code text} (its first occurrence), or with null at the page's caret:
     * the page selects that text, the view's long press follows (its context menu, as for a view without a long-click
     * listener), then the text-selection action mode, which WebView starts once the page has the selection;
     * {@link #actionMode()} is that mode until it finishes.
     */
    public void longPress(String text) {
        run(() -> {
            if (text != null) {
                // Only the first text node that contains the whole text is used. Text that spans
                // several nodes is not found, and the selection stays as it was.
                evaluate("(function (text) { var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);"
                        + " for (var node = walker.nextNode(); node; node = walker.nextNode()) { var at = node.nodeValue.indexOf(text);"
                        + " if (at < 0) continue; var range = document.createRange(); range.setStart(node, at); range.setEnd(node, at + text.length);"
                        + " var selection = getSelection(); selection.removeAllRanges(); selection.addRange(range); return; } })(" + JSON.toJson(text) + ")");
            }
            main.post(() -> {
                view.showContextMenu();
                // Going through run again puts startActionMode behind the page tasks queued so
                // far, such as those from the selection change, before it is posted to the main
                // looper.
                run(() -> main.post(() -> view.startActionMode(new SelectionActionMode(), ActionMode.TYPE_FLOATING)));
            });
        });
    }

    /** The text-selection action mode the last long-press started, while it lasts. */
    public ActionMode actionMode() {
        return actionMode;
    }

    /** WebView's text-selection mode: its items are the app's (WebView's own, copy and the like, are left out). */
    private class SelectionActionMode implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Kept so that actionMode() returns this mode until onDestroyActionMode clears it.
            actionMode = mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // false: this callback handles no item itself.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
        }
    }

    @Implementation
    @Override
    protected void destroy() {
        super.destroy();
        if (thread != null) {
            // Closing is queued behind pending page tasks like any other HtmlUnit work. shutdown
            // then lets the queue drain and stops the thread.
            run(() -> {
                if (browser != null) {
                    browser.close();
                }
            });
            thread.shutdown();
        }
    }

    private void load(String url) {
        // A javascript: URL runs in the current page without any navigation, so neither
        // onPageFinished nor onProgressChanged is called for it.
        if (url.startsWith("javascript:")) {
            run(() -> evaluate(url.substring("javascript:".length())));
            return;
        }
        run(() -> {
            WebClient client = browser();
            // The page replaces the one in the current window. If getPage throws, run prints the
            // error and loaded is never reached, so no finish callbacks are sent.
            client.getPage(client.getCurrentWindow(), new WebRequest(new URL(url)));
            loaded(url);
        });
    }

    private void loaded(String url) {
        // The clients are told in order, onPageFinished first and progress 100 second, and either
        // client may be absent.
        main.post(() -> {
            if (getWebViewClient() != null) {
                getWebViewClient().onPageFinished(view, url);
            }
            if (getWebChromeClient() != null) {
                getWebChromeClient().onProgressChanged(view, 100);
            }
        });
    }

    /** Runs the script in the page, giving its value as JSON ("null" for undefined, a function or an error). */
    private String evaluate(String script) {
        Page page = browser == null ? null : browser.getCurrentWindow().getEnclosedPage();
        // Before any load, or when the window holds a page that is not HTML, the result is the
        // text null.
        if (!(page instanceof HtmlPage)) {
            return "null";
        }
        try {
            // Indirect eval through (0, eval) runs the script in global scope rather than inside
            // the wrapper. JSON.stringify yields undefined for undefined and for functions, and
            // that becomes null. For example, 1+1 gives 2, and a script yielding the string T
            // gives T in double quotes.
            Object value = ((HtmlPage) page).executeJavaScript("(function (v) { v = JSON.stringify(v); return v === undefined ? null : v; })"
                    + "((0, eval)(" + JSON.toJson(script) + "))").getJavaScriptResult();
            // Only a string result is passed on. Any other value is reported as null.
            return value instanceof CharSequence ? value.toString() : "null";
        } catch (ScriptException e) {
            System.err.println("WebView: " + e.getMessage());
            return "null";
        }
    }

    private void run(PageTask task) {
        if (thread == null) {
            // view is captured on the first call, together with the creation of the executor.
            view = (WebView) realView;
            thread = Executors.newSingleThreadExecutor(runnable -> {
                Thread page = new Thread(runnable, "WebView page");
                // A daemon thread, so a page thread left running does not keep the test JVM alive.
                page.setDaemon(true);
                return page;
            });
        }
        thread.execute(() -> {
            try {
                task.run();
            } catch (Exception | LinkageError e) {
                e.printStackTrace();
            }
        });
    }

    private WebClient browser() {
        if (browser == null) {
            browser = new Browser();
            // With these options, script errors and failing HTTP statuses do not throw out of page
            // loads. Script exceptions are printed by the listener below.
            browser.getOptions().setThrowExceptionOnScriptError(false);
            browser.getOptions().setThrowExceptionOnFailingStatusCode(false);
            browser.setCssErrorHandler(new SilentCssErrorHandler());
            browser.setJavaScriptErrorListener(new SilentJavaScriptErrorListener() {
                @Override
                public void scriptException(HtmlPage page, ScriptException exception) {
                    System.err.println("WebView: " + exception.getMessage());
                }
            });
        }
        return browser;
    }

    private interface PageTask {
        /**
         * Like Runnable, but allowed to throw, so tasks can call HtmlUnit methods that declare
         * checked exceptions. run catches and prints what they throw.
         */
        void run() throws Exception;
    }

    /** HtmlUnit with the app's assets under file:///android_asset/, the interfaces on each window, and navigations handed to the app. */
    private class Browser extends WebClient {

        Browser() {
            super(BrowserVersion.CHROME);
        }

        @Override
        public WebResponse loadWebResponse(WebRequest request) throws IOException {
            String url = request.getUrl().toExternalForm().replaceFirst("^file:/(?!/)", "file:///");
            if (!url.startsWith(ASSETS)) {
                return super.loadWebResponse(request);
            }
            String path = URLDecoder.decode(url.substring(ASSETS.length()).replaceAll("[?#].*", ""), "UTF-8");
            // The type comes only from the extension, and anything unrecognised is served as
            // octet-stream. Every response is labelled utf-8.
            String type = path.endsWith(".html") ? "text/html" : path.endsWith(".js") ? "application/javascript"
                    : path.endsWith(".css") ? "text/css" : "application/octet-stream";
            List<NameValuePair> headers = List.of(new NameValuePair("Content-Type", type + "; charset=utf-8"));
            try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open(path)) {
                return new WebResponse(new WebResponseData(asset.readAllBytes(), 200, "OK", headers), request, 0);
            } catch (IOException e) {
                // A missing asset becomes an empty 404 response. Since failing status codes do not
                // throw, the page simply loads empty.
                return new WebResponse(new WebResponseData(new byte[0], 404, "Not Found", headers), request, 0);
            }
        }

        @Override
        public void initialize(WebWindow window, Page page) {
            super.initialize(window, page);
            Scriptable scope = window.getScriptableObject();
            // Creating script objects needs a Rhino context to be entered, so the bridges are
            // built inside a call on HtmlUnit's context factory, after super has set up the
            // window's scope.
            getJavaScriptEngine().getContextFactory().call(cx -> {
                // Iterating a synchronizedMap requires holding its lock.
                synchronized (interfaces) {
                    interfaces.forEach((name, object) -> ScriptableObject.putProperty(scope, name, bridge(cx, scope, object)));
                }
                return null;
            });
        }

        @Override
        public void download(WebWindow window, String target, WebRequest request, boolean checkHash, String attachment, String description) {
            // super is not called, so HtmlUnit never performs this navigation itself. If the app
            // does not take it, view.loadUrl sends it back through this shadow's loadUrl and load.
            String url = request.getUrl().toExternalForm();
            main.post(() -> {
                // A minimal request: always the main frame, never a redirect or a gesture. Its
                // method and headers come from HtmlUnit's request.
                WebResourceRequest navigation = new WebResourceRequest() {
                    @Override
                    public Uri getUrl() {
                        return Uri.parse(url);
                    }

                    @Override
                    public boolean isForMainFrame() {
                        return true;
                    }

                    @Override
                    public boolean isRedirect() {
                        return false;
                    }

                    @Override
                    public boolean hasGesture() {
                        return false;
                    }

                    @Override
                    public String getMethod() {
                        return request.getHttpMethod().name();
                    }

                    @Override
                    public Map<String, String> getRequestHeaders() {
                        return request.getAdditionalHeaders();
                    }
                };
                if (getWebViewClient() == null || !getWebViewClient().shouldOverrideUrlLoading(view, navigation)) {
                    view.loadUrl(url);
                }
            });
        }
    }

    /** The page's object for a JavaScript interface: a function for each @JavascriptInterface method. */
    private static Scriptable bridge(Context cx, Scriptable scope, Object object) {
        Scriptable bridge = cx.newObject(scope);
        // getMethods returns public methods, inherited ones included, and only the annotated ones
        // are exposed.
        for (Method method : object.getClass().getMethods()) {
            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            // Needed so that a public method declared on a class that is not public can still be
            // invoked.
            method.setAccessible(true);
            String name = method.getName();
            Object overloads = bridge.get(name, bridge);
            // All methods of one name share a single Overloads function keyed by parameter count.
            // The first method creates it and later ones add to its map. Two overloads with the
            // same count keep whichever getMethods lists last.
            Map<Integer, Method> byArity = overloads instanceof Overloads ? ((Overloads) overloads).methods : new LinkedHashMap<>();
            byArity.put(method.getParameterCount(), method);
            if (!(overloads instanceof Overloads)) {
                bridge.put(name, bridge, new Overloads(scope, name, object, byArity));
            }
        }
        return bridge;
    }

    /** The methods of one name, picked by the number of arguments, the arguments converted as WebView does. */
    private static final class Overloads extends LambdaFunction {
        /**
         * The same map that bridge fills, so overloads added after construction are visible to
         * calls.
         */
        final Map<Integer, Method> methods;

        Overloads(Scriptable scope, String name, Object object, Map<Integer, Method> methods) {
            super(scope, name, 0, (cx, callScope, thisObject, arguments) -> {
                // The method is picked by argument count alone, so a call with two arguments goes
                // to the two-parameter method. No match raises a script error.
                Method method = methods.get(arguments.length);
                if (method == null) {
                    throw Context.reportRuntimeError("Method not found");
                }
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = toJava(arguments[i], types[i]);
                }
                try {
                    Object result = method.invoke(object, values);
                    // A void method returns undefined to the script. Any other result is handed
                    // back as the Java object.
                    return method.getReturnType() == void.class ? Undefined.instance : result;
                } catch (InvocationTargetException | IllegalAccessException e) {
                    (e.getCause() != null ? e.getCause() : e).printStackTrace();
                    // The Java cause is printed, and the script sees only a generic error.
                    throw Context.reportRuntimeError("Java exception was raised during method invocation");
                }
            });
            this.methods = methods;
        }

        private static Object toJava(Object value, Class<?> type) {
            // A null or undefined argument gives null for String and other reference types, false
            // for boolean, and 0 for numbers.
            boolean missing = value == null || value instanceof Undefined;
            if (type == String.class) {
                return missing ? null : Context.toString(value);
            } else if (type == boolean.class || type == Boolean.class) {
                return !missing && Context.toBoolean(value);
            }
            // Numbers go through Java's narrowing casts. For example, 2.9 passed to an int gives
            // 2, NaN gives 0, and 1e12 becomes Integer.MAX_VALUE.
            double number = missing ? 0 : Context.toNumber(value);
            if (type == int.class || type == Integer.class) {
                return (int) number;
            } else if (type == long.class || type == Long.class) {
                return (long) number;
            } else if (type == float.class || type == Float.class) {
                return (float) number;
            } else if (type == double.class || type == Double.class) {
                return number;
            }
            // For any other parameter type the script value is passed as it is.
            return missing ? null : value;
        }
    }
}
