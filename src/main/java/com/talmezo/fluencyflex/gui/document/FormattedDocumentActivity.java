/*
 * Displays PDF bytes passed in the launching intent in a PDFView, scrolling vertically from the
 * first page. onCreate injects dependencies, sets the layout, finds the view, reads the intent
 * extras and loads the bytes. Back presses and every options menu item simply finish the activity.
 */
package com.talmezo.fluencyflex.gui.document;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Authenticated;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Authenticated
public class FormattedDocumentActivity extends HandleBackgroundingActivity {

    private static final Logger logger = LoggerFactory.getLogger(FormattedDocumentActivity.class.getSimpleName());
    PDFView pdfView;
    PreferenceManager preferenceManager;

    public static int FORMAT_DOCUMENT_REQUEST = 3000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before the layout is set, so the injected fields are filled before
        // anything else in onCreate.
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        setContentView(R.layout.activity_formatted_document);
        Intent intent = getIntent();
        pdfView = findViewById(R.id.pdfView_fesr);
        Document document = (Document)intent.getSerializableExtra("document");
        // The intent must carry a "pdfData" byte array: getByteArrayExtra returns null when the
        // extra is absent, and loadPdfText reads its length.
        byte[] pdfData = intent.getByteArrayExtra("pdfData");
        loadPdfText(pdfData);
    }

    /**
     * Every menu item, including the Up arrow, just closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.finish();
        return true;
    }

    private void loadPdfText(byte[] pdfText) {
        // log only the size; the document content is sensitive
        logger.debug("pdfText length:" + pdfText.length);

        // The load runs only if the layout supplied the PDF view.
        if(pdfView!=null) {
            // Page 0 is the first page; swipeHorizontal(false) scrolls vertically, the null
            // password loads unprotected files, and the null scroll handle shows no handle.
            pdfView.fromBytes(pdfText)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        logger.debug("pdf load complete");
                        // Resets the zoom to normal scale once the pages are loaded.
                        pdfView.zoomTo(1.0f);

                    }

                })
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        // Errors are only logged: the view stays empty and the activity stays
                        // open.
                        logger.error("error in loading pdf",t);
                    }
                })

                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .load();
        }
    }
    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of using the default back handling.
        this.finish();
    }
}
