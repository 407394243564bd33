package com.talmezo.fluencyflex.gui.document;

import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import butterknife.BindView;
import com.google.common.base.Optional;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ADTDisplayDataType;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.HL7Physician;
import com.talmezo.fluencyflex.beans.Normal;
import com.talmezo.fluencyflex.beans.NormalContent;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.data_access.ADTDataManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.NormalsManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.fluencyflex.gui.common.DateUtil;
import com.talmezo.mobile.MMEditorAccess;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity that hosts the dictation editor in a WebView; normals are inserted by building
 * JavaScript calls and running them in the page.
 */
public class FESRDictationActivity extends HandleBackgroundingActivity implements MMEditorAccess {
    final static Logger logger = LoggerFactory.getLogger(FESRDictationActivity.class.getSimpleName());

    @BindView(R.id.fesr_web_view)
    WebView webView;

    /**
     * Set from the normal-content callback, which posts its UI work through runOnUiThread, so
     * volatile keeps the write visible to other threads.
     */
    private volatile boolean dirty;
    String localDocumentId;

    DocumentManager documentManager;
    NormalsManager normalsManager;

    /**
     * Inserts the normal's content into the document, or replaces the document with it.
     *
     * @param normal The Normal
     * @param replaceDocument whether the document is replaced by the normal
     */
    final void insertNormal(Normal normal, final boolean replaceDocument) {
        // On missing content the spinner is turned off again on the UI thread.
        showNormalSpinner(true);
        normalsManager.getContent(normal).a(bindUntilEvent(c.f.a.a_2.STOP)).b(h.n.d_2.a()).a(new h.i.b_2<Optional<NormalContent>>() {
            @Override
            public void call(final Optional<NormalContent> optionalNormalContent) {
                if (!optionalNormalContent.isPresent()) {
                    logger.error("Couldn't get content for " + normal);

                    // Tell the user
                    FESRDictationActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNormalSpinner(false);
                            showNormalNoContentAlert();
                        }
                    });

                    return;
                }
                // Marked dirty as soon as content arrives, before any tags are substituted.
                dirty = true;
                NormalContent normalContent = optionalNormalContent.get();
                logger.debug("Normal content: " + normalContent.getContent());
                // The whole normal is escaped for a JavaScript string here, before any tag
                // substitution, so every later check and replacement works on escaped text. For
                // example, a quote becomes \" and that is why the field check below looks for
                // styleCode=\"field\".
                String content = StringEscapeUtils.escapeEcmaScript(normalContent.getContent());
                // Check whether the normal has any field elements
                final boolean hasFields = content.contains("styleCode=\\\"field\\\"");
                logger.info("Normal " + normal.getName() + " " + (hasFields? "has" : "doesn't have") + " fields");

                //Replace Normal ADT_ tags with their HL7 components
                String tempContent = content;
                // Tags are plain text starting with ADT_, so content without that prefix skips the
                // document lookup entirely.
                if(content.contains("ADT_")){
                    Document document = documentManager.getDocument(localDocumentId);
                    List<ADTData> adtDataList = document.getAdtDataItems();
                    List<HL7Physician> hl7PhysicianList = document.getAdtPhysicians();
                    // The configured locale drives every date format below.
                    Locale locale = getResources().getConfiguration().locale;

                    if(adtDataList != null) {
                        for (ADTData adtData : adtDataList) {
                            logger.debug("Normal replacement: " + adtData);
                            //inject and format any built-in date replacements of ADT data:
                            String dateTag = "ADT_" + adtData.getDisplayName() + "_AGE";
                            if (tempContent.contains(dateTag)) {
                                Date date = DateUtil.dateFromHl7String(adtData.getValue());
                                if (date != null) {
                                    // For example, a birth date 42 years back gives "42-year-old".
                                    tempContent = tempContent.replaceAll(dateTag, DateUtil.getAge(date) + "-year-old");
                                } else {
                                    // A placeholder is used instead of the original tag so the
                                    // bare-tag replacement further down cannot match inside it. It
                                    // is turned back into the ADT_ tag at 177.
                                    tempContent = tempContent.replaceAll(dateTag, "%%MISSING_DATA%%_AGE");
                                }
                            }
                            // Format mapping by the code: _STANDARDDATE uses SHORT, _SHORTDATE
                            // uses LONG and _LONGDATE uses FULL. DateTime fields get date and
                            // time, others only the date.
                            dateTag = "ADT_" + adtData.getDisplayName() + "_STANDARDDATE";
                            if (tempContent.contains(dateTag)) {
                                Date date = DateUtil.dateFromHl7String(adtData.getValue());
                                String dateString = null;
                                if (date != null) {
                                    java.text.DateFormat dateFormat;
                                    if (adtData.getDisplayDataType() == ADTDisplayDataType.DateTime) {
                                        dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
                                    } else {
                                        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
                                    }
                                    dateString = dateFormat.format(date);
                                }
                                if (!TextUtils.isEmpty(dateString)) {
                                    // Each value is XML-escaped for the markup, then escaped for
                                    // the JavaScript string to match the already escaped content.
                                    tempContent = tempContent.replaceAll(dateTag, scriptReplacement(markupText(dateString)));
                                } else {
                                    tempContent = tempContent.replaceAll(dateTag, "%%MISSING_DATA%%_STANDARDDATE");
                                }
                            }
                            dateTag = "ADT_" + adtData.getDisplayName() + "_SHORTDATE";
                            if (tempContent.contains(dateTag)) {
                                Date date = DateUtil.dateFromHl7String(adtData.getValue());
                                String dateString = null;
                                if (date != null) {
                                    java.text.DateFormat dateFormat;
                                    if (adtData.getDisplayDataType() == ADTDisplayDataType.DateTime) {
                                        dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale);
                                    } else {
                                        dateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
                                    }
                                    dateString = dateFormat.format(date);
                                }
                                if (!TextUtils.isEmpty(dateString)) {
                                    tempContent = tempContent.replaceAll(dateTag, scriptReplacement(markupText(dateString)));
                                } else {
                                    tempContent = tempContent.replaceAll(dateTag, "%%MISSING_DATA%%_SHORTDATE");
                                }
                            }
                            dateTag = "ADT_" + adtData.getDisplayName() + "_LONGDATE";
                            if (tempContent.contains(dateTag)) {
                                Date date = DateUtil.dateFromHl7String(adtData.getValue());
                                String dateString = null;
                                if (date != null) {
                                    java.text.DateFormat dateFormat;
                                    if (adtData.getDisplayDataType() == ADTDisplayDataType.DateTime) {
                                        dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale);
                                    } else {
                                        dateFormat = DateFormat.getDateInstance(DateFormat.FULL, locale);
                                    }
                                    dateString = dateFormat.format(date);
                                }
                                if (!TextUtils.isEmpty(dateString)) {
                                    tempContent = tempContent.replaceAll(dateTag, scriptReplacement(markupText(dateString)));
                                } else {
                                    tempContent = tempContent.replaceAll(dateTag, "%%MISSING_DATA%%_LONGDATE");
                                }
                            }
                            // The bare tag comes last so the suffixed forms above have already
                            // been consumed.
                            String tag = "ADT_" + adtData.getDisplayName();
                            String replacement = adtData.getParsedValue();
                            // The gender field holds the gender code; map it to a word.
                            if( ADTDataManager.genderHl7.equals(adtData.getHl7Identifier())) {
                                if(adtData.getValue().equalsIgnoreCase("m")) {
                                    replacement = "male";
                                }
                                if( adtData.getValue().equalsIgnoreCase("f")) {
                                    replacement = "female";
                                }
                            }
                            // Falls back to the raw value when there is no parsed value.
                            if( TextUtils.isEmpty(replacement)) {
                                replacement = adtData.getValue();
                            }
                            if (!TextUtils.isEmpty(replacement)) {
                                tempContent = tempContent.replaceAll(tag, scriptReplacement(markupText(replacement)));
                            } else {
                                tempContent = tempContent.replaceAll(tag, "%%MISSING_DATA%%");
                            }
                            // Restores every placeholder left by this item to its ADT_ tag. This
                            // runs only after all of this item's tags are done, so the restored
                            // tags are not matched again for this item.
                            tempContent = tempContent.replaceAll("%%MISSING_DATA%%", "ADT_" + adtData.getDisplayName());
                        }
                    }
                    //Physician name and address
                    if(hl7PhysicianList != null) {
                        for (HL7Physician hl7Physician : hl7PhysicianList) {
                            logger.debug("Normal replacement: " + hl7Physician);
                            // _NAMEANDADDRESS must be handled before _NAME and the bare tag, since
                            // both are prefixes of it.
                            String tag = "ADT_" + hl7Physician.getDisplayName() + "_NAMEANDADDRESS";
                            if (tempContent.contains(tag)) {
                                String replacement = null;
                                Physician physician = hl7Physician.getPhysician();
                                if (physician != null) {
                                    // The parts are joined with <br/> and empty parts are skipped,
                                    // so there is never a leading or doubled break. Each part is
                                    // XML-escaped before joining, so the <br/> itself stays
                                    // markup.
                                    replacement = markupText(physician.getDisplayNameWithCredentials());
                                    if (!TextUtils.isEmpty(physician.getAddressLine1())) {
                                        if (TextUtils.isEmpty(replacement)) {
                                            replacement = markupText(physician.getAddressLine1());
                                        } else {
                                            replacement += "<br/>" + markupText(physician.getAddressLine1());
                                        }
                                    }
                                    if (!TextUtils.isEmpty(physician.getAddressLine2())) {
                                        if (TextUtils.isEmpty(replacement)) {
                                            replacement = markupText(physician.getAddressLine2());
                                        } else {
                                            replacement += "<br/>" + markupText(physician.getAddressLine2());
                                        }
                                    }
                                    if (!TextUtils.isEmpty(physician.getAddressLine3())) {
                                        if (TextUtils.isEmpty(replacement)) {
                                            replacement = markupText(physician.getAddressLine3());
                                        } else {
                                            replacement += "<br/>" + markupText(physician.getAddressLine3());
                                        }
                                    }
                                    if (!TextUtils.isEmpty(physician.getAddressLine4())) {
                                        if (TextUtils.isEmpty(replacement)) {
                                            replacement = markupText(physician.getAddressLine4());
                                        } else {
                                            replacement += "<br/>" + markupText(physician.getAddressLine4());
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(replacement)) {
                                    // The replacement is already XML-escaped per part, so it only
                                    // gets the script escaping here.
                                    tempContent = tempContent.replaceAll(tag, scriptReplacement(replacement));
                                } else {
                                    tempContent = tempContent.replaceAll(tag, "%%MISSING_DATA%%_NAMEANDADDRESS");
                                }
                            }
                            // _ADDRESS is the same as _NAMEANDADDRESS without the name line.
                            tag = "ADT_" + hl7Physician.getDisplayName() + "_ADDRESS";
                            if (tempContent.contains(tag)) {
                                String replacement = null;
                                Physician physician = hl7Physician.getPhysician();
                                if (physician != null) {
                                    if (!TextUtils.isEmpty(physician.getAddressLine1())) {
                                        replacement = markupText(physician.getAddressLine1());
                                    }
                                    if (!TextUtils.isEmpty(physician.getAddressLine2())) {
                                        if (TextUtils.isEmpty(replacement)) {
                                            replacement = markupText(physician.getAddressLine2());
                                        } else {
                                            replacement += "<br/>" + markupText(physician.getAddressLine2());
                                        }
                                    }
                                    if (!TextUtils.isEmpty(physician.getAddressLine3())) {
                                        if (TextUtils.isEmpty(replacement)) {
                                            replacement = markupText(physician.getAddressLine3());
                                        } else {
                                            replacement += "<br/>" + markupText(physician.getAddressLine3());
                                        }
                                    }
                                    if (!TextUtils.isEmpty(physician.getAddressLine4())) {
                                        if (TextUtils.isEmpty(replacement)) {
                                            replacement = markupText(physician.getAddressLine4());
                                        } else {
                                            replacement += "<br/>" + markupText(physician.getAddressLine4());
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(replacement)) {
                                    tempContent = tempContent.replaceAll(tag, scriptReplacement(replacement));
                                } else {
                                    tempContent = tempContent.replaceAll(tag, "%%MISSING_DATA%%_ADDRESS");
                                }
                            }
                            // Checked before the bare tag, which is a prefix of ADT_<name>_NAME.
                            tag = "ADT_" + hl7Physician.getDisplayName() + "_NAME";
                            if (tempContent.contains(tag)) {
                                String replacement = null;
                                Physician physician = hl7Physician.getPhysician();
                                if (physician != null) {
                                    replacement = markupText(physician.getDisplayNameWithCredentials());
                                }
                                if (!TextUtils.isEmpty(replacement)) {
                                    tempContent = tempContent.replaceAll(tag, scriptReplacement(replacement));
                                } else {
                                    tempContent = tempContent.replaceAll(tag, "%%MISSING_DATA%%_NAME");
                                }
                            }
                            tag = "ADT_" + hl7Physician.getDisplayName();
                            if (tempContent.contains(tag)) {
                                String replacement = null;
                                Physician physician = hl7Physician.getPhysician();
                                if (physician != null) {
                                    replacement = markupText(physician.getDisplayNameWithCredentials());
                                }
                                if (!TextUtils.isEmpty(replacement)) {
                                    tempContent = tempContent.replaceAll(tag, scriptReplacement(replacement));
                                } else {
                                    tempContent = tempContent.replaceAll(tag, "%%MISSING_DATA%%");
                                }
                            }
                            //catch any unknown HL7 data
                            tempContent = tempContent.replaceAll("%%MISSING_DATA%%", "ADT_" + hl7Physician.getDisplayName());
                        }
                    }
                    //as a cautionary measure, if anything has a replacement token in it then scratch it out
                    tempContent = tempContent.replaceAll("ADT_","Missing Data - ADT_");
                }
                // The content is already JavaScript-escaped and can be placed directly inside a
                // double-quoted literal.
                final String escapedContent = tempContent;

                // Now perform the actual DOM insertion--this requires interaction with the UI thread
                FESRDictationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String script;
                        // The name is escaped so quotes or backslashes in it cannot break the
                        // script literal.
                        String normalName = StringEscapeUtils.escapeEcmaScript(normal.getName());
                        if( replaceDocument) {
                            script = "replaceDocumentWithNormal(\"" + normalName + "\", \"" + escapedContent + "\", "
                                    + (hasFields ? "true" : "false") + ",false);";
                            // A normal with a <title> element is passed as a package
                            if ( escapedContent.contains("<title>") ||  escapedContent.contains("<title mm:status=")) {
                                script = "replaceDocumentWithNormal(\"" + normalName + "\", \"" + escapedContent + "\", "
                                        + (hasFields ? "true" : "false") + ",true);";
                            }
                            webView.evaluateJavascript(script, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    logger.info("replaceDocumentWithNormal() called");
                                }
                            });
                        } else {
                            script = "insertNormal(\"" + normalName + "\", \"" + escapedContent + "\", "
                                    + (hasFields ? "true" : "false") + ",false,false);";
                            // A normal with a <title> element is inserted as a package
                            if ( escapedContent.contains("<title>") ||  escapedContent.contains("<title mm:status=")) {
                                script = "insertNormal(\"" + normalName + "\", \"" + escapedContent + "\", "
                                        + (hasFields ? "true" : "false") + ",true,false);";
                            }
                            webView.evaluateJavascript(script, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    logger.info("insertNormal() called");
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Null passes through as null, which the TextUtils.isEmpty checks treat as empty.
     */
    private static String markupText(String value) {
        return value == null ? null : StringEscapeUtils.escapeXml10(value);
    }

    /**
     * Escapes for a JavaScript string, then quotes the result for String.replaceAll. That call
     * treats backslashes and $ in a replacement specially, and the escaped text is full of
     * backslashes. Without quoting, \" would collapse to " and break the script literal.
     */
    private static String scriptReplacement(String value) {
        return Matcher.quoteReplacement(StringEscapeUtils.escapeEcmaScript(value));
    }
}
