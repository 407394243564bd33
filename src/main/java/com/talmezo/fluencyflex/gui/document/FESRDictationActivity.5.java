package com.talmezo.fluencyflex.gui.document;

import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import butterknife.BindView;
import com.google.common.base.Optional;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.mobile.MMEditorAccess;
import java.util.Map;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity that hosts the FESR editor page in a WebView and turns recognized voice commands into
 * calls to JavaScript functions defined by that page. Each evaluateJavascript call returns at once
 * and its callback runs later, so nothing after a call in the same method can rely on the script
 * having finished.
 */
public class FESRDictationActivity extends HandleBackgroundingActivity implements
        MMEditorAccess {
    /**
     * The logger is named after the simple class name, not the fully qualified one.
     */
    static final Logger logger = LoggerFactory
            .getLogger(FESRDictationActivity.class.getSimpleName());
    @BindView(com.talmezo.fluencyflex.R.id.fesr_web_view)
    WebView webView;
    /**
     * Identifies the document whose patient data the patient-name commands read.
     */
    String localDocumentId;
    DocumentManager documentManager;
    /**
     * This phrase is what the select-next and select-previous commands search for in the editor.
     */
    private String lastSelectedPhrase;
    /**
     * When true, the patient-name commands insert nothing and show no toast.
     */
    private Boolean isUnknownTypeinPatientInfo;
    /**
     * Carries out one recognized voice command against the editor page and shows a short
     * confirmation toast. parameters may be null. When present, its commandId entry selects the
     * command and its numTokens entry gives the count for the N-token selections.
     */
    private void interactiveCommand(String originalSpokenCommand,
                                        String newCommand, Map<String, String> parameters) {

// Process parameters for numTokens used:
            String commandId="";
            // numTokens stays 0 and commandId stays empty when parameters is null. Every command
            // that uses a count then receives 0.
            int numTokens=0;
            if (parameters != null) {
                commandId = parameters.get("commandId");
                // The count arrives as text in the parameter map. Surrounding whitespace is
                // removed before parsing, so " 3 " becomes 3.
                String token = parameters.get("numTokens").trim();
                if (!TextUtils.isEmpty(token)) {
                    try {
                        // Integer.parseInt accepts an optional sign and decimal digits only. "-2"
                        // becomes -2, while "3.0" or "three" is logged and numTokens stays 0.
                        numTokens = Integer.parseInt(token);
                    } catch (NumberFormatException e) {
                        logger.error("Couldn't convert to numTokens");
                    }
                }
            }
            // Commands are looked up by the recognizer's commandId, not by the spoken words. The
            // spoken words are used only for logging and the toast.
            Optional<FESRCommand> command = FESRCommand.getCommand(commandId);
            String commandToast = null;
            // An unknown commandId leaves commandToast null. The user then sees no toast, and only
            // the error log records the spoken text and the parameters.
            if (!command.isPresent()) {
                logger.error("User said unimplemented command \""
                        + originalSpokenCommand + "\", Parameters: " + parameters);
            } else {
                // By default the toast echoes the spoken command. Cases that show their own UI, or
                // that do nothing, set it back to null, and one case replaces it with fixed text.
                commandToast = originalSpokenCommand;
                switch (command.get()) {
                // All insertion/paragraph commands
                    case NEW_LINE:
                        webView.evaluateJavascript("addNewLine();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            // The result reaches Java as the JSON encoding of whatever
                            // addNewLine() returned. Only a result equal to "error", ignoring
                            // case, is treated as failure. Any other value is treated as success,
                            // which marks the context as changed and inserts a space.
                            if(s.equalsIgnoreCase("error"))
                                logger.error("unable to add a new line");
                            else{
                                contextChanged(true);
                                // The space is inserted only after addNewLine() has reported
                                // success, because this call runs inside that call's callback. If
                                // it were moved outside the callback, it could run before the new
                                // line exists.
                                webView.evaluateJavascript("$editor.insertText(' ');", null);
                                logger.info("new line added to the document ");
                            }

                        }
                    });
                        break;
                    case TOGGLE_PARAGRAPH:
                        logger.info("Will invoke addNewParagraph()");
                        webView.evaluateJavascript("addNewParagraph();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                                // Unlike the new-line case, the paragraph result is not checked.
                                // contextChanged and the space insertion always follow.
                                contextChanged(true);
                                webView.evaluateJavascript("$editor.insertText(' ');", null);
                            logger.info("addNewParagraph called");
                        }
                    });
                    break;

                case TOGGLE_CASE:
                    logger.info("Will invoke toggleCase()");
                    // Toggling case only logs on completion; unlike most editing commands, it does
                    // not call contextChanged.
                    webView.evaluateJavascript("toggleCase();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            logger.info("toggleCase called");
                        }
                    });
                    break;

                case TOGGLE_SECTION:
                    logger.info("Will invoke addSectionAfter()");
                    // The new section is given a single space as its argument. contextChanged runs
                    // once the script returns, whatever its result.
                    webView.evaluateJavascript("addSectionAfter(\" \");", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("addSectionAfter('') called");
                        }
                    });
                    break;


                case CURSOR_END_NEXT_SECTION:
                    logger.info("Will invoke moveCursorToBodyOfNextSection()");
                    // For section moves, CURSOR_END_* passes true and CURSOR_BEGIN_* passes false.
                    // The sentence, paragraph and list moves below pass true for BEGIN and false
                    // for END. Check which mapping the script function expects before changing
                    // either group.
                    webView.evaluateJavascript("moveCursorToBodyOfNextSection(true);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToBodyOfNextSection(false) called");
                        }
                    });
                    break;
                case CURSOR_BEGIN_NEXT_SECTION:
                    logger.info("Will invoke moveCursorToBodyOfNextSection()");
                    webView.evaluateJavascript("moveCursorToBodyOfNextSection(false);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToBodyOfNextSection(true) called");
                        }
                    });
                    break;
                case CURSOR_END_PREVIOUS_SECTION:
                    logger.info("Will invoke moveCursorToBodyOfPrevSection()");
                    webView.evaluateJavascript("moveCursorToBodyOfPrevSection(true);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToBodyOfPrevSection(false) called");
                        }
                    });
                    break;
                case CURSOR_BEGIN_PREVIOUS_SECTION:
                    logger.info("Will invoke moveCursorToBodyOfPrevSection()");
                    webView.evaluateJavascript("moveCursorToBodyOfPrevSection(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToBodyOfPrevSection(true) called");
                        }
                    });
                    break;

                case CURSOR_END_SECTION:
                    logger.info("Will invoke moveCursorToBodyOfCurrentSection()");
                    webView.evaluateJavascript("moveCursorToBodyOfCurrentSection(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToBodyOfCurrentSection(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_SECTION:
                    logger.info("Will invoke moveCursorToBodyOfCurrentSection()");
                    webView.evaluateJavascript("moveCursorToBodyOfCurrentSection(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToBodyOfCurrentSection(true) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_SENTENCE:
                    logger.info("Will invoke moveCursorToCurrentSentence()");
                    webView.evaluateJavascript("moveCursorToCurrentSentence(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToCurrentSentence(true) called");
                        }
                    });
                    break;

                case CURSOR_END_SENTENCE:
                    logger.info("Will invoke moveCursorToCurrentSentence()");
                    webView.evaluateJavascript("moveCursorToCurrentSentence(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToCurrentSentence(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_NEXT_SENTENCE:
                    logger.info("Will invoke moveCursorToNextSentence()");
                    webView.evaluateJavascript("moveCursorToNextSentence(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToNextSentence(true) called");
                        }
                    });
                    break;

                case CURSOR_END_NEXT_SENTENCE:
                    logger.info("Will invoke moveCursorToNextSentence()");
                    webView.evaluateJavascript("moveCursorToNextSentence(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToNextSentence(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_PREVIOUS_SENTENCE:
                    logger.info("Will invoke moveCursorToPreviousSentence()");
                    webView.evaluateJavascript("moveCursorToPreviousSentence(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToPreviousSentence(true) called");
                        }
                    });
                    break;

                case CURSOR_END_PREVIOUS_SENTENCE:
                    logger.info("Will invoke moveCursorToPreviousSentence()");
                    webView.evaluateJavascript("moveCursorToPreviousSentence(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToPreviousSentence(false) called");
                        }
                    });
                    break;
                case CURSOR_BEGIN_PARAGRAPH:
                    logger.info("Will invoke moveCursorToCurrentParagraph()");
                    webView.evaluateJavascript("moveCursorToCurrentParagraph(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToCurrentParagraph(true) called");
                        }
                    });
                    break;

                case CURSOR_END_PARAGRAPH:
                    logger.info("Will invoke moveCursorToCurrentParagraph()");
                    webView.evaluateJavascript("moveCursorToCurrentParagraph(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToCurrentParagraph(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_NEXT_PARAGRAPH:
                    logger.info("Will invoke moveCursorToNextParagraph()");
                    webView.evaluateJavascript("moveCursorToNextParagraph(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToNextParagraph(true) called");
                        }
                    });
                    break;

                case CURSOR_END_NEXT_PARAGRAPH:
                    logger.info("Will invoke moveCursorToNextParagraph()");
                    webView.evaluateJavascript("moveCursorToNextParagraph(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToNextParagraph(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_PREVIOUS_PARAGRAPH:
                    logger.info("Will invoke moveCursorToPreviousParagraph()");
                    webView.evaluateJavascript("moveCursorToPreviousParagraph(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToPreviousParagraph(true) called");
                        }
                    });
                    break;

                case CURSOR_END_PREVIOUS_PARAGRAPH:
                    logger.info("Will invoke moveCursorToPreviousParagraph()");
                    webView.evaluateJavascript("moveCursorToPreviousParagraph(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToPreviousParagraph(false) called");
                        }
                    });
                    break;


                case CURSOR_END_DOCUMENT:
                    logger.info("Will invoke moveCursorToEndOfDocument()");
                    webView.evaluateJavascript("moveCursorToEndOfDocument()",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToPreviousParagraph() called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_LIST:
                    logger.info("Will invoke moveCursorToCurrentList()");
                    webView.evaluateJavascript("moveCursorToCurrentList(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToCurrentList(true) called");
                        }
                    });
                    break;
                case CURSOR_END_LIST:
                    logger.info("Will invoke moveCursorToCurrentList()");
                    webView.evaluateJavascript("moveCursorToCurrentList(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToCurrentList(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_NEXT_LIST:
                    logger.info("Will invoke moveCursorToNextList()");
                    webView.evaluateJavascript("moveCursorToNextList(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToNextList(true) called");
                        }
                    });
                    break;
                case CURSOR_END_NEXT_LIST:
                    logger.info("Will invoke moveCursorToNextList()");
                    webView.evaluateJavascript("moveCursorToNextList(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToNextList(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_PREVIOUS_LIST:
                    logger.info("Will invoke moveCursorToPreviousList()");
                    webView.evaluateJavascript("moveCursorToPreviousList(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToPreviousList(true) called");
                        }
                    });
                    break;
                case CURSOR_END_PREVIOUS_LIST:
                    logger.info("Will invoke moveCursorToPreviousList()");
                    webView.evaluateJavascript("moveCursorToPreviousList(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToPreviousList(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_LIST_ITEM:
                    logger.info("Will invoke moveCursorToCurrentListItem()");
                    webView.evaluateJavascript("moveCursorToCurrentListItem(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToCurrentListItem(true) called");
                        }
                    });
                    break;
                case CURSOR_END_LIST_ITEM:
                    logger.info("Will invoke moveCursorToCurrentListItem()");
                    webView.evaluateJavascript("moveCursorToCurrentListItem(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToCurrentListItem(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_NEXT_LIST_ITEM:
                    logger.info("Will invoke moveCursorToNextListItem()");
                    webView.evaluateJavascript("moveCursorToNextListItem(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToNextListItem(true) called");
                        }
                    });
                    break;
                case CURSOR_END_NEXT_LIST_ITEM:
                    logger.info("Will invoke moveCursorToNextListItem()");
                    webView.evaluateJavascript("moveCursorToNextListItem(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToNextListItem(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_PREVIOUS_LIST_ITEM:
                    logger.info("Will invoke moveCursorToPreviousListItem()");
                    webView.evaluateJavascript("moveCursorToPreviousListItem(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToPreviousListItem(true) called");
                        }
                    });
                    break;
                case CURSOR_END_PREVIOUS_LIST_ITEM:
                    logger.info("Will invoke moveCursorToPreviousListItem()");
                    webView.evaluateJavascript("moveCursorToPreviousListItem(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToPreviousListItem(false) called");
                        }
                    });
                    break;


                /***************************************************************
                 * Fields
                 **************************************************************/
                case SHOW_NORMALS:
                    logger.info("Will show the normals list dialog");
                    // The normals dialog is the feedback for this command, so the toast is cleared
                    // to keep it from showing on top of the dialog.
                    showNormalListDialog();
                    commandToast = null;
                    break;

                case NEXT_FIELD:
                    logger.info("Will invoke moveCursorToNextField()");
                    // NEXT_FIELD first asks the page whether the document has any fields, and
                    // moves only when it does.
                    webView.evaluateJavascript("documentHasFields()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            // A JavaScript true is encoded as the bare word true, without quotes,
                            // so this comparison matches it. Any other result (false, null or an
                            // error) leaves the cursor where it is and does not call
                            // contextChanged.
                            if(s.equalsIgnoreCase("true")){
                                // The move is started from inside the documentHasFields()
                                // callback, so the check always finishes before the move begins.
                                // Two independent evaluateJavascript calls would give no such
                                // ordering.
                                webView.evaluateJavascript("moveCursorToNextField();", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        contextChanged(true);
                                        logger.info("moveCursorToNextField() called");
                                    }
                                });
                            }
                        }
                    });

                    break;
                case PREV_FIELD:
                    logger.info("Will invoke moveCursorToPreviousField()");
                    // PREV_FIELD uses the same two-step check as NEXT_FIELD before moving.
                    webView.evaluateJavascript("documentHasFields()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            if(s.equalsIgnoreCase("true")){
                                webView.evaluateJavascript("moveCursorToPreviousField();", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        contextChanged(true);
                                        logger.info("moveCursorToPreviousField() called");
                                    }
                                });
                            }
                        }
                    });
                    break;

                /***************************************************************
                 * Selection Alterations
                 **************************************************************/
                case CUT_SELECTION:
                    logger.info("Will invoke cutText()");
                    // Cut marks the context as changed before it looks at the result, so this
                    // happens even when nothing was cut.
                    webView.evaluateJavascript("cutText();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            logger.info("cutText() call got data: " + s);
                                contextChanged(true);
                                // Strings come back from evaluateJavascript JSON-encoded, with
                                // quotes at both ends, so the quotes are removed before the text
                                // goes to the clipboard. When nothing was cut, the stripped text
                                // is empty and the clipboard is left unchanged.
                                String cutText = stripQuotesFromEnds(s);
                                if(!TextUtils.isEmpty(cutText)) {
                                    addTextToClipboard(cutText);
                            }
                        }

                    });
                    break;
                case COPY_SELECTION:
                    logger.info("Will invoke copyText()");
                    webView.evaluateJavascript("copyText();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            logger.info("copyText() call got data: " + s);
                            // Copy uses the same quote stripping as cut. Unlike cut, it never
                            // calls contextChanged, because copying does not alter the document.
                            String copyText = stripQuotesFromEnds(s);
                            if(!TextUtils.isEmpty(copyText)) {
                                addTextToClipboard(copyText);
                            }
                        }

                    });
                    break;
                case PASTE_SELECTION:
                    // The clipboard is read once, on this thread, before the script is built. If
                    // it is empty, no script runs, but commandToast keeps the spoken command, so
                    // the toast still appears.
                    String clipboardText = getTextFromClipboard();
                    if (!TextUtils.isEmpty(clipboardText)) {
                        logger.info("Will invoke pasteText() with: "
                                + clipboardText);
                        // Clipboard text is passed as an escaped JavaScript string literal
                        webView.evaluateJavascript("pasteHtmlText(" + JSONObject.quote(clipboardText) + ");", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                contextChanged(true);
                                logger.info("pasteText() called");
                            }
                        });
                    } else {
                        logger.info("Will not act on paste command"
                                + " because nothing in the clipboard");
                    }
                    break;
                case UNDO:
                    logger.info("Will invoke undo()");
                    // Undo and redo mark the context as changed because either one can alter the
                    // text under the cursor.
                    webView.evaluateJavascript("undo();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("undo() called");
                        }
                    });
                    break;
                case REDO:
                    logger.info("Will invoke redo()");
                    webView.evaluateJavascript("redo();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("redo() called");
                        }
                    });
                    break;

                case SELECT_CURRENT_SENTENCE:
                    logger.info("Will invoke selectCurrentSentence()");
                    webView.evaluateJavascript("selectCurrentSentence();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectCurrentSentence() called");
                        }
                    });
                    break;
                case SELECT_NEXT_SENTENCE:
                    logger.info("Will invoke selectNextSentence()");
                    webView.evaluateJavascript("selectNextSentence();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectNextSentence() called");
                        }
                    });
                    break;
                case SELECT_PREVIOUS_SENTENCE:
                    logger.info("Will invoke selectPrevSentence()");
                    webView.evaluateJavascript("selectPrevSentence();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectPrevSentence() called");
                        }
                    });
                    break;
                // SELECT_CURRENT_TOKEN falls through to SELECT_CURRENT_WORD, so both select the
                // word at the cursor.
                case SELECT_CURRENT_TOKEN:
                case SELECT_CURRENT_WORD:
                    logger.info("Will invoke selectCurrentWord()");
                    webView.evaluateJavascript("selectCurrentWord();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectCurrentWord() called");
                        }
                    });
                    break;
                case SELECT_NEXT:
                    // The last selected phrase is passed as a quoted string literal, with false as
                    // the second argument. For a phrase abc the script is
                    // selectWord("abc",false);. SELECT_PREV builds the same call with true.
                    // Neither call has a callback, so no contextChanged follows.
                    webView.evaluateJavascript("selectWord(" + JSONObject.quote(lastSelectedPhrase) + "," + false + ");",null);
                    break;
                case SELECT_NEXT_N_TOKENS:
                    logger.info("Will invoke selectNextWords()");
                    // numTokens is written into the script as an integer literal. For example, 3
                    // gives selectNextWords(3);. If the count was missing or could not be parsed,
                    // the script is selectNextWords(0);.
                    webView.evaluateJavascript("selectNextWords(" + numTokens + ");", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectNextWords() called");
                        }
                    });
                    break;
                case SELECT_PREV:
                    webView.evaluateJavascript("selectWord(" + JSONObject.quote(lastSelectedPhrase) + "," + true + ");",null);
                    break;
                case SELECT_PREVIOUS_N_TOKENS:
                    logger.info("Will invoke selectPrevWords()");
                    // Same as the select-next case: the parsed count goes in as a literal, such as
                    // selectPrevWords(3);, and 0 is sent when no valid count arrived.
                    webView.evaluateJavascript("selectPrevWords(" + numTokens + ");", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectPrevWords() called");
                        }
                    });
                    break;
                case SELECT_CURRENT_LIST_ITEM:
                    logger.info("Will invoke selectCurrentListItem()");
                    webView.evaluateJavascript("selectCurrentListItem();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectCurrentListItem() called");
                        }
                    });
                    break;
                case SELECT_NEXT_LIST_ITEM:
                    logger.info("Will invoke selectNextListItem()");
                    webView.evaluateJavascript("selectNextListItem();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectNextListItem() called");
                        }
                    });
                    break;
                case SELECT_PREVIOUS_LIST_ITEM:
                    logger.info("Will invoke selectPrevListItem()");
                    webView.evaluateJavascript("selectPrevListItem();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectPrevListItem() called");
                        }
                    });
                    break;
                case SELECT_CURRENT_LIST:
                    logger.info("Will invoke selectCurrentList()");
                    webView.evaluateJavascript("selectCurrentList();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectCurrentList() called");
                        }
                    });
                    break;
                case SELECT_NEXT_LIST:
                    logger.info("Will invoke selectNextList()");
                    webView.evaluateJavascript("selectNextList();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectNextList() called");
                        }
                    });
                    break;
                case SELECT_PREVIOUS_LIST:
                    logger.info("Will invoke selectPrevList()");
                    webView.evaluateJavascript("selectPrevList();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectPrevList() called");
                        }
                    });
                    break;
                case SELECT_CURRENT_PARAGRAPH:
                    logger.info("Will invoke selectCurrentParagraph()");
                    webView.evaluateJavascript("selectCurrentParagraph();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectCurrentParagraph() called");
                        }
                    });
                    break;
                case SELECT_NEXT_PARAGRAPH:
                    logger.info("Will invoke selectNextParagraph()");
                    webView.evaluateJavascript("selectNextParagraph();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectNextParagraph() called");
                        }
                    });
                    // This replaces the spoken wording with fixed toast text, so the toast reads
                    // Command "select next paragraph" however the user phrased it.
                    commandToast = "select next paragraph";
                    break;
                case SELECT_PREVIOUS_PARAGRAPH:
                    logger.info("Will invoke selectPrevParagraph()");
                    webView.evaluateJavascript("selectPrevParagraph();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectPrevParagraph() called");
                        }
                    });
                    break;

                /***************************************************************
                 * List Handling
                 **************************************************************/
                case TOGGLE_LIST:
                    logger.info("Will invoke createListAtCursor()");
                    // false asks for an unordered list; TOGGLE_ORDERED_LIST passes true.
                    webView.evaluateJavascript("createListAtCursor(false);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("createListAtCursor(false) called");
                        }
                    });
                    break;
                case TOGGLE_ORDERED_LIST:
                    logger.info("Will invoke createListAtCursor()");
                    webView.evaluateJavascript("createListAtCursor(true);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("createListAtCursor(true) called");
                        }
                    });
                    break;
                case TOGGLE_LIST_BEGIN_SECTION:
                    logger.info("Will invoke createListAtSectionStart()");
                    // This is the section-start variant of list creation, using the same
                    // false-unordered and true-ordered argument.
                    webView.evaluateJavascript("createListAtSectionStart(false);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("createListAtSectionStart(false) called");
                        }
                    });
                    break;
                case TOGGLE_ORDERED_LIST_BEGIN_SECTION:
                    logger.info("Will invoke createListAtSectionStart()");
                    webView.evaluateJavascript("createListAtSectionStart(true);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("createListAtSectionStart(true) called");
                        }
                    });
                    break;
                case TOGGLE_LIST_END_SECTION:
                    logger.info("Will invoke createListAtSectionEnd()");
                    // This is the section-end variant of list creation, using the same
                    // false-unordered and true-ordered argument.
                    webView.evaluateJavascript("createListAtSectionEnd(false);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("createListAtSectionEnd(false) called");
                        }
                    });
                    break;
                case TOGGLE_ORDERED_LIST_END_SECTION:
                    logger.info("Will invoke createListAtSectionEnd()");
                    webView.evaluateJavascript("createListAtSectionEnd(true);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("createListAtSectionEnd(true) called");
                        }
                    });
                    break;
                case NEXT_LIST_ITEM:
                    logger.info("Will invoke newListItem()");
                    webView.evaluateJavascript("newListItem();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("newListItem() called");
                        }
                    });
                    break;
                case TERMINATE_LIST:
                    logger.info("Will invoke exitList()");
                    webView.evaluateJavascript("exitList();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("exitList() called");
                        }
                    });
                    break;

                /***************************************************************
                 * Deletions
                 **************************************************************/
                case DELETE_SELECTION:
                    logger.info("Will invoke deleteSelectedText()");
                    // All deletions mark the context as changed once their script returns,
                    // whatever the result.
                    webView.evaluateJavascript("deleteSelectedText();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteSelectedText() called");
                        }
                    });
                    break;
                case DELETE_CURRENT_SECTION:
                    logger.info("Will invoke deleteCurrentSection()");
                    webView.evaluateJavascript("deleteCurrentSection();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteCurrentSection() called");
                        }
                    });
                    break;
                case DELETE_CURRENT_SENTENCE:
                    logger.info("Will invoke deleteCurrentSentence()");
                    webView.evaluateJavascript("deleteCurrentSentence();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteCurrentSentence() called");
                        }
                    });
                    break;
                case DELETE_PREVIOUS_SENTENCE:
                    logger.info("Will invoke deletePrevSentence()");
                    webView.evaluateJavascript("deletePrevSentence();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deletePrevSentence() called");
                        }
                    });
                    break;
                case DELETE_NEXT_SENTENCE:
                    logger.info("Will invoke deleteNextSentence()");
                    webView.evaluateJavascript("deleteNextSentence();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteNextSentence() called");
                        }
                    });
                    break;
                case DELETE_CURRENT_PARAGRAPH:
                    logger.info("Will invoke deleteCurrentParagraph()");
                    webView.evaluateJavascript("deleteCurrentParagraph();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteCurrentParagraph() called");
                        }
                    });
                    break;
                case DELETE_PREVIOUS_PARAGRAPH:
                    logger.info("Will invoke deletePrevParagraph()");
                    webView.evaluateJavascript("deletePrevParagraph();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deletePrevParagraph() called");
                        }
                    });
                    break;
                case DELETE_NEXT_PARAGRAPH:
                    logger.info("Will invoke deleteNextParagraph()");
                    webView.evaluateJavascript("deleteNextParagraph();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteNextParagraph() called");
                        }
                    });
                    break;
                case DELETE_CURRENT_TOKEN:
                    logger.info("Will invoke deleteCurrentWord()");
                    webView.evaluateJavascript("deleteCurrentWord();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteCurrentWord() called");
                        }
                    });
                    break;
                case DELETE_PREVIOUS_N_TOKENS:
                    logger.info("Will invoke deletePrevWord()");
                    webView.evaluateJavascript("deletePrevWord();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deletePrevWord() called");
                        }
                    });
                    break;
                case DELETE_NEXT_N_TOKENS:
                    logger.info("Will invoke deleteNextWord()");
                    webView.evaluateJavascript("deleteNextWord();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteNextWord() called");
                        }
                    });
                    break;
                case DELETE_CURRENT_LIST:
                    logger.info("Will invoke deleteCurrentList()");
                    webView.evaluateJavascript("deleteCurrentList();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteCurrentList() called");
                        }
                    });
                    break;
                case DELETE_PREVIOUS_LIST:
                    logger.info("Will invoke deletePrevList()");
                    webView.evaluateJavascript("deletePrevList();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deletePrevList() called");
                        }
                    });
                    break;
                case DELETE_NEXT_LIST:
                    logger.info("Will invoke deleteNextList()");
                    webView.evaluateJavascript("deleteNextList();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteNextList() called");
                        }
                    });
                    break;
                case DELETE_CURRENT_LIST_ITEM:
                    logger.info("Will invoke deleteCurrentListItem()");
                    webView.evaluateJavascript("deleteCurrentListItem();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteCurrentListItem() called");
                        }
                    });
                    break;
                case DELETE_PREVIOUS_LIST_ITEM:
                    logger.info("Will invoke deletePrevListItem()");
                    webView.evaluateJavascript("deletePrevListItem();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deletePrevListItem() called");
                        }
                    });
                    break;
                case REMOVE_EMPTY_FIELDS:
                    logger.info("Will invoke removeFieldPlaceHolders()");
                    // Removing placeholders logs only; no contextChanged follows it.
                    webView.evaluateJavascript("removeFieldPlaceHolders();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            logger.info("removeFieldPlaceHolders() called");
                        }
                    });
                    break;
                case DELETE_NEXT_LIST_ITEM:
                    logger.info("Will invoke deleteNextListItem()");
                    webView.evaluateJavascript("deleteNextListItem();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteNextListItem() called");
                        }
                    });
                    break;

                case PROPERCASE_SELECTION:
                    logger.info("will invoke PROPERCASE_SELECTION (cap That)");
                    // This runs without a callback, so no contextChanged follows and any result
                    // from toUpperCase() is ignored.
                    webView.evaluateJavascript("toUpperCase()", null);
                    break;

                case INSERT_PATIENT_NAME:
                    // The flag is a boxed Boolean that is unboxed here, so it must be set before
                    // any patient-name command arrives. When it is true, nothing is inserted and
                    // the toast is suppressed.
                    if(!isUnknownTypeinPatientInfo){
                        // The patient's name is inserted through dictationResult, the same path as
                        // dictated text, rather than through a script call. The document is looked
                        // up by localDocumentId each time the command runs.
                        dictationResult(documentManager.getDocument(localDocumentId).getPatient().getDisplayName(),null);
                    }else {
                        commandToast = null;
                    }
                    break;
                case INSERT_PATIENT_FIRST_NAME:
                    if(!isUnknownTypeinPatientInfo){
                        // Same as the display-name case, but inserts only the first name.
                        dictationResult(documentManager.getDocument(localDocumentId).getPatient().getFirstName(),null);
                    }else {
                        commandToast = null;
                    }
                    break;
                case INSERT_PATIENT_LAST_NAME:
                    if(!isUnknownTypeinPatientInfo) {
                        // Same as the display-name case, but inserts only the last name.
                        dictationResult(documentManager.getDocument(localDocumentId).getPatient().getLastName(), null);
                    }else {
                        commandToast = null;
                    }
                    break;
                case UNSELECT:
                    logger.info("Will invoke clear selection()");
                    // Clearing the selection logs only; no contextChanged follows it.
                    webView.evaluateJavascript("clearSelection();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            logger.info("clear selection called");
                        }
                    });
                    break;

                // Reached by commands that FESRCommand knows but that have no case here. They are
                // logged as warnings and produce no toast.
                default:
                    logger.warn("And unimplemented command was used: "
                            + commandId);
                    commandToast = null;
                    break;
            }
        }

        // This toast is shown before any evaluateJavascript callback above has run, so it confirms
        // that the command was recognized, not that the editor carried it out. For example, the
        // spoken command new line gives the toast text Command "new line".
        if (commandToast != null) {
            commandToast = "Command \""+commandToast+"\"";
            Toast.makeText(getApplicationContext(), commandToast, Toast.LENGTH_SHORT).show();
        }

    }

}
