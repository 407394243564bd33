/*
 * Dialog fragment that shows a stored historical document as HTML in a WebView. The document
 * arrives as a serialized argument. Its CDA text is transformed with the cda2html XSLT resource
 * and inserted into an asset HTML template. The WebView is made visible once loading reaches full
 * progress.
 */
package com.talmezo.fluencyflex.gui.document;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.HistoricalDocument;
import com.talmezo.fluencyflex.gui.BaseDialogFragment;
import com.talmezo.fluencyflex.gui.common.XSLTUtil;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoricalDocumentFragment extends BaseDialogFragment {

    /**
     * Argument key under which callers pass the serialized HistoricalDocument.
     */
    public static final String HISTORICAL_DOCUMENT = "historicalDocument";
    private static final Logger logger = LoggerFactory.getLogger( SignDocumentActivity.class.getSimpleName() );
    private HistoricalDocument mHistoricalDocument;
    private WebView mWebView;

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_historical_document,null);
        mWebView = (WebView)dialogView.findViewById( R.id.cda_text);
        Bundle args = getArguments();
        // Without this argument, the dialog opens with an empty web view.
        if (args != null) {
            // Display Historical Document in view
            if (args.containsKey(HISTORICAL_DOCUMENT)) {
                mHistoricalDocument = (HistoricalDocument) args.getSerializable(HISTORICAL_DOCUMENT);
                loadCdaTextInWebView(mHistoricalDocument.getDocumentCdaText());
            }
        }
        return new AlertDialog.Builder( getActivity() )
                .setView(dialogView)
                .setTitle( R.string.title_activity_historical_document )
                .setPositiveButton( android.R.string.ok, null )
                .create();
    }
    /**
     * Transforms the CDA text into HTML, wraps it in the index_viewonly.html asset and loads the
     * result. If the transform returns null, nothing is loaded.
     */
    private void loadCdaTextInWebView(String cdaText) {
        String html = XSLTUtil.applyXSLT(cdaText, getResources().openRawResource(R.raw.cda2html));
        logger.debug("html text to show in webview : " + html);
        if (html == null) {
            return;
        }
        byte[] bytes = null;
        try {
            logger.debug("loading cda text");
            InputStream my_html_string = getActivity().getAssets().open("index_viewonly.html");
            // The whole asset is read into a buffer sized from available(). On IOException, bytes
            // stays null and the view is not loaded.
            bytes = new byte[my_html_string.available()];
            my_html_string.read(bytes);
            my_html_string.close();
        } catch (IOException e) {
            logger.debug("error loading cda text");
            logger.info(e.toString());
        }

        if (bytes != null) {
            // The template's ||PLACEHOLDER|| marker is replaced by the transformed HTML, and the
            // bytes are decoded with the platform default charset.
            final String text = new String(bytes).replace("||PLACEHOLDER||", html);
            // The asset base URL lets relative links in the template resolve to files under the
            // app's assets.
            mWebView.loadDataWithBaseURL("file:///android_asset/",text,"text/html",null,null);
            mWebView.setWebChromeClient( new WebChromeClient() {
                @Override
                public void onProgressChanged( WebView view, int newProgress )
                {
                    super.onProgressChanged( view, newProgress );
                    // Visibility is switched on only when progress reports 100 or more, so a
                    // partly loaded page is not shown.
                    if( newProgress >= 100 ) {
                        logger.debug("enabling webview");
                        mWebView.setVisibility(View.VISIBLE);
                    }
                }
            } );
        }
    }
}
