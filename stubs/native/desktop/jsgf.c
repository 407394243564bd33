/*
 * Stand-in for the native XCalibur engine (not in the repo): a small JSGF reader and the rule grammars
 * (JsgfReader, RuleGrammarJsgf, IRuleGrammar, GrammarSet, CFGTokenVocab, IRuleName). It reads the header,
 * "grammar", "import", "public", doc comments, rules with alternatives and weights, optional [ ] and
 * grouped ( ) parts, repeats * and +, {tags} and quoted tokens; a syntax error is a GrammarException
 * naming its line and character. A grammar gives its text back as JSGF. Compiled into libxcalibur.so.
 */
#include "words.h"

#include <ctype.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define T_JSGF_READER "jsgfreader"
#define T_GRAMMAR "rulegrammar"
#define T_GRAMMAR_SET "grammarset"
#define T_TOKEN_VOCAB "tokenvocab"
#define T_RULE_NAME "rulename"
#define CLS_GRAMMAR "com/jalmevan/xcalibur/grammar/RuleGrammarJsgf"
#define CLS_TOKEN_VOCAB "com/jalmevan/xcalibur/grammar/CFGTokenVocab"
#define GRAMMAR_EXCEPTION "javax/speech/recognition/GrammarException"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* ---- the token vocabulary a grammar set shares ---- */

static void vocab_free(void *data) {
    xc_strlist_free(data);
    free(data);
}

static void vocab_put(jlong vocab, const char *token) {
    xc_strlist *v = xc_get(vocab, T_TOKEN_VOCAB);
    if (v && xc_strlist_find(v, token) < 0)
        xc_strlist_add(v, token);
}

/* ---- rule expansions ---- */

enum { N_TOKEN, N_REF, N_SEQ, N_ALT, N_OPT, N_STAR, N_PLUS, N_TAG };

typedef struct node {
    int kind;
    char *text;             /* token, rule reference or tag */
    struct node **kids;
    char **weights;         /* N_ALT: the weight of each alternative as written, or NULL */
    int n;
} node;

static node *node_new(int kind, const char *text) {
    node *e = calloc(1, sizeof *e);
    e->kind = kind;
    e->text = xc_dup(text);
    return e;
}

static void node_add(node *e, node *kid, char *weight) {
    e->kids = realloc(e->kids, (e->n + 1) * sizeof *e->kids);
    e->weights = realloc(e->weights, (e->n + 1) * sizeof *e->weights);
    e->kids[e->n] = kid;
    e->weights[e->n++] = weight;
}

static void node_free(node *e) {
    if (!e)
        return;
    for (int i = 0; i < e->n; i++) {
        node_free(e->kids[i]);
        free(e->weights[i]);
    }
    free(e->kids);
    free(e->weights);
    free(e->text);
    free(e);
}

/* ---- grammars ---- */

typedef struct {
    char *name, *doc;
    int is_public, enabled;
    node *body;
} rule;

typedef struct {
    char *name, *doc;
    xc_strlist imports;     /* "a.b.rule" or "a.b.*" */
    rule *rules;
    int rule_n;
    jlong vocab;
} grammar;

static void grammar_clear_rules(grammar *g) {
    for (int i = 0; i < g->rule_n; i++) {
        free(g->rules[i].name);
        free(g->rules[i].doc);
        node_free(g->rules[i].body);
    }
    free(g->rules);
    g->rules = NULL;
    g->rule_n = 0;
}

static void grammar_free(void *data) {
    grammar *g = data;
    grammar_clear_rules(g);
    xc_strlist_free(&g->imports);
    free(g->name);
    free(g->doc);
    if (g->vocab)
        xc_release(g->vocab);
    free(g);
}

static rule *grammar_rule(grammar *g, const char *name) {
    for (int i = 0; i < g->rule_n; i++)
        if (strcmp(g->rules[i].name, name) == 0)
            return &g->rules[i];
    return NULL;
}

/* ---- the reader ---- */

typedef struct {
    char *text;             /* UTF-8 */
    size_t pos;
    int line, column;       /* of pos, from 1 */
    char *doc;              /* the last doc comment read */
    char error[512];
} reader;

static void reader_free(void *data) {
    reader *r = data;
    free(r->text);
    free(r->doc);
    free(r);
}

static int peek(reader *r, size_t ahead) {
    size_t i;
    for (i = 0; i < ahead && r->text[r->pos + i]; i++)
        ;
    return (unsigned char) r->text[r->pos + i];
}

static void advance(reader *r) {
    unsigned char c = r->text[r->pos];
    if (!c)
        return;
    r->pos++;
    if (c == '\n') {
        r->line++;
        r->column = 1;
    } else if ((c & 0xC0) != 0x80) {
        r->column++;
    }
}

static int fail(reader *r, const char *fmt, ...) {
    if (r->error[0])
        return -1;
    char msg[400];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(msg, sizeof msg, fmt, ap);
    va_end(ap);
    snprintf(r->error, sizeof r->error, "line %d, char %d: %s", r->line, r->column, msg);
    return -1;
}

/* Skips white space and comments; a doc comment becomes the last one read. */
static int skip(reader *r) {
    for (;;) {
        int c = peek(r, 0);
        if (isspace(c)) {
            advance(r);
        } else if (c == '/' && peek(r, 1) == '/') {
            while (peek(r, 0) && peek(r, 0) != '\n')
                advance(r);
        } else if (c == '/' && peek(r, 1) == '*') {
            int doc = peek(r, 2) == '*' && peek(r, 3) != '/';
            advance(r);
            advance(r);
            size_t start = r->pos;
            while (peek(r, 0) && !(peek(r, 0) == '*' && peek(r, 1) == '/'))
                advance(r);
            if (!peek(r, 0))
                return fail(r, "unterminated comment");
            if (doc) {
                free(r->doc);
                r->doc = strndup(r->text + start - 2, r->pos - start + 4);
            }
            advance(r);
            advance(r);
        } else {
            return 0;
        }
    }
}

static int special(int c) {
    return c == 0 || isspace(c) || strchr(";=|*+<>()[]{}/\"", c) != NULL;
}

/* A name or token (no special characters), malloc'ed, or NULL. */
static char *word(reader *r) {
    size_t start = r->pos;
    while (!special(peek(r, 0)))
        advance(r);
    return r->pos > start ? strndup(r->text + start, r->pos - start) : NULL;
}

static int expect(reader *r, int c) {
    if (skip(r))
        return -1;
    if (peek(r, 0) != c)
        return peek(r, 0) ? fail(r, "'%c' expected", c) : fail(r, "'%c' expected at the end", c);
    advance(r);
    return 0;
}

/* The text up to the closing character (quotes and tags), malloc'ed; \ escapes the next character. */
static char *delimited(reader *r, int close, const char *what) {
    advance(r);
    xc_buffer b = {0};
    for (;;) {
        int c = peek(r, 0);
        if (!c || (c == '\n' && close == '"')) {
            xc_buffer_free(&b);
            fail(r, "unterminated %s", what);
            return NULL;
        }
        advance(r);
        if (c == close)
            break;
        if (c == '\\' && peek(r, 0)) {
            c = peek(r, 0);
            advance(r);
        }
        char ch = (char) c;
        xc_buffer_append(&b, &ch, 1);
    }
    xc_buffer_append(&b, "", 1);
    return (char *) b.data;
}

/* <name> after the '<'; malloc'ed. */
static char *rule_ref(reader *r) {
    advance(r);
    size_t start = r->pos;
    while (peek(r, 0) && peek(r, 0) != '>' && !isspace(peek(r, 0)) && !strchr(";=|<", peek(r, 0)))
        advance(r);
    if (peek(r, 0) != '>' || r->pos == start) {
        fail(r, "bad rule name");
        return NULL;
    }
    char *name = strndup(r->text + start, r->pos - start);
    advance(r);
    return name;
}

static node *alternatives(reader *r, grammar *g);

static node *primary(reader *r, grammar *g) {
    int c = peek(r, 0);
    if (c == '"') {
        char *t = delimited(r, '"', "quoted token");
        if (!t)
            return NULL;
        node *e = node_new(N_TOKEN, t);
        vocab_put(g->vocab, t);
        free(t);
        return e;
    }
    if (c == '<') {
        char *name = rule_ref(r);
        node *e = name ? node_new(N_REF, name) : NULL;
        free(name);
        return e;
    }
    if (c == '(' || c == '[') {
        advance(r);
        node *e = alternatives(r, g);
        if (e && expect(r, c == '(' ? ')' : ']')) {
            node_free(e);
            return NULL;
        }
        if (e && c == '[') {
            node *o = node_new(N_OPT, NULL);
            node_add(o, e, NULL);
            e = o;
        }
        return e;
    }
    char *t = word(r);
    if (!t) {
        if (c)
            fail(r, "unexpected '%c'", c);
        else
            fail(r, "unexpected end of grammar");
        return NULL;
    }
    node *e = node_new(N_TOKEN, t);
    vocab_put(g->vocab, t);
    free(t);
    return e;
}

/* A primary followed by any * + and {tag}. */
static node *item(reader *r, grammar *g) {
    node *e = primary(r, g);
    while (e) {
        if (skip(r)) {
            node_free(e);
            return NULL;
        }
        int c = peek(r, 0);
        node *w;
        if (c == '*' || c == '+') {
            advance(r);
            w = node_new(c == '*' ? N_STAR : N_PLUS, NULL);
        } else if (c == '{') {
            char *tag = delimited(r, '}', "tag");
            if (!tag) {
                node_free(e);
                return NULL;
            }
            w = node_new(N_TAG, tag);
            free(tag);
        } else {
            break;
        }
        node_add(w, e, NULL);
        e = w;
    }
    return e;
}

static node *sequence(reader *r, grammar *g) {
    node *s = node_new(N_SEQ, NULL);
    for (;;) {
        if (skip(r))
            break;
        int c = peek(r, 0);
        if (c == ';' || c == '|' || c == ')' || c == ']' || c == 0 || (c == '/' && s->n == 0))
            break;
        node *e = item(r, g);
        if (!e)
            break;
        node_add(s, e, NULL);
    }
    if (r->error[0] || s->n == 0) {
        if (!r->error[0])
            fail(r, "empty expansion");
        node_free(s);
        return NULL;
    }
    if (s->n == 1) {
        node *e = s->kids[0];
        s->n = 0;
        node_free(s);
        return e;
    }
    return s;
}

/* A weight "/1.5/" before an alternative, malloc'ed, or NULL. */
static char *weight(reader *r) {
    if (skip(r) || peek(r, 0) != '/')
        return NULL;
    advance(r);
    size_t start = r->pos;
    while (peek(r, 0) && peek(r, 0) != '/' && !isspace(peek(r, 0)))
        advance(r);
    char *w = strndup(r->text + start, r->pos - start);
    char *end;
    strtod(w, &end);
    if (peek(r, 0) != '/' || !*w || *end) {
        free(w);
        fail(r, "bad weight");
        return NULL;
    }
    advance(r);
    return w;
}

static node *alternatives(reader *r, grammar *g) {
    node *a = node_new(N_ALT, NULL);
    for (;;) {
        char *w = weight(r);
        node *s = r->error[0] ? NULL : sequence(r, g);
        if (!s) {
            free(w);
            node_free(a);
            return NULL;
        }
        node_add(a, s, w);
        if (skip(r) || peek(r, 0) != '|')
            break;
        advance(r);
    }
    if (r->error[0]) {
        node_free(a);
        return NULL;
    }
    if (a->n == 1 && !a->weights[0]) {
        node *e = a->kids[0];
        a->n = 0;
        node_free(a);
        return e;
    }
    return a;
}

/* Is the next word kw (followed by a non-name character)? */
static int keyword(reader *r, const char *kw) {
    size_t n = strlen(kw);
    return strncmp(r->text + r->pos, kw, n) == 0 && special((unsigned char) r->text[r->pos + n]);
}

static void skip_word(reader *r, const char *kw) {
    for (size_t i = 0; kw[i]; i++)
        advance(r);
}

/* import <name>; public <rule> = ...; <rule> = ...; up to the end. */
static int body(reader *r, grammar *g) {
    for (;;) {
        free(r->doc);
        r->doc = NULL;
        if (skip(r))
            return -1;
        if (!peek(r, 0))
            return 0;
        if (keyword(r, "import")) {
            skip_word(r, "import");
            if (skip(r))
                return -1;
            if (peek(r, 0) != '<')
                return fail(r, "'<' expected after import");
            char *name = rule_ref(r);
            if (!name)
                return -1;
            if (xc_strlist_find(&g->imports, name) < 0)
                xc_strlist_add(&g->imports, name);
            free(name);
            if (expect(r, ';'))
                return -1;
            continue;
        }
        char *doc = r->doc;
        r->doc = NULL;
        int is_public = keyword(r, "public");
        if (is_public) {
            skip_word(r, "public");
            if (skip(r)) {
                free(doc);
                return -1;
            }
        }
        if (peek(r, 0) != '<') {
            free(doc);
            return fail(r, "rule definition expected");
        }
        char *name = rule_ref(r);
        node *e = NULL;
        if (name && !expect(r, '='))
            e = alternatives(r, g);
        /* the last rule may end with the text, without its ';' */
        if (e && !(skip(r) == 0 && !peek(r, 0)) && expect(r, ';')) {
            node_free(e);
            e = NULL;
        }
        if (!e) {
            free(name);
            free(doc);
            return -1;
        }
        rule *old = grammar_rule(g, name);
        if (old) {
            free(name);
            free(doc);
            node_free(e);
            return fail(r, "rule <%s> defined twice", old->name);
        }
        g->rules = realloc(g->rules, (g->rule_n + 1) * sizeof *g->rules);
        g->rules[g->rule_n++] = (rule) {name, doc, is_public, 0, e};
    }
}

/* ---- JsgfReader ---- */

#define JR(name) Java_com_jalmevan_xcalibur_grammar_JsgfReader_##name

JNIEXPORT jlong JNICALL JR(JsgfReader_1)(JNIEnv *env, jclass cls, jobject source, jint options) {
    xc_reader *in = xc_data(env, source, XC_T_READER);
    if (!in)
        return 0;
    jstring s = (*env)->NewString(env, in->chars + in->pos, (jsize) (in->n - in->pos));
    in->pos = in->n;
    reader *r = calloc(1, sizeof *r);
    r->text = xc_string(env, s);
    (*env)->DeleteLocalRef(env, s);
    if (!r->text)
        r->text = strdup("");
    r->line = r->column = 1;
    return xc_new(T_JSGF_READER, r, reader_free);
}

JNIEXPORT jint JNICALL JR(getLineNumber)(JNIEnv *env, jobject self) {
    reader *r = xc_data(env, self, T_JSGF_READER);
    return r ? r->line : 0;
}

JNIEXPORT jint JNICALL JR(getLineCharacter)(JNIEnv *env, jobject self) {
    reader *r = xc_data(env, self, T_JSGF_READER);
    return r ? r->column : 0;
}

JNIEXPORT jstring JNICALL JR(getLastDocComment)(JNIEnv *env, jobject self) {
    reader *r = xc_data(env, self, T_JSGF_READER);
    return r && r->doc ? (*env)->NewStringUTF(env, r->doc) : NULL;
}

/* "#JSGF V1.0 [encoding [locale]];" as its words; none if the text does not start with a header. */
JNIEXPORT jobjectArray JNICALL JR(readHeader)(JNIEnv *env, jobject self) {
    reader *r = xc_data(env, self, T_JSGF_READER);
    if (!r)
        return NULL;
    xc_strlist words = {0};
    while (isspace(peek(r, 0)))
        advance(r);
    if (strncmp(r->text + r->pos, "#JSGF", 5) == 0) {
        skip_word(r, "#JSGF");
        for (;;) {
            while (peek(r, 0) == ' ' || peek(r, 0) == '\t')
                advance(r);
            int c = peek(r, 0);
            if (c == ';') {
                advance(r);
                break;
            }
            char *w = word(r);
            if (!w) {
                fail(r, "bad JSGF header");
                xc_strlist_free(&words);
                xc_throw_class(env, GRAMMAR_EXCEPTION, "%s", r->error);
                r->error[0] = '\0';
                return NULL;
            }
            xc_strlist_add(&words, w);
            free(w);
        }
    }
    jobjectArray a = xc_string_array(env, words.items, words.n);
    xc_strlist_free(&words);
    return a;
}

JNIEXPORT jstring JNICALL JR(readGrammarName)(JNIEnv *env, jobject self) {
    reader *r = xc_data(env, self, T_JSGF_READER);
    if (!r)
        return NULL;
    char *name = NULL;
    if (!skip(r)) {
        if (!keyword(r, "grammar")) {
            fail(r, "'grammar' expected");
        } else {
            skip_word(r, "grammar");
            if (!skip(r) && !(name = word(r)))
                fail(r, "grammar name expected");
            else if (expect(r, ';')) {
                free(name);
                name = NULL;
            }
        }
    }
    if (!name) {
        xc_throw_class(env, GRAMMAR_EXCEPTION, "%s", r->error);
        r->error[0] = '\0';
        return NULL;
    }
    jstring s = (*env)->NewStringUTF(env, name);
    free(name);
    return s;
}

/* ---- RuleGrammarJsgf / IRuleGrammar ---- */

#define RG(name) Java_com_jalmevan_xcalibur_grammar_RuleGrammarJsgf_##name

JNIEXPORT jlong JNICALL RG(RuleGrammarJsgf_1__Ljava_lang_String_2Lcom_jalmevan_xcalibur_grammar_CFGTokenVocab_2)(
        JNIEnv *env, jclass cls, jstring name, jobject vocab) {
    grammar *g = calloc(1, sizeof *g);
    g->name = xc_string(env, name);
    if (!g->name)
        g->name = strdup("");
    g->vocab = xc_handle(env, vocab);
    if (g->vocab && xc_get(g->vocab, T_TOKEN_VOCAB))
        xc_addref(g->vocab);
    else
        g->vocab = xc_new(T_TOKEN_VOCAB, calloc(1, sizeof(xc_strlist)), vocab_free);
    return xc_new(T_GRAMMAR, g, grammar_free);
}

/* The binary grammar form is not read by this stand-in. */
JNIEXPORT jlong JNICALL
RG(RuleGrammarJsgf_1__Lcom_jalmevan_xcalibur_base_ObjectInputStream_2Lcom_jalmevan_xcalibur_grammar_CFGTokenVocab_2)(
        JNIEnv *env, jclass cls, jobject in, jobject vocab) {
    xc_throw_class(env, GRAMMAR_EXCEPTION, "binary grammars (.gram.xc) are not supported; use the JSGF text");
    return 0;
}

JNIEXPORT void JNICALL RG(loadJsgfBody)(JNIEnv *env, jobject self, jobject chars) {
    grammar *g = xc_data(env, self, T_GRAMMAR);
    reader *r = g ? xc_data(env, chars, T_JSGF_READER) : NULL;
    if (!r)
        return;
    pthread_mutex_lock(&lock);
    int failed = body(r, g);
    pthread_mutex_unlock(&lock);
    if (failed) {
        xc_throw_class(env, GRAMMAR_EXCEPTION, "grammar %s: %s", g->name, r->error);
        r->error[0] = '\0';
    }
}

JNIEXPORT void JNICALL RG(setGrammarDocComment)(JNIEnv *env, jobject self, jstring doc) {
    grammar *g = xc_data(env, self, T_GRAMMAR);
    if (g) {
        free(g->doc);
        g->doc = xc_string(env, doc);
    }
}

JNIEXPORT jstring JNICALL RG(getGrammarDocComment)(JNIEnv *env, jobject self) {
    grammar *g = xc_data(env, self, T_GRAMMAR);
    return g && g->doc ? (*env)->NewStringUTF(env, g->doc) : NULL;
}

JNIEXPORT jobject JNICALL RG(getTokenVocab)(JNIEnv *env, jobject self) {
    grammar *g = xc_data(env, self, T_GRAMMAR);
    return g ? xc_wrap(env, CLS_TOKEN_VOCAB, g->vocab) : NULL;
}

/* The grammar an import names: "a.b.rule" and "a.b.*" are in grammar "a.b". */
static char *import_grammar(const char *import) {
    const char *dot = strrchr(import, '.');
    return dot ? strndup(import, dot - import) : strdup(import);
}

JNIEXPORT jobjectArray JNICALL RG(listImports)(JNIEnv *env, jobject self) {
    grammar *g = xc_data(env, self, T_GRAMMAR);
    if (!g)
        return NULL;
    jlong *names = calloc(g->imports.n + 1, sizeof *names);
    for (int i = 0; i < g->imports.n; i++)
        names[i] = xc_rule_name_new(g->imports.items[i]);
    jobjectArray a = xc_wrap_array(env, "com/talmezo/grammar/IRuleName", XC_CLS_RULE_NAME, names, g->imports.n);
    for (int i = 0; i < g->imports.n; i++)
        xc_release(names[i]);
    free(names);
    return a;
}

/* ---- the text of a grammar ---- */

static void put(xc_buffer *b, const char *s) {
    xc_buffer_append(b, s, strlen(s));
}

static void put_token(xc_buffer *b, const char *t) {
    int quote = !*t;
    for (const char *p = t; *p; p++)
        quote |= special((unsigned char) *p);
    if (!quote) {
        put(b, t);
        return;
    }
    put(b, "\"");
    for (const char *p = t; *p; p++) {
        if (*p == '"' || *p == '\\')
            put(b, "\\");
        xc_buffer_append(b, p, 1);
    }
    put(b, "\"");
}

static void put_node(xc_buffer *b, const node *e, int grouped);

/* A part inside a sequence or under * + {}: alternatives and sequences get parentheses. */
static void put_part(xc_buffer *b, const node *e) {
    int paren = e->kind == N_ALT || e->kind == N_SEQ;
    if (paren)
        put(b, "(");
    put_node(b, e, 1);
    if (paren)
        put(b, ")");
}

static void put_node(xc_buffer *b, const node *e, int grouped) {
    switch (e->kind) {
    case N_TOKEN:
        put_token(b, e->text);
        break;
    case N_REF:
        put(b, "<");
        put(b, e->text);
        put(b, ">");
        break;
    case N_SEQ:
        for (int i = 0; i < e->n; i++) {
            if (i)
                put(b, " ");
            if (e->kids[i]->kind == N_SEQ || e->kids[i]->kind == N_ALT)
                put_part(b, e->kids[i]);
            else
                put_node(b, e->kids[i], 0);
        }
        break;
    case N_ALT:
        for (int i = 0; i < e->n; i++) {
            if (i)
                put(b, " | ");
            if (e->weights[i]) {
                put(b, "/");
                put(b, e->weights[i]);
                put(b, "/ ");
            }
            if (e->kids[i]->kind == N_ALT)
                put_part(b, e->kids[i]);
            else
                put_node(b, e->kids[i], 0);
        }
        break;
    case N_OPT:
        put(b, "[");
        put_node(b, e->kids[0], 1);
        put(b, "]");
        break;
    case N_STAR:
    case N_PLUS:
        put_part(b, e->kids[0]);
        put(b, e->kind == N_STAR ? "*" : "+");
        break;
    case N_TAG:
        put_part(b, e->kids[0]);
        put(b, " {");
        for (const char *p = e->text; *p; p++) {
            if (*p == '}' || *p == '\\')
                put(b, "\\");
            xc_buffer_append(b, p, 1);
        }
        put(b, "}");
        break;
    }
}

static char *grammar_text(const grammar *g) {
    xc_buffer b = {0};
    put(&b, "#JSGF V1.0;\n\n");
    if (g->doc) {
        put(&b, g->doc);
        put(&b, "\n");
    }
    put(&b, "grammar ");
    put(&b, g->name);
    put(&b, ";\n\n");
    for (int i = 0; i < g->imports.n; i++) {
        put(&b, "import <");
        put(&b, g->imports.items[i]);
        put(&b, ">;\n");
    }
    if (g->imports.n)
        put(&b, "\n");
    for (int i = 0; i < g->rule_n; i++) {
        const rule *ru = &g->rules[i];
        if (ru->doc) {
            put(&b, ru->doc);
            put(&b, "\n");
        }
        if (ru->is_public)
            put(&b, "public ");
        put(&b, "<");
        put(&b, ru->name);
        put(&b, "> = ");
        put_node(&b, ru->body, 0);
        put(&b, ";\n");
    }
    xc_buffer_append(&b, "", 1);
    return (char *) b.data;
}

static jstring text_of(JNIEnv *env, jobject self) {
    grammar *g = xc_data(env, self, T_GRAMMAR);
    if (!g)
        return NULL;
    pthread_mutex_lock(&lock);
    char *text = grammar_text(g);
    pthread_mutex_unlock(&lock);
    jstring s = (*env)->NewStringUTF(env, text);
    free(text);
    return s;
}

JNIEXPORT jstring JNICALL RG(toString__)(JNIEnv *env, jobject self) {
    return text_of(env, self);
}

JNIEXPORT jstring JNICALL RG(toFormatedString)(JNIEnv *env, jobject self) {
    return text_of(env, self);
}

JNIEXPORT jstring JNICALL RG(toString__Lcom_talmezo_grammar_IRuleGrammar_2)(JNIEnv *env, jclass cls, jobject g) {
    return text_of(env, g);
}

#define IRG(name) Java_com_talmezo_grammar_IRuleGrammar_##name

JNIEXPORT jstring JNICALL IRG(getGrammarName)(JNIEnv *env, jobject self) {
    grammar *g = xc_data(env, self, T_GRAMMAR);
    return g ? (*env)->NewStringUTF(env, g->name) : NULL;
}

/* Enables or disables every public rule. */
JNIEXPORT void JNICALL IRG(setEnabled__Z)(JNIEnv *env, jobject self, jboolean enabled) {
    grammar *g = xc_data(env, self, T_GRAMMAR);
    if (!g)
        return;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < g->rule_n; i++)
        if (g->rules[i].is_public)
            g->rules[i].enabled = enabled;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL IRG(setEnabled__Ljava_lang_String_2Z)(JNIEnv *env, jobject self, jstring name,
                                                             jboolean enabled) {
    grammar *g = xc_data(env, self, T_GRAMMAR);
    char *n = g ? xc_string(env, name) : NULL;
    if (!n)
        return;
    pthread_mutex_lock(&lock);
    rule *ru = grammar_rule(g, n);
    if (ru)
        ru->enabled = enabled;
    pthread_mutex_unlock(&lock);
    if (!ru)
        xc_throw_class(env, "java/lang/IllegalArgumentException", "no rule <%s> in grammar %s", n, g->name);
    free(n);
}

/* ---- GrammarSet ---- */

typedef struct {
    jlong vocab;
    jlong *grammars;
    int *top_level;
    int n;
} grammar_set;

static void set_free(void *data) {
    grammar_set *s = data;
    for (int i = 0; i < s->n; i++)
        xc_release(s->grammars[i]);
    free(s->grammars);
    free(s->top_level);
    xc_release(s->vocab);
    free(s);
}

static int set_index(grammar_set *s, const char *name) {
    for (int i = 0; i < s->n; i++) {
        grammar *g = xc_get(s->grammars[i], T_GRAMMAR);
        if (g && strcmp(g->name, name) == 0)
            return i;
    }
    return -1;
}

#define GS(name) Java_com_jalmevan_xcalibur_grammar_GrammarSet_##name

JNIEXPORT jlong JNICALL GS(GrammarSet_1)(JNIEnv *env, jclass cls) {
    grammar_set *s = calloc(1, sizeof *s);
    s->vocab = xc_new(T_TOKEN_VOCAB, calloc(1, sizeof(xc_strlist)), vocab_free);
    return xc_new(T_GRAMMAR_SET, s, set_free);
}

JNIEXPORT jobject JNICALL GS(getTokenVocab)(JNIEnv *env, jobject self) {
    grammar_set *s = xc_data(env, self, T_GRAMMAR_SET);
    return s ? xc_wrap(env, CLS_TOKEN_VOCAB, s->vocab) : NULL;
}

/* A grammar of the same name is replaced. */
JNIEXPORT void JNICALL GS(putGrammar)(JNIEnv *env, jobject self, jobject grammar_obj, jboolean top_level) {
    grammar_set *s = xc_data(env, self, T_GRAMMAR_SET);
    grammar *g = s ? xc_data(env, grammar_obj, T_GRAMMAR) : NULL;
    if (!g)
        return;
    jlong h = xc_handle(env, grammar_obj);
    pthread_mutex_lock(&lock);
    xc_addref(h);
    int i = set_index(s, g->name);
    if (i < 0) {
        s->grammars = realloc(s->grammars, (s->n + 1) * sizeof *s->grammars);
        s->top_level = realloc(s->top_level, (s->n + 1) * sizeof *s->top_level);
        i = s->n++;
    } else {
        xc_release(s->grammars[i]);
    }
    s->grammars[i] = h;
    s->top_level[i] = top_level;
    pthread_mutex_unlock(&lock);
}

static int set_query(JNIEnv *env, jobject self, jstring name, int top_level) {
    grammar_set *s = xc_data(env, self, T_GRAMMAR_SET);
    char *n = s ? xc_string(env, name) : NULL;
    if (!n)
        return 0;
    pthread_mutex_lock(&lock);
    int i = set_index(s, n);
    int result = i >= 0 && (!top_level || s->top_level[i]);
    pthread_mutex_unlock(&lock);
    free(n);
    return result;
}

JNIEXPORT jboolean JNICALL GS(contains)(JNIEnv *env, jobject self, jstring name) {
    return set_query(env, self, name, 0);
}

JNIEXPORT jboolean JNICALL GS(isTopLevel)(JNIEnv *env, jobject self, jstring name) {
    return set_query(env, self, name, 1);
}

JNIEXPORT jobject JNICALL GS(getGrammar)(JNIEnv *env, jobject self, jstring name) {
    grammar_set *s = xc_data(env, self, T_GRAMMAR_SET);
    char *n = s ? xc_string(env, name) : NULL;
    if (!n)
        return NULL;
    pthread_mutex_lock(&lock);
    int i = set_index(s, n);
    jlong h = i >= 0 ? s->grammars[i] : 0;
    pthread_mutex_unlock(&lock);
    free(n);
    return xc_wrap(env, CLS_GRAMMAR, h);
}

/* The grammars its imports name that the set does not hold yet. */
JNIEXPORT jobjectArray JNICALL RG(resolveImports)(JNIEnv *env, jobject self, jobject set) {
    grammar *g = xc_data(env, self, T_GRAMMAR);
    grammar_set *s = g ? xc_data(env, set, T_GRAMMAR_SET) : NULL;
    if (!s)
        return NULL;
    xc_strlist missing = {0};
    pthread_mutex_lock(&lock);
    for (int i = 0; i < g->imports.n; i++) {
        char *name = import_grammar(g->imports.items[i]);
        if (set_index(s, name) < 0 && xc_strlist_find(&missing, name) < 0)
            xc_strlist_add(&missing, name);
        free(name);
    }
    pthread_mutex_unlock(&lock);
    jobjectArray a = xc_string_array(env, missing.items, missing.n);
    xc_strlist_free(&missing);
    return a;
}

/* The rule a reference names, seen from grammar g: <rule>, <grammar.rule>, or a rule of an import. */
static rule *resolve(grammar_set *s, grammar *g, const char *ref, grammar **owner) {
    rule *ru = grammar_rule(g, ref);
    if (ru) {
        *owner = g;
        return ru;
    }
    const char *dot = strrchr(ref, '.');
    if (dot) {
        char *gname = strndup(ref, dot - ref);
        int i = set_index(s, gname);
        free(gname);
        grammar *o = i >= 0 ? xc_get(s->grammars[i], T_GRAMMAR) : NULL;
        ru = o ? grammar_rule(o, dot + 1) : NULL;
        if (ru && (ru->is_public || o == g)) {
            *owner = o;
            return ru;
        }
        return NULL;
    }
    for (int k = 0; k < g->imports.n; k++) {
        const char *imp = g->imports.items[k];
        char *gname = import_grammar(imp);
        const char *what = imp + strlen(gname) + 1;
        int i = set_index(s, gname);
        free(gname);
        grammar *o = i >= 0 ? xc_get(s->grammars[i], T_GRAMMAR) : NULL;
        if (o && (strcmp(what, "*") == 0 || strcmp(what, ref) == 0)) {
            ru = grammar_rule(o, ref);
            if (ru && ru->is_public) {
                *owner = o;
                return ru;
            }
        }
    }
    return NULL;
}

static int special_ref(const char *ref) {
    return strcmp(ref, "NULL") == 0 || strcmp(ref, "VOID") == 0;
}

static const char *check_refs(grammar_set *s, grammar *g, node *e) {
    if (e->kind == N_REF && !special_ref(e->text)) {
        grammar *o;
        if (!resolve(s, g, e->text, &o))
            return e->text;
    }
    for (int i = 0; i < e->n; i++) {
        const char *bad = check_refs(s, g, e->kids[i]);
        if (bad)
            return bad;
    }
    return NULL;
}

/* Every rule reference of the set's grammars must name a known rule. */
JNIEXPORT void JNICALL GS(commit)(JNIEnv *env, jobject self) {
    grammar_set *s = xc_data(env, self, T_GRAMMAR_SET);
    if (!s)
        return;
    char message[512] = "";
    pthread_mutex_lock(&lock);
    for (int i = 0; i < s->n && !message[0]; i++) {
        grammar *g = xc_get(s->grammars[i], T_GRAMMAR);
        for (int k = 0; g && k < g->rule_n && !message[0]; k++) {
            const char *bad = check_refs(s, g, g->rules[k].body);
            if (bad)
                snprintf(message, sizeof message, "grammar %s, rule <%s>: unknown rule <%s>", g->name,
                         g->rules[k].name, bad);
        }
    }
    pthread_mutex_unlock(&lock);
    if (message[0])
        xc_throw_class(env, GRAMMAR_EXCEPTION, "%s", message);
}

/* ---- the first sentence of the first enabled public rule (the grammar context's scripted result) ---- */

static int expand(grammar_set *s, grammar *g, node *e, xc_strlist *tokens, xc_strlist *tags, int depth) {
    if (depth > 50)
        return -1;
    switch (e->kind) {
    case N_TOKEN:
        xc_strlist_add(tokens, e->text);
        return 0;
    case N_REF: {
        if (strcmp(e->text, "NULL") == 0)
            return 0;
        grammar *o;
        rule *ru = special_ref(e->text) ? NULL : resolve(s, g, e->text, &o);
        return ru ? expand(s, o, ru->body, tokens, tags, depth + 1) : -1;
    }
    case N_SEQ:
        for (int i = 0; i < e->n; i++)
            if (expand(s, g, e->kids[i], tokens, tags, depth))
                return -1;
        return 0;
    case N_ALT:
        return expand(s, g, e->kids[0], tokens, tags, depth);
    case N_OPT:
        return 0;
    case N_TAG:
        if (expand(s, g, e->kids[0], tokens, tags, depth))
            return -1;
        xc_strlist_add(tags, e->text);
        return 0;
    default:    /* repeats: once */
        return expand(s, g, e->kids[0], tokens, tags, depth);
    }
}

int xc_grammar_first_sentence(jlong grammar_set_handle, xc_sentence *out) {
    grammar_set *s = xc_get(grammar_set_handle, T_GRAMMAR_SET);
    int result = -1;
    memset(out, 0, sizeof *out);
    if (!s)
        return -1;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < s->n && result; i++) {
        grammar *g = xc_get(s->grammars[i], T_GRAMMAR);
        for (int k = 0; g && k < g->rule_n && result; k++) {
            rule *ru = &g->rules[k];
            if (!ru->is_public || !ru->enabled)
                continue;
            xc_strlist tokens = {0}, tags = {0};
            if (expand(s, g, ru->body, &tokens, &tags, 0) == 0 && tokens.n > 0) {
                out->tokens = tokens.items;
                out->token_n = tokens.n;
                out->tags = tags.items;
                out->tag_n = tags.n;
                out->rule = malloc(strlen(g->name) + strlen(ru->name) + 2);
                sprintf(out->rule, "%s.%s", g->name, ru->name);
                result = 0;
            } else {
                xc_strlist_free(&tokens);
                xc_strlist_free(&tags);
            }
        }
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* ---- rule names and the token vocabulary ---- */

jlong xc_rule_name_new(const char *name) {
    return xc_new(T_RULE_NAME, strdup(name ? name : ""), free);
}

JNIEXPORT jstring JNICALL Java_com_talmezo_grammar_IRuleName_getSimpleRuleName(JNIEnv *env, jobject self) {
    const char *name = xc_data(env, self, T_RULE_NAME);
    if (!name)
        return NULL;
    const char *dot = strrchr(name, '.');
    return (*env)->NewStringUTF(env, dot ? dot + 1 : name);
}

JNIEXPORT jint JNICALL Java_com_jalmevan_xcalibur_grammar_CFGTokenVocab_getSize(JNIEnv *env, jobject self) {
    xc_strlist *v = xc_data(env, self, T_TOKEN_VOCAB);
    return v ? v->n : 0;
}

JNIEXPORT jstring JNICALL Java_com_jalmevan_xcalibur_grammar_CFGTokenVocab_getWord(JNIEnv *env, jobject self,
                                                                                   jint index) {
    xc_strlist *v = xc_data(env, self, T_TOKEN_VOCAB);
    if (!v)
        return NULL;
    if (index < 0 || index >= v->n) {
        xc_throw_class(env, "java/lang/IndexOutOfBoundsException", "token %d of %d", index, v->n);
        return NULL;
    }
    return (*env)->NewStringUTF(env, v->items[index]);
}
