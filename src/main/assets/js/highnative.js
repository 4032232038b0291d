/*
 * Page highlighter. The app injects this script (after jquery-c.js) into a page it shows and
 * drives it through window.Garsalor.HighlighterApp; the page answers through the Java bridge
 * "GarsalorJava" (ReaderBridge / JSInterface).
 *
 * Java -> page (window.Garsalor.HighlighterApp):
 *   highlightSelection(color, callbackName[, selectionInfo])  wraps the selection, then
 *       GarsalorJava[callbackName](annotationJson, "annotation_add")
 *   copySelection(callbackName)        GarsalorJava[callbackName](selectedText, "copy_text")
 *   paintHighlight(annotation)         annotation JSON (string or object):
 *       {id, content, type, longId, extra: {color, top, index}, comments: [..]}
 *   changeHighlightColor(id, color), deleteAnnotation(id), setAnnotationLongId(id, longId),
 *   addAnnotationNote("placeholder", id, color), updateComment(id, icId), deleteAnnotationNote(id),
 *   setHighlightunPadding(id), scroll2Visiable(id), scroll2Top(offset), setUrlId(urlMd5),
 *   setBookmarkSaved("true"|"false"), updateBgColor(color)
 * Page -> Java (GarsalorJava):
 *   onHighlighterAppReady(url) once the script is set up; readabilityBack(json) with the page's
 *   readable part {title, content} (the reader takes it when it has no readability text);
 *   recordOffset(id, top) for each highlight
 *   painted or made; webClickItemType("click_highlight"|"click_note"|"click_blank", id, longId)
 *   on a tap; MD5(text) for a new highlight's id (when the bridge has it); toast(msg);
 *   hideTopbar() / showTopbar() when the page scrolls down / up.
 *
 * A highlight is stored as its text (content) and, in extra, the colour, its top in page pixels
 * and which occurrence of that text (whitespace runs counted as one space) it is in the page's
 * text, so it can be found and painted again later.
 */
(function () {
    var COLORS = {
        yellow: 'rgba(255, 235, 59, 0.6)',
        green: 'rgba(118, 255, 3, 0.45)',
        pink: 'rgba(255, 64, 129, 0.4)',
        blue: 'rgba(64, 196, 255, 0.45)'
    };
    var HL_CLASS = 'garsalor-hl';
    var NOTE_CLASS = 'garsalor-note';

    function bridge() {
        return window.GarsalorJava;
    }

    function callJava(name) {
        var b = bridge();
        if (b && typeof b[name] === 'function') {
            return b[name].apply(b, Array.prototype.slice.call(arguments, 1));
        }
    }

    function colorOf(name) {
        return COLORS[name] || name || COLORS.yellow;
    }

    function spansOf(id) {
        return document.querySelectorAll('span.' + HL_CLASS + '[data-id="' + id + '"]');
    }

    function pageTop(el) {
        return Math.round(el.getBoundingClientRect().top + window.pageYOffset);
    }

    // ---- the page's text, as one string over its text nodes ----

    function textNodes() {
        var nodes = [];
        var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, {
            acceptNode: function (node) {
                var p = node.parentNode;
                if (p && /^(SCRIPT|STYLE|NOSCRIPT|TEXTAREA)$/.test(p.nodeName)) {
                    return NodeFilter.FILTER_REJECT;
                }
                return NodeFilter.FILTER_ACCEPT;
            }
        }, false);
        while (walker.nextNode()) {
            nodes.push(walker.currentNode);
        }
        return nodes;
    }

    // Builds the page text with whitespace runs collapsed to one space, and for each character of
    // it the text node and offset it came from.
    function pageText() {
        var nodes = textNodes();
        var text = '';
        var map = [];
        var lastSpace = true;
        for (var i = 0; i < nodes.length; i++) {
            var value = nodes[i].nodeValue;
            for (var j = 0; j < value.length; j++) {
                var c = value.charAt(j);
                if (/\s/.test(c)) {
                    if (lastSpace) {
                        continue;
                    }
                    c = ' ';
                    lastSpace = true;
                } else {
                    lastSpace = false;
                }
                text += c;
                map.push({node: nodes[i], offset: j});
            }
        }
        return {text: text, map: map};
    }

    function normalize(text) {
        return String(text).replace(/\s+/g, ' ').replace(/^ | $/g, '');
    }

    // Position in the collapsed page text of the first character at or after (node, offset).
    function indexOfPoint(page, node, offset) {
        var range = document.createRange();
        range.setStart(node, offset);
        for (var i = 0; i < page.map.length; i++) {
            var m = page.map[i];
            if (m.node === node ? m.offset >= offset : range.comparePoint(m.node, m.offset) >= 0) {
                return i;
            }
        }
        return page.map.length;
    }

    function occurrenceAt(page, content, position) {
        var count = 0;
        var at = page.text.indexOf(content);
        while (at !== -1 && at < position) {
            count++;
            at = page.text.indexOf(content, at + 1);
        }
        return count;
    }

    function findRange(page, content, occurrence) {
        var at = page.text.indexOf(content);
        for (var n = 0; n < occurrence && at !== -1; n++) {
            at = page.text.indexOf(content, at + 1);
        }
        if (at === -1 || !content) {
            return null;
        }
        var first = page.map[at];
        var last = page.map[at + content.length - 1];
        var range = document.createRange();
        range.setStart(first.node, first.offset);
        range.setEnd(last.node, last.offset + 1);
        return range;
    }

    // ---- painting ----

    // Wraps every text node part inside the range in a coloured span; returns the spans.
    function wrapRange(range, id, color) {
        var nodes = textNodes().filter(function (node) {
            return range.intersectsNode(node) && /\S/.test(node.nodeValue);
        });
        var spans = [];
        for (var i = 0; i < nodes.length; i++) {
            var node = nodes[i];
            var start = node === range.startContainer ? range.startOffset : 0;
            var end = node === range.endContainer ? range.endOffset : node.nodeValue.length;
            if (start >= end) {
                continue;
            }
            if (end < node.nodeValue.length) {
                node.splitText(end);
            }
            if (start > 0) {
                node = node.splitText(start);
            }
            var span = document.createElement('span');
            span.className = HL_CLASS;
            span.setAttribute('data-id', id);
            span.style.backgroundColor = colorOf(color);
            node.parentNode.insertBefore(span, node);
            span.appendChild(node);
            spans.push(span);
        }
        return spans;
    }

    function unwrap(span) {
        var parent = span.parentNode;
        while (span.firstChild) {
            parent.insertBefore(span.firstChild, span);
        }
        parent.removeChild(span);
        parent.normalize();
    }

    function addNote(id, color) {
        var spans = spansOf(id);
        if (!spans.length || document.querySelector('span.' + NOTE_CLASS + '[data-id="' + id + '"]')) {
            return;
        }
        var note = document.createElement('span');
        note.className = NOTE_CLASS;
        note.setAttribute('data-id', id);
        note.style.cssText = 'display:inline-block;width:12px;height:12px;margin-left:2px;'
            + 'border:1px solid #555;border-radius:2px;vertical-align:top;cursor:pointer;';
        note.style.backgroundColor = colorOf(color || spans[0].getAttribute('data-color'));
        var last = spans[spans.length - 1];
        last.parentNode.insertBefore(note, last.nextSibling);
    }

    function paint(ann) {
        if (!ann || !ann.id || spansOf(ann.id).length) {
            return;
        }
        var extra = ann.extra || {};
        if (typeof extra === 'string') {
            extra = JSON.parse(extra);
        }
        var range = findRange(pageText(), normalize(ann.content || ''), extra.index || 0);
        if (!range) {
            return;
        }
        var spans = wrapRange(range, ann.id, extra.color);
        if (!spans.length) {
            return;
        }
        for (var i = 0; i < spans.length; i++) {
            spans[i].setAttribute('data-color', extra.color || 'yellow');
            if (ann.longId !== undefined && ann.longId !== null) {
                spans[i].setAttribute('data-long-id', ann.longId);
            }
        }
        if (ann.comments && ann.comments.length) {
            addNote(ann.id, extra.color);
        }
        callJava('recordOffset', ann.id, String(pageTop(spans[0])));
    }

    function newId(content) {
        var id = callJava('MD5', location.href + '|' + content + '|' + new Date().getTime());
        if (!id) {
            id = '';
            for (var i = 0; i < 32; i++) {
                id += Math.floor(Math.random() * 16).toString(16);
            }
        }
        return id;
    }

    // The live selection, or (when the host passes selectionInfo and nothing is selected) the
    // first place in the page holding that text.
    function selectedRange(selectionInfo) {
        var sel = window.getSelection();
        if (sel && sel.rangeCount && !sel.isCollapsed) {
            return sel.getRangeAt(0);
        }
        if (selectionInfo) {
            var text = selectionInfo;
            try {
                var info = JSON.parse(selectionInfo);
                text = typeof info === 'string' ? info : (info.content || info.text || '');
            } catch (e) {
                // plain text
            }
            return findRange(pageText(), normalize(text), 0);
        }
        return null;
    }

    var app = {
        urlId: null,
        bookmarkSaved: false,
        bgColor: null,

        highlightSelection: function (color, callbackName, selectionInfo) {
            var range = selectedRange(selectionInfo);
            var content = range ? normalize(range.toString()) : '';
            if (!content) {
                callJava('toast', 'Select some text first');
                return;
            }
            var page = pageText();
            var index = occurrenceAt(page, content, indexOfPoint(page, range.startContainer, range.startOffset));
            var id = newId(content);
            var spans = wrapRange(range, id, color);
            if (!spans.length) {
                return;
            }
            for (var i = 0; i < spans.length; i++) {
                spans[i].setAttribute('data-color', color);
            }
            window.getSelection().removeAllRanges();
            var top = pageTop(spans[0]);
            var annotation = {
                id: id,
                content: content,
                type: 0,
                extra: {color: color, top: top, index: index}
            };
            callJava('recordOffset', id, String(top));
            callJava(callbackName || 'highlightSelectionCallback', JSON.stringify(annotation), 'annotation_add');
        },

        copySelection: function (callbackName) {
            var sel = window.getSelection();
            var text = sel ? sel.toString() : '';
            if (text) {
                callJava(callbackName || 'highlightSelectionCallback', text, 'copy_text');
                sel.removeAllRanges();
            }
        },

        paintHighlight: function (annotation) {
            if (typeof annotation === 'string') {
                annotation = JSON.parse(annotation);
            }
            if (Object.prototype.toString.call(annotation) === '[object Array]') {
                annotation.forEach(paint);
            } else {
                paint(annotation);
            }
        },

        changeHighlightColor: function (id, color) {
            var spans = spansOf(id);
            for (var i = 0; i < spans.length; i++) {
                spans[i].style.backgroundColor = colorOf(color);
                spans[i].setAttribute('data-color', color);
            }
            var note = document.querySelector('span.' + NOTE_CLASS + '[data-id="' + id + '"]');
            if (note) {
                note.style.backgroundColor = colorOf(color);
            }
        },

        deleteAnnotation: function (id) {
            app.deleteAnnotationNote(id);
            var spans = spansOf(id);
            for (var i = 0; i < spans.length; i++) {
                unwrap(spans[i]);
            }
        },

        setAnnotationLongId: function (id, longId) {
            var spans = spansOf(id);
            for (var i = 0; i < spans.length; i++) {
                spans[i].setAttribute('data-long-id', longId);
            }
        },

        addAnnotationNote: function (placeholder, id, color) {
            addNote(id, color);
        },

        updateComment: function (id, icId) {
            addNote(id, null);
            var note = document.querySelector('span.' + NOTE_CLASS + '[data-id="' + id + '"]');
            if (note) {
                note.setAttribute('data-ic-id', icId);
            }
        },

        deleteAnnotationNote: function (id) {
            var note = document.querySelector('span.' + NOTE_CLASS + '[data-id="' + id + '"]');
            if (note) {
                note.parentNode.removeChild(note);
            }
        },

        // Drops the outline a tap put on the highlight.
        setHighlightunPadding: function (id) {
            var spans = spansOf(id);
            for (var i = 0; i < spans.length; i++) {
                spans[i].style.outline = '';
            }
        },

        scroll2Visiable: function (id) {
            var spans = spansOf(id);
            if (spans.length) {
                spans[0].scrollIntoView();
                window.scrollBy(0, -80);
            }
        },

        scroll2Top: function (offset) {
            window.scrollTo(0, Math.max(0, parseInt(offset, 10) - 80));
        },

        setUrlId: function (urlId) {
            app.urlId = urlId;
        },

        setBookmarkSaved: function (saved) {
            app.bookmarkSaved = String(saved) === 'true';
        },

        // Highlighted text stays dark on a black page.
        updateBgColor: function (color) {
            app.bgColor = color;
            var style = document.getElementById('garsalor-hl-style');
            if (!style) {
                style = document.createElement('style');
                style.id = 'garsalor-hl-style';
                (document.head || document.documentElement).appendChild(style);
            }
            style.textContent = color === 'black' ? 'span.' + HL_CLASS + '{color:#000 !important}' : '';
        }
    };

    function closest(el, className) {
        while (el && el !== document.body) {
            if (el.nodeName === 'SPAN' && (' ' + el.className + ' ').indexOf(' ' + className + ' ') !== -1) {
                return el;
            }
            el = el.parentNode;
        }
        return null;
    }

    function onClick(event) {
        var note = closest(event.target, NOTE_CLASS);
        var span = closest(event.target, HL_CLASS);
        if (note) {
            callJava('webClickItemType', 'click_note', note.getAttribute('data-id'), note.getAttribute('data-ic-id') || '');
        } else if (span) {
            var id = span.getAttribute('data-id');
            var others = document.querySelectorAll('span.' + HL_CLASS);
            for (var i = 0; i < others.length; i++) {
                others[i].style.outline = others[i].getAttribute('data-id') === id ? '1px dashed #555' : '';
            }
            callJava('webClickItemType', 'click_highlight', id, span.getAttribute('data-long-id') || '');
        } else {
            callJava('webClickItemType', 'click_blank', '', '');
        }
    }

    var lastScrollY = window.pageYOffset;

    function onScroll() {
        var y = window.pageYOffset;
        if (y > lastScrollY + 10 && y > 50) {
            callJava('hideTopbar');
        } else if (y < lastScrollY - 10) {
            callJava('showTopbar');
        }
        lastScrollY = y;
    }

    // The page's title and the HTML of its article (else main, else body) without scripts,
    // styles and page chrome.
    function readability() {
        var main = document.querySelector('article') || document.querySelector('main') || document.body;
        var copy = main.cloneNode(true);
        var drop = copy.querySelectorAll('script, style, noscript, iframe, nav, header, footer, aside, form');
        for (var i = 0; i < drop.length; i++) {
            drop[i].parentNode.removeChild(drop[i]);
        }
        return JSON.stringify({title: document.title, content: copy.innerHTML});
    }

    function start() {
        if (!window.Garsalor || !window.Garsalor.HighlighterApp) {
            window.Garsalor = window.Garsalor || {};
            window.Garsalor.HighlighterApp = app;
            document.addEventListener('click', onClick, false);
            window.addEventListener('scroll', onScroll, false);
        }
        callJava('onHighlighterAppReady', location.href);
        callJava('readabilityBack', readability());
    }

    if (document.readyState === 'loading') {
        document.addEventListener('DOMContentLoaded', start, false);
    } else {
        start();
    }
})();
