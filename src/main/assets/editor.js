/*
 * The document editor that index.html (editable) and index_viewonly.html (read only) load.
 *
 * The page shows a CDA document as cda2html.xsl does: one cda-section per section, holding a
 * cda-title and a cda-text; in the text, cda-paragraph, cda-content (class = styleCode: Bold,
 * Italics, Underline, field), ol/ul and li, br. The screens drive it by calling the functions
 * below. The dictation screen registers the "Fluency" bridge and is told of loads, saves and
 * keyboard use through it; the editing screen registers "Android" and is told through
 * Android.setCdaText and ios:// navigations. Functions called for a result return it.
 */

var CDA_NS = 'urn:hl7-org:v3';
var MM_NS = 'http://vendor.example/cdaExtensions';
var NEW_CDA = '<ClinicalDocument xmlns="urn:hl7-org:v3" xmlns:mm="' + MM_NS + '">' +
    '<component><structuredBody></structuredBody></component></ClinicalDocument>';
var QA_MARKER = '[QAMARKER]';

var sourceCda = null;          // the CDA the page loaded, kept for its header
var cursorContexts = {};       // context id -> Range captured by captureCurrentCustorContext
var dictionaryWords = [];      // words added by addWordsToDictionary
var editorEnabled = false;

function editorRoot() {
    return document.getElementById('document');
}

function callFluency(name) {
    var args = Array.prototype.slice.call(arguments, 1);
    if (window.Fluency && typeof window.Fluency[name] === 'function') {
        window.Fluency[name].apply(window.Fluency, args);
    }
}

function signalAndroid(url) {
    window.location.href = url;
}

/* ---------------------------------------------------------------- CDA <-> editor HTML */

function parseXml(text) {
    var xml = new DOMParser().parseFromString(text, 'application/xml');
    if (xml.getElementsByTagName('parsererror').length > 0) {
        throw new Error('not well-formed XML');
    }
    return xml;
}

function childElements(node, localName) {
    var result = [];
    for (var child = node.firstChild; child; child = child.nextSibling) {
        if (child.nodeType === 1 && (!localName || child.localName === localName)) {
            result.push(child);
        }
    }
    return result;
}

function sectionToHtml(section) {
    var element = document.createElement('cda-section');
    var code = childElements(section, 'code')[0];
    if (code) {
        if (code.getAttribute('code')) element.setAttribute('data-code', code.getAttribute('code'));
        if (code.getAttribute('codeSystem')) element.setAttribute('data-code-system', code.getAttribute('codeSystem'));
        if (code.getAttribute('displayName')) element.setAttribute('data-display-name', code.getAttribute('displayName'));
    }
    var title = document.createElement('cda-title');
    var cdaTitle = childElements(section, 'title')[0];
    if (cdaTitle) {
        title.textContent = cdaTitle.textContent;
        var status = cdaTitle.getAttributeNS(MM_NS, 'status');
        if (status) title.setAttribute('data-mm-status', status);
    }
    element.appendChild(title);
    var text = document.createElement('cda-text');
    var cdaText = childElements(section, 'text')[0];
    if (cdaText) appendTextToHtml(cdaText, text);
    element.appendChild(text);
    childElements(section, 'component').forEach(function (component) {
        childElements(component, 'section').forEach(function (inner) {
            element.appendChild(sectionToHtml(inner));
        });
    });
    return element;
}

function appendTextToHtml(cdaNode, htmlParent) {
    for (var child = cdaNode.firstChild; child; child = child.nextSibling) {
        if (child.nodeType === 3) {
            htmlParent.appendChild(document.createTextNode(child.nodeValue));
        } else if (child.nodeType === 1) {
            var name = child.localName;
            var element = null;
            if (name === 'paragraph') element = document.createElement('cda-paragraph');
            else if (name === 'content') {
                element = document.createElement('cda-content');
                if (child.getAttribute('styleCode')) element.className = child.getAttribute('styleCode');
            } else if (name === 'list') element = document.createElement(child.getAttribute('listType') === 'ordered' ? 'ol' : 'ul');
            else if (name === 'item') element = document.createElement('li');
            else if (name === 'br') element = document.createElement('br');
            if (element) {
                appendTextToHtml(child, element);
                htmlParent.appendChild(element);
            } else {
                appendTextToHtml(child, htmlParent);
            }
        }
    }
}

function escapeXml(text) {
    return text.replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
}

function sectionToCda(section) {
    var xml = '<component><section>';
    if (section.getAttribute('data-code')) {
        xml += '<code code="' + escapeXml(section.getAttribute('data-code')) + '"';
        if (section.getAttribute('data-code-system')) xml += ' codeSystem="' + escapeXml(section.getAttribute('data-code-system')) + '"';
        if (section.getAttribute('data-display-name')) xml += ' displayName="' + escapeXml(section.getAttribute('data-display-name')) + '"';
        xml += '/>';
    }
    var title = titleOf(section);
    var status = title && title.getAttribute('data-mm-status');
    xml += '<title' + (status ? ' mm:status="' + escapeXml(status) + '"' : '') + '>' +
        escapeXml(title ? title.textContent.trim() : '') + '</title>';
    xml += '<text>' + (isEmptySection(section) ? '' : htmlToCdaText(bodyOf(section))) + '</text>';
    childElements(section, 'cda-section').forEach(function (inner) {
        xml += sectionToCda(inner);
    });
    return xml + '</section></component>';
}

function htmlToCdaText(node) {
    var xml = '';
    if (!node) return xml;
    for (var child = node.firstChild; child; child = child.nextSibling) {
        if (child.nodeType === 3) {
            xml += escapeXml(child.nodeValue.replace(/\u00a0/g, ' '));
        } else if (child.nodeType === 1) {
            var name = child.localName;
            var inner = htmlToCdaText(child);
            if (name === 'cda-paragraph' || name === 'p' || name === 'div') xml += '<paragraph>' + inner + '</paragraph>';
            else if (name === 'cda-content') xml += child.className ? '<content styleCode="' + escapeXml(child.className) + '">' + inner + '</content>' : '<content>' + inner + '</content>';
            else if (name === 'b' || name === 'strong') xml += '<content styleCode="Bold">' + inner + '</content>';
            else if (name === 'i' || name === 'em') xml += '<content styleCode="Italics">' + inner + '</content>';
            else if (name === 'u') xml += '<content styleCode="Underline">' + inner + '</content>';
            else if (name === 'ol') xml += '<list listType="ordered">' + inner + '</list>';
            else if (name === 'ul') xml += '<list>' + inner + '</list>';
            else if (name === 'li') xml += '<item>' + inner + '</item>';
            else if (name === 'br') xml += '<br/>';
            else xml += inner;
        }
    }
    return xml;
}

/* The loaded CDA with the page's sections as its structured body. */
function currentCda() {
    var cda = parseXml(sourceCda ? new XMLSerializer().serializeToString(sourceCda) : NEW_CDA);
    var body = cda.getElementsByTagNameNS(CDA_NS, 'structuredBody')[0];
    if (!body) {
        var component = cda.createElementNS(CDA_NS, 'component');
        body = cda.createElementNS(CDA_NS, 'structuredBody');
        component.appendChild(body);
        cda.documentElement.appendChild(component);
    }
    while (body.firstChild) body.removeChild(body.firstChild);
    var xml = '<structuredBody xmlns="' + CDA_NS + '" xmlns:mm="' + MM_NS + '">' +
        topSections().map(sectionToCda).join('') + '</structuredBody>';
    var parsed = parseXml(xml).documentElement;
    childElements(parsed).forEach(function (component) {
        body.appendChild(cda.importNode(component, true));
    });
    return new XMLSerializer().serializeToString(cda);
}

function showCda(cdaText) {
    var cda = parseXml(cdaText);
    var root = editorRoot();
    root.innerHTML = '';
    var body = cda.getElementsByTagNameNS(CDA_NS, 'structuredBody')[0];
    if (body) {
        childElements(body, 'component').forEach(function (component) {
            childElements(component, 'section').forEach(function (section) {
                root.appendChild(sectionToHtml(section));
            });
        });
    }
    sourceCda = cda;
    setEditable(editorEnabled);
}

/* ---------------------------------------------------------------- sections */

function allSections() {
    return Array.prototype.slice.call(editorRoot().getElementsByTagName('cda-section'));
}

function topSections() {
    return childElements(editorRoot(), 'cda-section');
}

function titleOf(section) {
    return childElements(section, 'cda-title')[0];
}

function bodyOf(section) {
    return childElements(section, 'cda-text')[0];
}

function titleText(section) {
    var title = titleOf(section);
    return title ? title.textContent.trim() : '';
}

function isDefaultSection(section) {
    return titleText(section) === '';
}

function isEmptySection(section) {
    var body = bodyOf(section);
    return !body || body.textContent.replace(/\u00a0/g, ' ').trim() === '';
}

function newSection(title) {
    var section = document.createElement('cda-section');
    var titleElement = document.createElement('cda-title');
    titleElement.textContent = title;
    section.appendChild(titleElement);
    var body = document.createElement('cda-text');
    body.appendChild(document.createElement('br'));
    section.appendChild(body);
    setEditable(editorEnabled, section);
    return section;
}

function setEditable(enabled, scope) {
    var elements = (scope || editorRoot()).querySelectorAll('cda-title, cda-text');
    for (var i = 0; i < elements.length; i++) {
        elements[i].setAttribute('contenteditable', enabled ? 'true' : 'false');
    }
}

function sectionAt(node) {
    while (node && node !== document) {
        if (node.nodeType === 1 && node.localName === 'cda-section') return node;
        node = node.parentNode;
    }
    return null;
}

function currentSection() {
    var selection = window.getSelection();
    var section = selection.rangeCount ? sectionAt(selection.getRangeAt(0).startContainer) : null;
    return section || allSections()[0] || null;
}

function getCurrentSectionIdx() {
    var section = currentSection();
    return section ? allSections().indexOf(section) : 0;
}

function placeCursorInSection(index) {
    var sections = allSections();
    var i = parseInt(index, 10);
    if (isNaN(i) || i < 0 || i >= sections.length) i = 0;
    if (sections.length) placeCursor(bodyOf(sections[i]), false);
}

function placeCursorInFirstSection() {
    placeCursorInSection(0);
}

function goToSection(index) {
    placeCursorInSection(index);
    scrollCursorIntoView();
}

function goToNextSection() {
    moveCursorToBodyOfNextSection(true);
}

function goToPrevSection() {
    moveCursorToBodyOfPrevSection(true);
}

function moveCursorToBodyOfCurrentSection(atStart) {
    var section = currentSection();
    if (section) placeCursor(bodyOf(section), !atStart);
}

function moveCursorToBodyOfNextSection(atStart) {
    var sections = allSections();
    var next = sections[sections.indexOf(currentSection()) + 1];
    if (next) placeCursor(bodyOf(next), !atStart);
}

function moveCursorToBodyOfPrevSection(atStart) {
    var sections = allSections();
    var previous = sections[sections.indexOf(currentSection()) - 1];
    if (previous) placeCursor(bodyOf(previous), !atStart);
}

function moveCursorToEndOfDocument() {
    var sections = allSections();
    if (sections.length) placeCursor(bodyOf(sections[sections.length - 1]), true);
}

/* Moves the cursor out of a title into its section's text. */
function advanceCursorInEmptySection() {
    var selection = window.getSelection();
    if (!selection.rangeCount) return;
    var node = selection.getRangeAt(0).startContainer;
    var section = sectionAt(node);
    if (section && titleOf(section) && titleOf(section).contains(node)) {
        placeCursor(bodyOf(section), true);
    }
}

function addSectionsToNewDocument(headings) {
    var root = editorRoot();
    headings.split(',').forEach(function (heading) {
        if (heading.trim() !== '') root.appendChild(newSection(heading.trim()));
    });
}

function addSectionAfter(title) {
    var section = currentSection();
    var added = newSection(title);
    if (section) section.parentNode.insertBefore(added, section.nextSibling);
    else editorRoot().appendChild(added);
    placeCursor(titleOf(added), true);
    return true;
}

function insertSection() {
    addSectionAfter('');
}

function deleteSection() {
    deleteCurrentSection();
}

function deleteCurrentSection() {
    var section = currentSection();
    if (!section) return;
    var sections = allSections();
    var neighbour = sections[sections.indexOf(section) + 1] || sections[sections.indexOf(section) - 1];
    section.parentNode.removeChild(section);
    if (neighbour && neighbour !== section) placeCursor(bodyOf(neighbour), false);
}

function moveSectionUp() {
    var section = currentSection();
    var previous = section && section.previousElementSibling;
    if (previous && previous.localName === 'cda-section') section.parentNode.insertBefore(section, previous);
}

function moveSectionDown() {
    var section = currentSection();
    var next = section && section.nextElementSibling;
    if (next && next.localName === 'cda-section') section.parentNode.insertBefore(next, section);
}

function hideDefaultSectionTitleHeader() {
    allSections().forEach(function (section) {
        if (isDefaultSection(section) && titleOf(section)) titleOf(section).style.display = 'none';
    });
}

function hasEmptySections(isDefaultSectionHidden) {
    var skipDefault = String(isDefaultSectionHidden) === 'true';
    return allSections().some(function (section) {
        return isEmptySection(section) && !(skipDefault && isDefaultSection(section));
    });
}

function deleteEmptySections() {
    allSections().forEach(function (section) {
        if (isEmptySection(section) && section.parentNode) section.parentNode.removeChild(section);
    });
    return true;
}

function parseHeadings(headingsJson) {
    var headings = typeof headingsJson === 'string' ? JSON.parse(headingsJson) : headingsJson;
    return (headings || []).map(function (heading) { return String(heading).trim().toLowerCase(); });
}

function hasEmptyMandatorySection(headingsJson) {
    return parseHeadings(headingsJson).some(function (heading) {
        var matching = allSections().filter(function (section) { return titleText(section).toLowerCase() === heading; });
        return matching.length === 0 || matching.some(isEmptySection);
    });
}

function updateBackgroundColorForSections(headingsJson) {
    var headings = parseHeadings(headingsJson);
    allSections().forEach(function (section) {
        // add or remove, not toggle(name, force), whose second argument some engines (HtmlUnit) ignore.
        if (headings.indexOf(titleText(section).toLowerCase()) >= 0) section.classList.add('mandatory');
        else section.classList.remove('mandatory');
    });
}

/* Index of the first section whose title is longer than maxLength, or -1. */
function doesAnyTitleLengthExceed(maxLength) {
    var sections = allSections();
    for (var i = 0; i < sections.length; i++) {
        if (titleText(sections[i]).length > maxLength) return i;
    }
    return -1;
}

/* ---------------------------------------------------------------- fields and QA markers */

function fields() {
    return Array.prototype.slice.call(editorRoot().querySelectorAll('cda-content.field'));
}

function documentHasFields() {
    return fields().length > 0;
}

function hasEmptyFields() {
    return fields().some(function (field) { return field.textContent.trim() === ''; });
}

function moveCursorToField(forward) {
    var list = fields();
    if (!list.length) return;
    var selection = window.getSelection();
    var here = selection.rangeCount ? selection.getRangeAt(0) : null;
    var target = null;
    for (var i = 0; i < list.length && !target; i++) {
        var field = forward ? list[i] : list[list.length - 1 - i];
        var position = here ? here.comparePoint(field, 0) : 1;
        if (forward ? position > 0 : (position < 0 && !field.contains(here.startContainer))) target = field;
    }
    target = target || (forward ? list[0] : list[list.length - 1]);
    selectNodeContents(target);
}

function moveCursorToNextField() {
    moveCursorToField(true);
}

function moveCursorToPreviousField() {
    moveCursorToField(false);
}

/* Read-only views show empty fields without their placeholder marks. */
function removeFieldPlaceHolders() {
    editorRoot().classList.add('no-placeholders');
}

/* Keeps each emptied field a single empty element, so its placeholder mark shows again. */
function fixFieldPlaceHolder() {
    fields().forEach(function (field) {
        if (field.textContent.trim() === '') field.innerHTML = '';
    });
}

function moveCursorToQAMarker(forward) {
    var text = textIndex(editorRoot());
    var selection = window.getSelection();
    var at = selection.rangeCount ? text.offsetOf(selection.getRangeAt(0).startContainer, selection.getRangeAt(0).startOffset) : 0;
    var index = forward ? text.value.indexOf(QA_MARKER, at + 1) : text.value.lastIndexOf(QA_MARKER, at - 1);
    if (index < 0) index = forward ? text.value.indexOf(QA_MARKER) : text.value.lastIndexOf(QA_MARKER);
    if (index >= 0) selectRange(text.range(index, index + QA_MARKER.length));
}

function moveCursorToNextQAMarker() {
    moveCursorToQAMarker(true);
}

function moveCursorToPreviousQAMarker() {
    moveCursorToQAMarker(false);
}

/* ---------------------------------------------------------------- text, cursor and selection */

/* The text under a node with the way back from a character offset to a DOM position. */
function textIndex(node) {
    var nodes = [];
    var value = '';
    var walker = document.createTreeWalker(node, NodeFilter.SHOW_TEXT, null, false);
    for (var text = walker.nextNode(); text; text = walker.nextNode()) {
        nodes.push({ node: text, start: value.length });
        value += text.nodeValue;
    }
    function position(offset) {
        for (var i = nodes.length - 1; i >= 0; i--) {
            if (nodes[i].start <= offset) return { node: nodes[i].node, offset: Math.min(offset - nodes[i].start, nodes[i].node.nodeValue.length) };
        }
        return { node: node, offset: 0 };
    }
    return {
        value: value,
        range: function (start, end) {
            var range = document.createRange();
            var from = position(start), to = position(end);
            range.setStart(from.node, from.offset);
            range.setEnd(to.node, to.offset);
            return range;
        },
        offsetOf: function (container, offset) {
            var range = document.createRange();
            range.selectNodeContents(node);
            range.setEnd(container, offset);
            return range.toString().length;
        }
    };
}

function selectRange(range) {
    var selection = window.getSelection();
    selection.removeAllRanges();
    selection.addRange(range);
    scrollCursorIntoView();
}

function selectNodeContents(node) {
    var range = document.createRange();
    range.selectNodeContents(node);
    selectRange(range);
}

function placeCursor(node, atEnd) {
    if (!node) return;
    var range = document.createRange();
    range.selectNodeContents(node);
    range.collapse(!atEnd);
    selectRange(range);
}

function clearSelection() {
    var selection = window.getSelection();
    if (selection.rangeCount) {
        var range = selection.getRangeAt(0);
        range.collapse(false);
        selectRange(range);
    }
}

function scrollCursorIntoView() {
    var selection = window.getSelection();
    if (!selection.rangeCount) return;
    /* The caret's element, not the Range: some engines (HtmlUnit) cut the text after a Range measured. */
    var caret = selection.getRangeAt(0).endContainer;
    var rect = (caret.nodeType === 1 ? caret : caret.parentNode).getBoundingClientRect();
    if (rect.bottom > window.innerHeight) callFluency('scrollDown', Math.round(rect.bottom - window.innerHeight));
    else if (rect.top < 0 && window.scrollY + rect.top <= 0) callFluency('scrollToTop');
}

/* The text unit patterns: a word, or a sentence up to and including its closing mark. */
var UNIT_PATTERNS = { word: /[^\s]+/g, sentence: /[^.!?\s][^.!?]*(?:[.!?]+|$)/g };

function textUnits(container, unit) {
    var text = textIndex(container);
    var units = [];
    var pattern = new RegExp(UNIT_PATTERNS[unit].source, 'g');
    var match;
    while ((match = pattern.exec(text.value)) !== null) {
        if (match[0].length === 0) { pattern.lastIndex++; continue; }
        units.push({ start: match.index, end: match.index + match[0].length });
    }
    return { text: text, units: units };
}

/* Picks the unit at the cursor ('current'), after it ('next') or before it ('previous') from
   units in document order; index is the last unit starting at or before the cursor, inside
   whether the cursor lies within it. */
function pickUnit(count, index, inside, which) {
    if (which === 'next') return index + 1;
    if (which === 'previous') return inside ? index - 1 : index;
    return index >= 0 ? index : (count ? 0 : -1);
}

/* A word or sentence of the current section's text, as a Range. */
function findTextUnit(unit, which) {
    var section = currentSection();
    if (!section) return null;
    var found = textUnits(bodyOf(section), unit);
    var selection = window.getSelection();
    var at = selection.rangeCount ? found.text.offsetOf(selection.getRangeAt(0).startContainer, selection.getRangeAt(0).startOffset) : 0;
    var index = -1;
    for (var i = 0; i < found.units.length; i++) {
        if (found.units[i].start <= at) index = i;
    }
    var inside = index >= 0 && at <= found.units[index].end;
    var target = found.units[pickUnit(found.units.length, index, inside, which)];
    return target ? found.text.range(target.start, target.end) : null;
}

var BLOCK_SELECTORS = { paragraph: 'cda-paragraph, li', list: 'ol, ul', listItem: 'li' };

/* A paragraph, list or list item of the current section, as a Range over its content. */
function findBlockUnit(unit, which) {
    var section = currentSection();
    if (!section) return null;
    var blocks = Array.prototype.slice.call(bodyOf(section).querySelectorAll(BLOCK_SELECTORS[unit]));
    var range = selectedRange();
    var index = -1, inside = false;
    for (var i = 0; i < blocks.length; i++) {
        if (range && blocks[i].contains(range.startContainer)) { index = i; inside = true; }
        else if (range && !inside && range.comparePoint(blocks[i], 0) < 0) index = i;
    }
    var block = blocks[pickUnit(blocks.length, index, inside, which)];
    if (!block) return null;
    var result = document.createRange();
    result.selectNodeContents(block);
    return result;
}

function findUnit(unit, which) {
    return unit === 'word' || unit === 'sentence' ? findTextUnit(unit, which) : findBlockUnit(unit, which);
}

function moveCursorToUnit(unit, which, atStart) {
    var range = findUnit(unit, which);
    if (range) {
        range.collapse(atStart !== false);
        selectRange(range);
    }
}

function selectUnit(unit, which) {
    var range = findUnit(unit, which);
    if (range) selectRange(range);
}

function deleteUnit(unit, which) {
    var range = findUnit(unit, which);
    if (!range) return;
    if (unit === 'list' || unit === 'listItem') {
        var names = unit === 'list' ? ['ol', 'ul'] : ['li'];
        var node = range.startContainer;
        while (node && names.indexOf(node.localName) < 0) node = node.parentNode;
        if (node && node.parentNode) node.parentNode.removeChild(node);
    } else {
        deleteRangeContents(range);
        selectRange(range);
    }
    notifyEdited();
}

function moveCursorToCurrentSentence(atStart) { moveCursorToUnit('sentence', 'current', atStart); }
function moveCursorToNextSentence(atStart) { moveCursorToUnit('sentence', 'next', atStart); }
function moveCursorToPreviousSentence(atStart) { moveCursorToUnit('sentence', 'previous', atStart); }
function moveCursorToCurrentParagraph(atStart) { moveCursorToUnit('paragraph', 'current', atStart); }
function moveCursorToNextParagraph(atStart) { moveCursorToUnit('paragraph', 'next', atStart); }
function moveCursorToPreviousParagraph(atStart) { moveCursorToUnit('paragraph', 'previous', atStart); }
function moveCursorToCurrentList(atStart) { moveCursorToUnit('list', 'current', atStart); }
function moveCursorToNextList(atStart) { moveCursorToUnit('list', 'next', atStart); }
function moveCursorToPreviousList(atStart) { moveCursorToUnit('list', 'previous', atStart); }
function moveCursorToCurrentListItem(atStart) { moveCursorToUnit('listItem', 'current', atStart); }
function moveCursorToNextListItem(atStart) { moveCursorToUnit('listItem', 'next', atStart); }
function moveCursorToPreviousListItem(atStart) { moveCursorToUnit('listItem', 'previous', atStart); }

function selectCurrentWord() { selectUnit('word', 'current'); }
function selectCurrentSentence() { selectUnit('sentence', 'current'); }
function selectNextSentence() { selectUnit('sentence', 'next'); }
function selectPrevSentence() { selectUnit('sentence', 'previous'); }
function selectCurrentParagraph() { selectUnit('paragraph', 'current'); }
function selectNextParagraph() { selectUnit('paragraph', 'next'); }
function selectPrevParagraph() { selectUnit('paragraph', 'previous'); }
function selectCurrentList() { selectUnit('list', 'current'); }
function selectNextList() { selectUnit('list', 'next'); }
function selectPrevList() { selectUnit('list', 'previous'); }
function selectCurrentListItem() { selectUnit('listItem', 'current'); }
function selectNextListItem() { selectUnit('listItem', 'next'); }
function selectPrevListItem() { selectUnit('listItem', 'previous'); }

function deleteCurrentWord() { deleteUnit('word', 'current'); }
function deleteNextWord() { deleteUnit('word', 'next'); }
function deletePrevWord() { deleteUnit('word', 'previous'); }
function deleteCurrentSentence() { deleteUnit('sentence', 'current'); }
function deleteNextSentence() { deleteUnit('sentence', 'next'); }
function deletePrevSentence() { deleteUnit('sentence', 'previous'); }
function deleteCurrentParagraph() { deleteUnit('paragraph', 'current'); }
function deleteNextParagraph() { deleteUnit('paragraph', 'next'); }
function deletePrevParagraph() { deleteUnit('paragraph', 'previous'); }
function deleteCurrentList() { deleteUnit('list', 'current'); }
function deleteNextList() { deleteUnit('list', 'next'); }
function deletePrevList() { deleteUnit('list', 'previous'); }
function deleteCurrentListItem() { deleteUnit('listItem', 'current'); }
function deleteNextListItem() { deleteUnit('listItem', 'next'); }
function deletePrevListItem() { deleteUnit('listItem', 'previous'); }

/* Selects count words from the cursor on (forward) or back to it. */
function selectWords(count, forward) {
    var section = currentSection();
    if (!section || count <= 0) return;
    var found = textUnits(bodyOf(section), 'word');
    var selection = window.getSelection();
    var at = selection.rangeCount ? found.text.offsetOf(selection.getRangeAt(0).startContainer, selection.getRangeAt(0).startOffset) : 0;
    var words = found.units.filter(function (unit) { return forward ? unit.end > at : unit.start < at; });
    if (!words.length) return;
    words = forward ? words.slice(0, count) : words.slice(-count);
    selectRange(found.text.range(words[0].start, words[words.length - 1].end));
}

function selectNextWords(count) { selectWords(count, true); }
function selectPrevWords(count) { selectWords(count, false); }

/* Selects the phrase's next (or, backwards, previous) occurrence in the document. */
function selectWord(phrase, backwards) {
    if (!phrase) return false;
    var text = textIndex(editorRoot());
    var haystack = text.value.toLowerCase();
    var needle = String(phrase).toLowerCase();
    var selection = window.getSelection();
    var range = selection.rangeCount ? selection.getRangeAt(0) : null;
    var index;
    if (backwards) {
        var before = range ? text.offsetOf(range.startContainer, range.startOffset) : haystack.length;
        index = haystack.lastIndexOf(needle, before - 1);
    } else {
        var after = range ? text.offsetOf(range.endContainer, range.endOffset) : 0;
        index = haystack.indexOf(needle, after);
    }
    if (index < 0) return false;
    selectRange(text.range(index, index + needle.length));
    return true;
}

function selectedRange() {
    var selection = window.getSelection();
    return selection.rangeCount ? selection.getRangeAt(0) : null;
}

function copyText() {
    var range = selectedRange();
    return range ? range.toString() : '';
}

function cutText() {
    var range = selectedRange();
    if (!range) return '';
    var text = range.toString();
    deleteRangeContents(range);
    notifyEdited();
    return text;
}

function deleteSelectedText() {
    cutText();
}

function pasteHtmlText(text) {
    insertTextAtRange(selectedRange(), text);
}

function toUpperCase() {
    var range = selectedRange();
    if (range && !range.collapsed) insertTextAtRange(range, range.toString().toUpperCase());
}

/* Capitalises the selection's first letter, or lower-cases it when it already is a capital. */
function toggleCase() {
    var range = selectedRange();
    if (!range) return;
    if (range.collapsed) {
        var word = findTextUnit('word', 'current');
        if (!word) return;
        range = word;
    }
    var text = range.toString();
    var first = text.charAt(0);
    var changed = (first === first.toUpperCase() ? first.toLowerCase() : first.toUpperCase()) + text.substring(1);
    insertTextAtRange(range, changed);
}

/* ---------------------------------------------------------------- inserting text */

/* Replaces the range's content with the text; a line break in the text starts a new line. */
function insertTextAtRange(range, text) {
    if (!range) {
        var section = currentSection();
        if (!section) return null;
        range = document.createRange();
        range.selectNodeContents(bodyOf(section));
        range.collapse(false);
    }
    deleteRangeContents(range);
    var lines = String(text).split('\n');
    var last = null;
    for (var i = lines.length - 1; i >= 0; i--) {
        var node = document.createTextNode(lines[i]);
        range.insertNode(node);
        if (!last) last = node;
        if (i > 0) range.insertNode(document.createElement('br'));
    }
    range.setStartAfter(last);
    range.collapse(true);
    selectRange(range);
    notifyEdited();
    return range;
}

var $editor = {
    insertText: function (text) {
        insertTextAtRange(selectedRange(), text);
    }
};

function addNewLine() {
    insertTextAtRange(selectedRange(), '\n');
}

function addNewParagraph() {
    var section = currentSection();
    if (!section) return;
    var paragraph = document.createElement('cda-paragraph');
    paragraph.appendChild(document.createElement('br'));
    var range = selectedRange();
    var block = range ? range.startContainer : null;
    while (block && block.parentNode !== bodyOf(section)) block = block.parentNode;
    if (block) bodyOf(section).insertBefore(paragraph, block.nextSibling);
    else bodyOf(section).appendChild(paragraph);
    placeCursor(paragraph, false);
    notifyEdited();
}

/* Deletes the range's content: within one text node through deleteData (some engines' Range.deleteContents
   cuts such a node to its end), else with deleteContents; the range ends collapsed at its start. */
function deleteRangeContents(range) {
    var node = range.startContainer;
    if (node === range.endContainer && node.nodeType === 3) {
        node.deleteData(range.startOffset, range.endOffset - range.startOffset);
        range.collapse(true);
    } else {
        range.deleteContents();
    }
}

/* A new Range over the same content (not cloneRange, whose result some engines give no editing methods). */
function copyRange(range) {
    var copy = document.createRange();
    copy.setStart(range.startContainer, range.startOffset);
    copy.setEnd(range.endContainer, range.endOffset);
    return copy;
}

/* Keeps where the cursor is under an id; dictated text for that id goes there later. */
function captureCurrentCustorContext(contextId) {
    var range = selectedRange();
    var section = currentSection();
    if (!range && section) {
        range = document.createRange();
        range.selectNodeContents(bodyOf(section));
        range.collapse(false);
    }
    if (!range) return;
    cursorContexts[contextId] = copyRange(range);
    if (section) {
        var text = textIndex(bodyOf(section));
        var start = text.offsetOf(range.startContainer, range.startOffset);
        var end = text.offsetOf(range.endContainer, range.endOffset);
        callFluency('leftRightContext', text.value.substring(0, start), text.value.substring(end));
    }
    callFluency('editorText', getCurrentTextInBrowser());
}

/* Inserts dictated text where the context was captured (else at the cursor), and keeps a captured context after it. */
function insertTextAtCursorContext(text, contextId, isContingent) {
    var range = cursorContexts[contextId] || selectedRange();
    var after = insertTextAtRange(range, text);
    if (after && cursorContexts[contextId]) cursorContexts[contextId] = copyRange(after);
    if (/[.!?]\s*$/.test(text)) callFluency('finishedSentenceWithPeriod');
    return true;
}

function notifyEdited() {
    callFluency('userUsedKeyboard');
}

var keyboardListenerAdded = false;

/* Reports typing to the dictation screen, a typed full stop, and a field the typing removed. */
function addKeyboardUseListener() {
    if (keyboardListenerAdded) return;
    keyboardListenerAdded = true;
    var fieldCount = 0;
    editorRoot().addEventListener('beforeinput', function () {
        fieldCount = fields().length;
    });
    editorRoot().addEventListener('input', function (event) {
        callFluency('userUsedKeyboard');
        if (event.data === '.') callFluency('finishedSentenceWithPeriod');
        if (fields().length < fieldCount) callFluency('fixPlaceholderIfDeleted');
    });
}

/* ---------------------------------------------------------------- lists and formatting */

function createList(ordered, where) {
    var section = currentSection();
    if (!section) return;
    var list = document.createElement(ordered ? 'ol' : 'ul');
    var item = document.createElement('li');
    item.appendChild(document.createElement('br'));
    list.appendChild(item);
    var body = bodyOf(section);
    if (where === 'start') body.insertBefore(list, body.firstChild);
    else if (where === 'end') body.appendChild(list);
    else {
        var range = selectedRange();
        var block = range ? range.startContainer : null;
        while (block && block.parentNode !== body) block = block.parentNode;
        body.insertBefore(list, block ? block.nextSibling : null);
    }
    placeCursor(item, false);
    notifyEdited();
}

function createListAtCursor(ordered) { createList(ordered, 'cursor'); }
function createListAtSectionStart(ordered) { createList(ordered, 'start'); }
function createListAtSectionEnd(ordered) { createList(ordered, 'end'); }
function insertBulletList() { createList(false, 'cursor'); }
function insertNumberList() { createList(true, 'cursor'); }

function newListItem() {
    var range = selectedRange();
    var item = range ? range.startContainer : null;
    while (item && item.localName !== 'li') item = item.parentNode;
    if (!item) return;
    var added = document.createElement('li');
    added.appendChild(document.createElement('br'));
    item.parentNode.insertBefore(added, item.nextSibling);
    placeCursor(added, false);
    notifyEdited();
}

/* Leaves the list: the cursor goes to a new paragraph after it. */
function exitList() {
    var range = selectedRange();
    var list = range ? range.startContainer : null;
    while (list && list.localName !== 'ol' && list.localName !== 'ul') list = list.parentNode;
    if (!list) return;
    var paragraph = document.createElement('cda-paragraph');
    paragraph.appendChild(document.createElement('br'));
    list.parentNode.insertBefore(paragraph, list.nextSibling);
    placeCursor(paragraph, false);
}

/* Puts the selection in a cda-content whose class is the styleCode the CDA keeps (execCommand is not in every engine). */
function formatSelection(styleCode) {
    var range = selectedRange();
    if (!range || range.collapsed) return;
    var content = document.createElement('cda-content');
    content.className = styleCode;
    var node = range.startContainer;
    if (node === range.endContainer && node.nodeType === 3) {
        // Within one text node, split out of it (some engines' Range.extractContents cuts such a node to its end).
        var start = range.startOffset, length = range.endOffset - start;
        var selected = node.splitText(start);
        selected.splitText(length);
        selected.parentNode.insertBefore(content, selected);
        content.appendChild(selected);
    } else {
        content.appendChild(range.extractContents());
        range.insertNode(content);
    }
    selectNodeContents(content);
    notifyEdited();
}

function makeBold() { formatSelection('Bold'); }
function makeItalics() { formatSelection('Italics'); }
function makeUnderline() { formatSelection('Underline'); }
function undo() { document.execCommand('undo'); }
function redo() { document.execCommand('redo'); }

function updateFormat(fontName, fontSize, fontColor, backgroundColor) {
    var style = document.body.style;
    style.fontFamily = fontName;
    style.fontSize = fontSize;
    style.color = fontColor;
    style.backgroundColor = backgroundColor;
}

function updateHeightOfEditorForScrolling(height) {
    editorRoot().style.paddingBottom = height;
}

/* ---------------------------------------------------------------- spelling */

function addWordsToDictionary(words) {
    dictionaryWords = dictionaryWords.concat(words || []);
}

/* Words the page has no way to check are taken as spelt right; the page's own spell check
   underlines what it does not know. */
function containsSpellingErrors() {
    return false;
}

/* ---------------------------------------------------------------- normals */

/* Reads a normal: a package of sections (with titles), or section text. */
function parseNormal(content) {
    var xml = parseXml('<normal xmlns="' + CDA_NS + '" xmlns:mm="' + MM_NS + '">' + content + '</normal>');
    return xml.documentElement;
}

function normalSections(normal) {
    var sections = [];
    (function collect(node) {
        childElements(node).forEach(function (child) {
            if (child.localName === 'section') sections.push(child);
            else collect(child);
        });
    })(normal);
    return sections;
}

function insertNormalContent(normal, isPackage) {
    if (isPackage) {
        normalSections(normal).forEach(function (cdaSection) {
            var html = sectionToHtml(cdaSection);
            var existing = allSections().filter(function (section) {
                return titleText(section).toLowerCase() === titleText(html).toLowerCase();
            })[0];
            if (existing) {
                var body = bodyOf(existing);
                if (isEmptySection(existing)) body.innerHTML = '';
                while (bodyOf(html).firstChild) body.appendChild(bodyOf(html).firstChild);
            } else {
                setEditable(editorEnabled, html);
                editorRoot().appendChild(html);
            }
        });
    } else {
        var fragment = document.createElement('cda-text');
        var text = childElements(normal, 'text')[0] || normal;
        appendTextToHtml(text, fragment);
        var range = selectedRange();
        var section = range ? sectionAt(range.startContainer) : null;
        if (!section) {
            section = currentSection();
            if (!section) return;
            range = document.createRange();
            range.selectNodeContents(bodyOf(section));
            range.collapse(false);
        }
        var body = bodyOf(section);
        if (isEmptySection(section)) body.innerHTML = '';
        if (fragment.querySelector('cda-paragraph, ol, ul')) {
            // Paragraphs and lists go after the paragraph or list the cursor is in, not into it.
            var block = range.startContainer;
            while (block && block.parentNode !== body && block !== body) block = block.parentNode;
            range = document.createRange();
            if (block && block !== body) range.setStartAfter(block);
            else range.selectNodeContents(body), range.collapse(false);
        } else {
            deleteRangeContents(range);
        }
        var last = fragment.lastChild;
        while (fragment.lastChild) range.insertNode(fragment.lastChild);
        if (last) {
            range.setStartAfter(last);
            range.collapse(true);
            selectRange(range);
        }
    }
}

function insertNormal(name, content, hasFields, isPackage) {
    try {
        insertNormalContent(parseNormal(content), isPackage);
        if (hasFields) moveCursorToNextField();
        callFluency('insertedNormal', name);
    } catch (e) {
        callFluency('failedToInsertNormal', name, String(e.message || e));
    }
}

function replaceDocumentWithNormal(name, content, hasFields, isPackage) {
    try {
        var normal = parseNormal(content);
        if (isPackage) {
            editorRoot().innerHTML = '';
        } else {
            allSections().forEach(function (section) { bodyOf(section).innerHTML = ''; });
            placeCursorInFirstSection();
        }
        insertNormalContent(normal, isPackage);
        if (hasFields) moveCursorToNextField();
        callFluency('insertedNormal', name);
    } catch (e) {
        callFluency('failedToInsertNormal', name, String(e.message || e));
    }
}

/* ---------------------------------------------------------------- the dictation screen (Fluency) */

function loadThinEditor(spellCheck) {
    editorEnabled = true;
    editorRoot().setAttribute('spellcheck', spellCheck ? 'true' : 'false');
    callFluency('editorLoaded');
}

function loadCdaInThinEditor(cda) {
    try {
        showCda(cda);
        callFluency('cdaLoaded');
    } catch (e) {
        callFluency('failedToLoadCDA', String(e.message || e));
    }
}

function createNewDocument() {
    sourceCda = null;
    editorRoot().innerHTML = '';
    callFluency('emptyCdaLoaded');
}

function getCdaFromThinEditor() {
    try {
        var cda = currentCda();
        callFluency('gotCDAFromEditor', cda);
        return cda;
    } catch (e) {
        callFluency('failedToGetCDAFromEditor', String(e.message || e));
        return '';
    }
}

/* The document's text as read aloud: titles and text, one section a line. */
function getCurrentTextInBrowser() {
    return allSections().map(function (section) {
        var body = bodyOf(section);
        return (titleText(section) + '\n' + (body ? body.textContent : '')).trim();
    }).join('\n');
}

/* ---------------------------------------------------------------- the editing screen (Android) */

function loadEditor(spellCheck) {
    editorEnabled = true;
    editorRoot().setAttribute('spellcheck', spellCheck ? 'true' : 'false');
    signalAndroid('ios://loadedEditor');
}

function loadCda(cdaText) {
    if (cdaText) showCda(cdaText);
    else createNewDocument();
    signalAndroid('ios://loadedCDA');
}

/* Hands the page (with the CDA it loaded) to Android.setCdaText; state names what it is for. */
function getEditiedCDAhtml(state) {
    var wrapper = document.createElement('div');
    wrapper.setAttribute('id', 'document');
    if (sourceCda) {
        var source = document.createElement('div');
        source.setAttribute('class', 'cda-source');
        source.appendChild(document.importNode(sourceCda.documentElement, true));
        wrapper.appendChild(source);
    }
    topSections().forEach(function (section) {
        wrapper.appendChild(section.cloneNode(true));
    });
    var html = new XMLSerializer().serializeToString(wrapper);
    if (window.Android) window.Android.setCdaText(html, state);
    return html;
}

/* Tells Android which kind of node the selection is in, to pick the context menu. */
function getSelectedNode() {
    var range = selectedRange();
    var node = range ? range.startContainer : null;
    var names = ['CDA-CONTENT', 'CDA-PARAGRAPH', 'LI', 'UL', 'OL', 'CDA-TITLE', 'CDA-TEXT', 'CDA-SECTION'];
    var tag = 'SHOW-BODY-MENU';
    while (node && node !== document) {
        if (node.nodeType === 1 && names.indexOf(node.nodeName.toUpperCase()) >= 0) {
            tag = node.nodeName.toUpperCase();
            break;
        }
        node = node.parentNode;
    }
    if (window.Android) window.Android.setSelectedNode(tag);
    return tag;
}
