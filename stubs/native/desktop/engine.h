/*
 * Stand-in for the native XCalibur engine (not in the repo): what the desktop stand-in's sources share
 * about the recognizer (recognizer.c) and what the recognizer asks of the dictionary (words.c), the
 * grammars (jsgf.c) and the profile store (profiles.c). Compiled into libxcalibur.so.
 *
 * Each hook below has a weak default in recognizer.c, so the library links without the file that
 * implements it; that file's strong definition replaces the default.
 */
#ifndef XC_ENGINE_H
#define XC_ENGINE_H

#include "../common.h"

#include <pthread.h>

/* Handle types of the recognizer's objects. */
#define XC_T_RECOGNIZER "recognizer"
#define XC_T_CONTEXT "context"
#define XC_T_PROPERTIES "properties"

/* The Java classes the recognizer's objects are wrapped in (the classes callers cast to). */
#define XC_CLS_CONTEXT_GRAMMAR "com/talmezo/recognition/IRecognizerContextGrammar"
#define XC_CLS_CONTEXT_DICTATION "com/talmezo/recognition/IRecognizerContextDictation"
#define XC_CLS_SPEAKER_MANAGER "com/jalmevan/xcalibur/recognition/SpeakerManager"
#define XC_CLS_USER_PROFILE "com/jalmevan/xcalibur/recognition/UserProfile"
#define XC_CLS_DICTIONARY "com/jalmevan/xcalibur/recognition/Dictionary"
#define XC_CLS_RULE_NAME "com/jalmevan/xcalibur/grammar/RuleName"

enum { XC_CONTEXT_GRAMMAR, XC_CONTEXT_DICTATION };

/* A result held by a context: tokens spread over [start, end] ms of the segment. */
typedef struct {
    int available, final_, id;
    int token_n;
    char **written, **spoken;   /* token_n each, malloc'ed */
    int *starts, *ends;         /* ms, token_n each */
    int start, end;             /* ms */
    float confidence;
    char *rule;                 /* grammar context: the rule name (as the grammar gives it), or NULL */
    char **tags;                /* grammar context: tag_n tags */
    int tag_n;
} xc_result;

struct xc_recognizer;

/* A recognition context (handle type XC_T_CONTEXT), owned by its recognizer. */
typedef struct xc_context {
    int kind;                   /* XC_CONTEXT_GRAMMAR or XC_CONTEXT_DICTATION */
    struct xc_recognizer *recognizer;   /* NULL once the recognizer is gone */
    jlong dictionary;           /* the recognizer's dictionary handle (shared by both contexts) */
    jlong grammar_set;          /* grammar context: handle given by setGrammarSet (a reference held), or 0 */
    int active;
    xc_result result;
} xc_context;

/* The recognizer (handle type XC_T_RECOGNIZER) behind RecognizerSync. */
typedef struct xc_recognizer {
    pthread_mutex_t lock;
    jlong contexts[2];          /* [XC_CONTEXT_GRAMMAR], [XC_CONTEXT_DICTATION] */
    jlong dictionary;           /* one dictionary, made by xc_dictionary_new */
    jlong descriptor;           /* ObjectDescriptor (a Properties handle): profileDbName, defaultSpeaker, ... */
    jlong vad;                  /* the voice activity detector, or 0 */
    jlong speaker_manager;      /* opened on first getSpeakerManager, by xc_speaker_manager_open */
    jlong user_profile;         /* set by setUserProfile (a reference held), or 0 */
    jlong audio;                /* the segment given by setAudioSource (a reference held), or 0 */
    float wildcard_model_penalty, speed_vs_accuracy;
    int complete_timeout;
    int result_n;               /* results made so far (result ids count up from 1) */
} xc_recognizer;

/* The recognizer's context of that kind (its handle), or 0. */
jlong xc_recognizer_context(xc_recognizer *r, int kind);

/* Property lists (properties.c, handle type XC_T_PROPERTIES, wrapped as util.Properties or
 * recognition.ObjectDescriptor): a new empty one (one reference), set a value, a value (malloc'ed) or NULL. */
jlong xc_properties_new(void);
void xc_properties_set(jlong properties, const char *name, const char *value);
char *xc_properties_get(jlong properties, const char *name);

/* A value of the recognizer's descriptor (profileDbName, defaultSpeaker, language, ...), malloc'ed, or NULL. */
char *xc_recognizer_property(xc_recognizer *r, const char *name);

/* The character reader behind base.IReader (handle type "reader"): StringReader_ (files.c) makes one over
 * the string's UTF-16 chars; IReader.read/close (files.c) hand them out. JsgfReader_ reads the chars of its
 * IReader argument from here (xc_get(handle, XC_T_READER)). */
#define XC_T_READER "reader"
typedef struct {
    jchar *chars;
    size_t n, pos;
} xc_reader;

/*
 * Hooks implemented elsewhere (weak defaults in recognizer.c).
 */

/* words.c: a new empty dictionary handle (one reference, the caller's), wrapped as XC_CLS_DICTIONARY. The
 * default makes a handle of type "dictionary" without data. */
jlong xc_dictionary_new(void);

/* jsgf.c: the first sentence of the first enabled public rule of the grammar set's grammars (first
 * alternatives, optional parts left out, repeats once), for the grammar context's scripted result. */
typedef struct {
    char **tokens;              /* token_n tokens, malloc'ed */
    int token_n;
    char *rule;                 /* the rule's full name "grammar.rule", malloc'ed */
    char **tags;                /* tag_n tags met on the way ({...} without the braces), malloc'ed */
    int tag_n;
} xc_sentence;
/* Returns 0 and fills out (freed with xc_sentence_free), or -1 if no enabled public rule gives one. The
 * default returns -1. */
int xc_grammar_first_sentence(jlong grammar_set, xc_sentence *out);
void xc_sentence_free(xc_sentence *s);      /* implemented in recognizer.c */

/* jsgf.c: a new rule name handle (one reference, the caller's) for the name as xc_sentence gives it, wrapped
 * as XC_CLS_RULE_NAME (so IRuleName.getSimpleRuleName works on it). The default makes a handle of type
 * "rulename" holding a copy of the string. */
jlong xc_rule_name_new(const char *name);

/* profiles.c: the speaker manager of the profile database db_name (a directory; NULL: "profiles") with the
 * default speaker given (may be NULL); a new handle with one reference (the caller's), wrapped as
 * XC_CLS_SPEAKER_MANAGER. User profiles it hands out are wrapped as XC_CLS_USER_PROFILE; the recognizer only
 * holds their handles. The default makes a handle of type "speakermanager" without data. */
jlong xc_speaker_manager_open(const char *db_name, const char *default_speaker);

/* profiles.c: takes back the words of the profile applied before, then puts the new words of the user profile
 * (a handle wrapped as XC_CLS_USER_PROFILE) into the dictionary and takes the words its word list removes out
 * of it. The default does nothing. */
void xc_profile_apply_words(JNIEnv *env, jlong user_profile, jlong dictionary);

#endif
