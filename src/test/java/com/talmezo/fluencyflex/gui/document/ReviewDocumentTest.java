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
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.FftDocuments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A job awaiting signature whose text comes with it opens in the sign screen showing that document (kept on
 * the device encrypted and read back through the native engine); its audio, for a user who may play it while
 * signing, is downloaded through file transfer, kept encrypted and loaded into the player; its formatted (PDF)
 * version is fetched, kept encrypted and read back the same way.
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

    /** A mono 16-bit 11025 Hz WAV of that many samples of silence. */
    private static byte[] wav(int samples) {
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(11025).putInt(22050).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
        return wav.array();
    }

    @Test
    public void jobWithItsTextShowsTheDocumentAndItsFormattedView() throws Exception {
        try (LocalApp local = new LocalApp()) {
            // The app starts at its splash, which sets up the speech SDK.
            SignDocumentTest.startAtSplash();
            // The job has two seconds of dictated audio (a WAV), which this user may play while signing.
            local.servers.state.user(LocalApp.ACCOUNT).settings.put("PlayAudioDuringESign", "true");
            FftDocuments.JobRecord job = FftDocuments.of(local.servers).jobs.get("1001");
            byte[] wav = wav(2 * 11025);
            job.audioToken = FftDocuments.of(local.servers).transfer.keep(wav);
            job.audioSize = 2000;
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
            FesrScreen.awaitPageText(sign.findViewById(R.id.cda_text), "the document's text is not shown",
                    text -> text.contains("Observed overnight; discharged home."));

            // The audio is downloaded through file transfer, kept on the device encrypted (an ES file) and loaded into the player.
            Document document = DependencyInjectionDelegate.getDataAccessComponent().documentManager()
                    .getDocument(open[0].getStringExtra(SignDocumentActivity.DOCUMENT_ID));
            File audio = new File(DependencyInjectionDelegate.getDocumentDataComponent().localAudioStorage().getAudioPathForDocument(document));
            waitFor("the audio was not downloaded", () -> audio.length() == (wav.length / 8 + 1) * 8); // 3DES-CBC, padded
            TextView length = sign.findViewById(R.id.audio_length_text_view);
            waitFor("the audio is not in the player", () -> length.getText().toString().endsWith("00:02"));

            // The formatted document is fetched and kept on the device encrypted; read back, it is the PDF.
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
