/*
 * Opens another activity for a result, passes that result straight back to whoever started this
 * one, then closes. With a "uri" extra it starts a pick action on that URI, using the request code
 * from the caller's "requestCode" extra. Without one it opens the file named by the "path" extra
 * for viewing as an image, with request code 100.
 */
package com.talmezo.fluencyflex.gui.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaOpenerActivity extends HandleBackgroundingActivity {

    private static final Logger logger = LoggerFactory.getLogger(MediaOpenerActivity.class.getSimpleName());

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        logger.debug("result code is:" + resultCode);
        logger.debug("request code is:" + requestCode);

        // Data is forwarded only when the result carries some; otherwise the caller gets the
        // result code alone.
        if (data != null)
        {
            this.setResult(resultCode, data);
        }
        else
        {
            this.setResult(resultCode);
        }

        // Finishing here makes this activity a pass-through that leaves the screen as soon as the
        // result has been handed on.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When recreated, the started activity is still pending and its result arrives here.
        if (savedInstanceState != null)
        {
            return;
        }

        String uri = getIntent().getStringExtra("uri");

        if (uri != null)
        {
            Uri parsedUri = Uri.parse(uri);
            int requestCode = getIntent().getIntExtra("requestCode", -1);
            startActivityForResult(new Intent(Intent.ACTION_PICK, parsedUri), requestCode);
        }
        else
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            String path = getIntent().getStringExtra("path");

            // The path becomes a URI just by prefixing the file scheme, so it is expected to be an
            // absolute path.
            intent.setDataAndType(Uri.parse("file://" + path), "image/*");

            startActivityForResult(intent, 100);
        }
    }
}
