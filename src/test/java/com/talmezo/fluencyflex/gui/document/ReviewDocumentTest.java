package com.talmezo.fluencyflex.gui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.github.barteksc.pdfviewer.PDFView;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.gui.startup.SplashScreenActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * A job awaiting signature whose text comes with it opens in the sign screen showing that document (kept on
 * the device encrypted and read back through the native engine); its formatted (PDF) version is fetched, kept
 * encrypted and read back the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewDocumentTest {

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void jobWithItsTextShowsTheDocumentAndItsFormattedView() throws Exception {
        try (LocalApp local = new LocalApp()) {
            // The app starts at its splash, which sets up the speech SDK.
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            waitFor("the splash did not finish", () -> splash.findViewById(R.id.splash_login_button) != null || splash.isFinishing());
            NavActivity nav = Robolectric.buildActivity(NavActivity.class, LocalApp.signIn()).setup().get();
            nav.onNavigationDrawerItemSelected(R.string.value_pending_signature);
            Intent[] open = {null};
            waitFor("the job is not listed", () -> {
                ViewGroup list = nav.findViewById(R.id.documents_list_view);
                for (int row = 0; list != null && row < list.getChildCount() && open[0] == null; row++) {
                    if (LocalApp.texts(list.getChildAt(row)).contains("Doe, Jane")) {
                        list.getChildAt(row).performClick();
                        open[0] = shadowOf(nav).getNextStartedActivity();
                    }
                }
                return open[0] != null;
            });
            assertNotNull(open[0]);
            SignDocumentActivity sign = Robolectric.buildActivity(SignDocumentActivity.class, open[0]).setup().get();
            waitFor("the document's text is not shown", () -> {
                ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) sign.findViewById(R.id.cda_text)).getLastLoadDataWithBaseURL();
                return page != null && page.data.contains("Observed overnight; discharged home.");
            });

            // The formatted document is fetched and kept on the device encrypted; read back, it is the PDF.
            Document document = DependencyInjectionDelegate.getDataAccessComponent().documentManager()
                    .getDocument(open[0].getStringExtra(SignDocumentActivity.DOCUMENT_ID));
            File pdf = new File(DependencyInjectionDelegate.getDocumentDataComponent().localPDFStorage().getPDFPathForDocument(document));
            waitFor("the formatted document was not stored", () -> pdf.length() > 0);
            assertFalse(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
            byte[] formatted = DependencyInjectionDelegate.getDocumentDataComponent().pdfFileHelper().getPDFFileContent(document);
            assertTrue(new String(formatted, StandardCharsets.ISO_8859_1).startsWith("%PDF"));

            // The formatted view shows the document's one page in place of the text.
            PDFView view = sign.findViewById(R.id.pdfView);
            waitFor("the formatted document is not shown", () -> view.getVisibility() == View.VISIBLE
                    && sign.findViewById(R.id.cda_text).getVisibility() == View.GONE);
            Bitmap shown = Bitmap.createBitmap(320, 1000, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(shown));
            String drawn = shadowOf(shown).getDescription();
            assertEquals(drawn, 1, drawn.split("erased with 0xffffffff").length - 1);
        }
    }
}
