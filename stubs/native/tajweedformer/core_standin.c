/*
 * Stand-in for the native recognition core: libtajweedformer_jni.so with the JNI functions that
 * ai.quaroren.tajweedformer.core.CoreNative declares. It is no engine: it keeps cores, models and
 * streams by handle, computes each stream's head frames from the samples pushed to it, reads token
 * names from the model's token list, keeps its recitation log in a state the host seals and stores
 * (CoreHost), and answers the other calls plainly. It holds no licence key,
 * so it can verify no lease: lease calls grant nothing, and what needs a lease (accelerator,
 * installing encrypted files) is refused with -5.
 *
 * Head order, classes and frame lengths follow the enum app.zenbenex.Head: log_probs (38 classes,
 * 40 ms), inter1_log_probs (38, 40 ms), boundary (1, 20 ms), conf (1, 20 ms).
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define ST_OK 0
#define ST_ARG (-1)
#define ST_NOMEM (-2)
#define ST_STORAGE (-3)
#define ST_MANIFEST (-4)
#define ST_NEEDS_LEASE (-5)
#define ST_LEASE_REFUSED (-6)
#define ST_ENGINE (-8)
#define ST_BUSY (-11)
#define ST_CLOSED (-100)

#define NHEADS 4
#define VOCAB 38
static const int HEAD_DIMS[NHEADS] = {VOCAB, VOCAB, 1, 1};
static const int HEAD_FRAME_MS[NHEADS] = {40, 40, 20, 20};
#define FRAME_MS 40
#define CHUNK_MS 320
#define MAX_SLOTS 256
#define MAX_RECITED 64

typedef struct {
    long long id;
    long long day;
    int surah, first, last, score, ties;
    int found, context, reported, finished;
    long long frames;
} recited_t;

typedef struct {
    int used;
    jobject host;
    int detail;
    int slot, exported;
    char roots[3][1024];
    int open_models;
    int attempts;
    int index_loaded;
    long long next_recited;
    long long generation;   /* raised with each saved state; the host keeps the anti-rollback counter */
    int nrecited;
    recited_t recited[MAX_RECITED];
} core_t;

typedef struct {
    int used;
    int core;
    int ntokens;
    char **tokens;
    int sample_rate;
    int threads;
    int pin;
} model_t;

typedef struct {
    int used;
    int model;
    int backend;
    int heads;
    int finished;
    float *pending;      /* samples of the frame not yet complete */
    int npending;
    int frame_len;       /* samples per 40 ms frame */
    float *frames;       /* all heads of each frame, FRAME_FLOATS a frame */
    int nframes, capframes;
} stream_t;

static int frame_floats(void) {
    int n = 0;
    for (int i = 0; i < NHEADS; i++) n += HEAD_DIMS[i] * (HEAD_FRAME_MS[i] == 40 ? 1 : 2);
    return n;
}

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static core_t cores[MAX_SLOTS];
static model_t models[MAX_SLOTS];
static stream_t streams[MAX_SLOTS];

/* Handles are a kind base plus the slot index, so a wrong or stale handle is refused, not used. */
#define CORE_BASE 0x10000LL
#define MODEL_BASE 0x20000LL
#define STREAM_BASE 0x30000LL

static core_t *core_of(jlong h) {
    long long i = h - CORE_BASE;
    return (i >= 0 && i < MAX_SLOTS && cores[i].used) ? &cores[i] : NULL;
}
static model_t *model_of(jlong h) {
    long long i = h - MODEL_BASE;
    return (i >= 0 && i < MAX_SLOTS && models[i].used) ? &models[i] : NULL;
}
static stream_t *stream_of(jlong h) {
    long long i = h - STREAM_BASE;
    return (i >= 0 && i < MAX_SLOTS && streams[i].used) ? &streams[i] : NULL;
}

static void set_status(JNIEnv *env, jintArray status, int code, int detail) {
    if (status == NULL) return;
    jsize n = (*env)->GetArrayLength(env, status);
    jint v[2] = {code, detail};
    (*env)->SetIntArrayRegion(env, status, 0, n < 2 ? n : 2, v);
}

static long long now_secs(void) { return (long long) time(NULL); }

/* ---- sealed state: the host seals, stores and counts it (CoreHost.stateSeal/saveState/stateOpen/counter*) ---- */

static jobject call_host(JNIEnv *env, jobject host, const char *name, const char *sig, jbyteArray arg) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, host), name, sig);
    jobject r = m == NULL ? NULL : (*env)->CallObjectMethod(env, host, m, arg);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); r = NULL; }
    return r;
}

static jlong host_counter(JNIEnv *env, jobject host, const char *name, const char *sig, jlong value) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, host), name, sig);
    jlong r = -1;
    if (m != NULL) r = sig[1] == ')' ? (*env)->CallLongMethod(env, host, m) : (jlong) (*env)->CallBooleanMethod(env, host, m, value);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); r = -1; }
    return r;
}

/* Saves the recitation log: plain text sealed by the host, then stored by it, then the counter raised. */
static void save_state(JNIEnv *env, core_t *k) {
    size_t cap = 128 + (size_t) k->nrecited * 160, n = 0; /* room for every number at full width */
    char *text = malloc(cap);
    k->generation++;
    n += snprintf(text + n, cap - n, "qlcore-standin-state 1\ngen %lld\nnext %lld\n", k->generation, k->next_recited);
    for (int i = 0; i < k->nrecited; i++) {
        recited_t *r = &k->recited[i];
        if (!r->finished) continue;
        n += snprintf(text + n, cap - n, "r %lld %lld %d %d %d %d %d %d %lld\n", r->id, r->day, r->surah, r->first,
                r->last, r->score, r->found, r->reported, r->frames);
    }
    jbyteArray plain = (*env)->NewByteArray(env, (jsize) n);
    (*env)->SetByteArrayRegion(env, plain, 0, (jsize) n, (const jbyte *) text);
    free(text);
    jbyteArray sealed = (jbyteArray) call_host(env, k->host, "stateSeal", "([B)[B", plain);
    if (sealed != NULL) {
        call_host(env, k->host, "saveState", "([B)V", sealed);
        host_counter(env, k->host, "counterRaise", "(J)Z", k->generation);
    }
}

/* Restores the log from the sealed state given to create, unless it does not open or is older than
 * the host's counter (a rolled-back file); then the core starts empty. */
static void load_state(JNIEnv *env, core_t *k, jbyteArray state) {
    jbyteArray plain = (jbyteArray) call_host(env, k->host, "stateOpen", "([B)[B", state);
    if (plain == NULL) return;
    jsize n = (*env)->GetArrayLength(env, plain);
    char *text = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, plain, 0, n, (jbyte *) text);
    text[n] = 0;
    long long gen = -1, next = 0;
    if (sscanf(text, "qlcore-standin-state 1\ngen %lld\nnext %lld", &gen, &next) == 2
            && gen >= host_counter(env, k->host, "counterGet", "()J", 0)) {
        k->generation = gen;
        k->next_recited = next;
        for (char *line = strstr(text, "\nr "); line != NULL && k->nrecited < MAX_RECITED; line = strstr(line + 1, "\nr ")) {
            recited_t *r = &k->recited[k->nrecited];
            memset(r, 0, sizeof *r);
            if (sscanf(line + 3, "%lld %lld %d %d %d %d %d %d %lld", &r->id, &r->day, &r->surah, &r->first, &r->last,
                    &r->score, &r->found, &r->reported, &r->frames) == 9) {
                r->finished = 1;
                k->nrecited++;
            }
        }
    }
    free(text);
}

/* ---- no handle ---- */

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_bind(JNIEnv *env, jclass c, jstring name) {
    /* The stand-in is its own core: any name binds, at API version 1. */
    return name == NULL ? 0 : 1;
}

JNIEXPORT jstring JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_version(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "1.0.0-standin");
}

JNIEXPORT jstring JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_notice(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "stand-in core: no engine, no licence key");
}

/* ---- cores ---- */

JNIEXPORT jlong JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_create(JNIEnv *env, jclass c, jobject host,
        jbyteArray key, jbyteArray state, jobjectArray paths, jbyteArray bootId, jint slot, jint exported,
        jintArray status) {
    if (host == NULL || key == NULL || paths == NULL || (*env)->GetArrayLength(env, paths) < 4) {
        set_status(env, status, ST_ARG, 0);
        return 0;
    }
    pthread_mutex_lock(&mu);
    int i = 0;
    while (i < MAX_SLOTS && cores[i].used) i++;
    if (i == MAX_SLOTS) {
        pthread_mutex_unlock(&mu);
        set_status(env, status, ST_NOMEM, 0);
        return 0;
    }
    core_t *k = &cores[i];
    memset(k, 0, sizeof *k);
    k->used = 1;
    k->host = (*env)->NewGlobalRef(env, host);
    k->slot = slot;
    k->exported = exported;
    /* Until setRoots, every root is the state directory (the fourth path). */
    jstring dir = (jstring) (*env)->GetObjectArrayElement(env, paths, 3);
    if (dir != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, dir, NULL);
        for (int r = 0; r < 3; r++) snprintf(k->roots[r], sizeof k->roots[r], "%s", s);
        (*env)->ReleaseStringUTFChars(env, dir, s);
    }
    if (state != NULL) load_state(env, k, state);
    pthread_mutex_unlock(&mu);
    set_status(env, status, ST_OK, 0);
    return CORE_BASE + i;
}

JNIEXPORT void JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_destroy(JNIEnv *env, jclass c, jlong h) {
    pthread_mutex_lock(&mu);
    core_t *k = core_of(h);
    if (k != NULL) {
        (*env)->DeleteGlobalRef(env, k->host);
        k->used = 0;
    }
    pthread_mutex_unlock(&mu);
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_detail(JNIEnv *env, jclass c, jlong h) {
    core_t *k = core_of(h);
    return k == NULL ? 0 : k->detail;
}

static jint fail(core_t *k, int code, int detail) {
    if (k != NULL) k->detail = detail;
    return code;
}

JNIEXPORT void JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_setRoots(JNIEnv *env, jclass c, jlong h,
        jstring files, jstring cdn, jstring device) {
    pthread_mutex_lock(&mu);
    core_t *k = core_of(h);
    jstring r[3] = {files, cdn, device};
    for (int i = 0; k != NULL && i < 3; i++) {
        if (r[i] == NULL) continue;
        const char *s = (*env)->GetStringUTFChars(env, r[i], NULL);
        snprintf(k->roots[i], sizeof k->roots[i], "%s", s);
        (*env)->ReleaseStringUTFChars(env, r[i], s);
    }
    pthread_mutex_unlock(&mu);
}

/* ---- the lease: nothing is granted ---- */

JNIEXPORT jobjectArray JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_leaseAsk(JNIEnv *env, jclass c,
        jlong h, jstring challenge, jstring build, jintArray status) {
    core_t *k = core_of(h);
    if (k == NULL || challenge == NULL || build == NULL) {
        set_status(env, status, k == NULL ? ST_CLOSED : ST_ARG, 0);
        return NULL;
    }
    /* The request states what this core is; the answer would have to be signed by the licensor. */
    const char *ch = (*env)->GetStringUTFChars(env, challenge, NULL);
    const char *b = (*env)->GetStringUTFChars(env, build, NULL);
    size_t n = strlen(ch) + strlen(b) + 128;
    char *json = malloc(n);
    snprintf(json, n, "{\"core\":\"1.0.0-standin\",\"challenge\":\"%s\",\"build\":\"%s\",\"slot\":%d}", ch, b, k->slot);
    (*env)->ReleaseStringUTFChars(env, challenge, ch);
    (*env)->ReleaseStringUTFChars(env, build, b);
    jobjectArray out = (*env)->NewObjectArray(env, 2, (*env)->FindClass(env, "java/lang/String"), NULL);
    (*env)->SetObjectArrayElement(env, out, 0, (*env)->NewStringUTF(env, json));
    (*env)->SetObjectArrayElement(env, out, 1, (*env)->NewStringUTF(env, ""));
    free(json);
    set_status(env, status, ST_OK, 0);
    return out;
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_leaseAccept(JNIEnv *env, jclass c, jlong h,
        jbyteArray lease, jbyteArray manifest, jstring build, jlongArray out) {
    core_t *k = core_of(h);
    if (k == NULL) return ST_CLOSED;
    /* No licensor key here, so no lease verifies: refused, detail 2 (signature). */
    return fail(k, ST_LEASE_REFUSED, 2);
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_leasePiece(JNIEnv *env, jclass c, jlong h, jbyteArray piece) {
    core_t *k = core_of(h);
    return k == NULL ? ST_CLOSED : fail(k, ST_LEASE_REFUSED, 2);
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_leaseAttempt(JNIEnv *env, jclass c, jlong h, jint attempt) {
    core_t *k = core_of(h);
    if (k == NULL) return ST_CLOSED;
    k->attempts++;
    return ST_OK;
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_leaseGrace(JNIEnv *env, jclass c, jlong h, jlongArray out) {
    core_t *k = core_of(h);
    if (k == NULL) return ST_CLOSED;
    jlong zero = 0;
    if (out != NULL && (*env)->GetArrayLength(env, out) > 0) (*env)->SetLongArrayRegion(env, out, 0, 1, &zero);
    return 0; /* no lease, so no grace */
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_refusalAccept(JNIEnv *env, jclass c, jlong h,
        jbyteArray body, jstring id) {
    core_t *k = core_of(h);
    /* A signed refusal cannot be verified without the licensor's key. */
    return k == NULL ? ST_CLOSED : fail(k, ST_MANIFEST, 3);
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_tick(JNIEnv *env, jclass c, jlong h, jlongArray out) {
    core_t *k = core_of(h);
    if (k == NULL) return ST_CLOSED;
    if (out == NULL || (*env)->GetArrayLength(env, out) < 7) return fail(k, ST_ARG, 0);
    /* hasLease, valid, refreshDue, stopped, now, exp, refreshAfter: no lease held. */
    jlong v[7] = {0, 0, 0, 0, now_secs(), 0, 0};
    (*env)->SetLongArrayRegion(env, out, 0, 7, v);
    return ST_OK;
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_accelAllowed(JNIEnv *env, jclass c, jlong h) {
    core_t *k = core_of(h);
    return k == NULL ? ST_CLOSED : 0;
}

JNIEXPORT jstring JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_accelPrepare(JNIEnv *env, jclass c, jlong h,
        jlong model, jstring kind, jstring runtime, jintArray status) {
    core_t *k = core_of(h);
    set_status(env, status, k == NULL ? ST_CLOSED : ST_NEEDS_LEASE, 0);
    return NULL;
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_accelRelease(JNIEnv *env, jclass c, jlong h) {
    return ST_OK;
}

JNIEXPORT jstring JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_attestSig(JNIEnv *env, jclass c, jlong h,
        jstring challenge, jintArray status) {
    set_status(env, status, core_of(h) == NULL ? ST_CLOSED : ST_NEEDS_LEASE, 0);
    return NULL;
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_install(JNIEnv *env, jclass c, jlong h,
        jbyteArray data, jstring name) {
    core_t *k = core_of(h);
    /* Encrypted files open only under a lease. */
    return k == NULL ? ST_CLOSED : fail(k, ST_NEEDS_LEASE, 0);
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_usage(JNIEnv *env, jclass c, jlong h, jdoubleArray out) {
    core_t *k = core_of(h);
    if (k == NULL) return ST_CLOSED;
    if (out != NULL) {
        jsize n = (*env)->GetArrayLength(env, out);
        for (jsize i = 0; i < n; i++) { jdouble z = 0; (*env)->SetDoubleArrayRegion(env, out, i, 1, &z); }
    }
    return ST_OK;
}

JNIEXPORT jbyteArray JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_calibration(JNIEnv *env, jclass c, jlong h) {
    return NULL;
}

/* ---- models ---- */

/* The value of "key": "..." in a JSON text, copied into out; 0 if absent. */
static int json_string(const char *json, const char *key, char *out, size_t cap) {
    char pat[64];
    snprintf(pat, sizeof pat, "\"%s\"", key);
    const char *p = strstr(json, pat);
    if (p == NULL) return 0;
    p += strlen(pat);
    while (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r' || *p == ':') p++;
    if (*p != '"') return 0;
    p++;
    size_t n = 0;
    while (*p && *p != '"' && n + 1 < cap) out[n++] = *p++;
    out[n] = 0;
    return *p == '"' && n > 0 && strstr(out, "..") == NULL;
}

/* Reads the token list from the first root that holds the file: one token a line, as "name" or
 * "name id" (the id, if given, is the line's place and is dropped from the name). */
static int load_tokens(core_t *k, const char *file, model_t *m) {
    FILE *f = NULL;
    char path[2200];
    for (int r = 2; r >= 0 && f == NULL; r--) {
        snprintf(path, sizeof path, "%s/%s", k->roots[r], file);
        f = fopen(path, "r");
    }
    if (f == NULL) return 0;
    char line[512];
    int cap = 16;
    m->tokens = malloc(sizeof(char *) * cap);
    m->ntokens = 0;
    while (fgets(line, sizeof line, f) != NULL) {
        size_t n = strcspn(line, "\r\n");
        line[n] = 0;
        if (n == 0) continue;
        char *space = strrchr(line, ' ');
        if (space != NULL && space > line && space[1] != 0 && strspn(space + 1, "0123456789") == strlen(space + 1)) *space = 0;
        if (m->ntokens == cap) m->tokens = realloc(m->tokens, sizeof(char *) * (cap *= 2));
        m->tokens[m->ntokens++] = strdup(line);
    }
    fclose(f);
    return m->ntokens;
}

static void free_model(model_t *m) {
    for (int i = 0; i < m->ntokens; i++) free(m->tokens[i]);
    free(m->tokens);
    m->tokens = NULL;
    m->ntokens = 0;
    m->used = 0;
}

/* Arguments as the SDK passes them: manifest, context, threads, 0, sample rate, 1, pin. */
JNIEXPORT jlong JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_modelOpen(JNIEnv *env, jclass c, jlong h,
        jbyteArray manifest, jstring context, jint threads, jint backend, jint sampleRate, jint one, jint pin,
        jintArray status) {
    pthread_mutex_lock(&mu);
    core_t *k = core_of(h);
    int code = ST_OK, detail = 0;
    long long handle = 0;
    if (k == NULL) {
        code = ST_CLOSED;
    } else if (manifest == NULL || context == NULL) {
        code = ST_ARG;
    } else if (k->open_models > 0) {
        code = ST_BUSY; /* one model at a time on a core */
    } else {
        jsize n = (*env)->GetArrayLength(env, manifest);
        char *json = malloc(n + 1);
        (*env)->GetByteArrayRegion(env, manifest, 0, n, (jbyte *) json);
        json[n] = 0;
        char tokens[512];
        int i = 0;
        while (i < MAX_SLOTS && models[i].used) i++;
        if (!json_string(json, "tokens", tokens, sizeof tokens)) {
            code = ST_MANIFEST; detail = 1;
        } else if (i == MAX_SLOTS) {
            code = ST_NOMEM;
        } else {
            model_t *m = &models[i];
            memset(m, 0, sizeof *m);
            if (load_tokens(k, tokens, m) < 2) {
                free_model(m);
                code = ST_STORAGE; detail = 6; /* files */
            } else {
                m->used = 1;
                m->core = (int) (h - CORE_BASE);
                m->sample_rate = sampleRate > 0 ? sampleRate : 16000;
                m->threads = threads;
                m->pin = pin;
                k->open_models++;
                handle = MODEL_BASE + i;
            }
        }
        free(json);
    }
    if (k != NULL) k->detail = detail;
    pthread_mutex_unlock(&mu);
    set_status(env, status, code, detail);
    return handle;
}

JNIEXPORT void JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_modelClose(JNIEnv *env, jclass c, jlong h) {
    pthread_mutex_lock(&mu);
    model_t *m = model_of(h);
    if (m != NULL) {
        core_t *k = &cores[m->core];
        if (k->used && k->open_models > 0) k->open_models--;
        free_model(m);
    }
    pthread_mutex_unlock(&mu);
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_chunkMs(JNIEnv *env, jclass c, jlong h) {
    return model_of(h) == NULL ? ST_CLOSED : CHUNK_MS;
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_tokenCount(JNIEnv *env, jclass c, jlong h) {
    model_t *m = model_of(h);
    return m == NULL ? ST_CLOSED : m->ntokens;
}

JNIEXPORT jstring JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_tokenName(JNIEnv *env, jclass c, jlong h, jint i) {
    model_t *m = model_of(h);
    if (m == NULL || i < 0 || i >= m->ntokens) return NULL;
    return (*env)->NewStringUTF(env, m->tokens[i]);
}

/* ---- streams ---- */

static jlong new_stream(JNIEnv *env, jlong model, int backend, jintArray status) {
    pthread_mutex_lock(&mu);
    model_t *m = model_of(model);
    int i = 0;
    while (i < MAX_SLOTS && streams[i].used) i++;
    int code = m == NULL ? ST_CLOSED : backend != 0 ? ST_NEEDS_LEASE : i == MAX_SLOTS ? ST_NOMEM : ST_OK;
    jlong handle = 0;
    if (code == ST_OK) {
        stream_t *s = &streams[i];
        memset(s, 0, sizeof *s);
        s->used = 1;
        s->model = (int) (model - MODEL_BASE);
        s->backend = backend;
        s->heads = 1; /* log_probs */
        s->frame_len = m->sample_rate * FRAME_MS / 1000;
        s->pending = malloc(sizeof(float) * s->frame_len);
        handle = STREAM_BASE + i;
    }
    pthread_mutex_unlock(&mu);
    set_status(env, status, code, 0);
    return handle;
}

JNIEXPORT jlong JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_streamCreate(JNIEnv *env, jclass c, jlong model, jintArray status) {
    return new_stream(env, model, 0, status);
}

/* Backend 0 is the CPU; an accelerator stream needs a prepared accelerator, so a lease. */
JNIEXPORT jlong JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_streamCreateOn(JNIEnv *env, jclass c, jlong model,
        jint backend, jintArray status) {
    return new_stream(env, model, backend, status);
}

JNIEXPORT void JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_streamDestroy(JNIEnv *env, jclass c, jlong h) {
    pthread_mutex_lock(&mu);
    stream_t *s = stream_of(h);
    if (s != NULL) {
        free(s->pending);
        free(s->frames);
        memset(s, 0, sizeof *s);
    }
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_streamReset(JNIEnv *env, jclass c, jlong h) {
    pthread_mutex_lock(&mu);
    stream_t *s = stream_of(h);
    if (s != NULL) {
        s->npending = 0;
        s->nframes = 0;
        s->finished = 0;
    }
    pthread_mutex_unlock(&mu);
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_streamBackend(JNIEnv *env, jclass c, jlong h) {
    stream_t *s = stream_of(h);
    return s == NULL ? ST_CLOSED : s->backend;
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_streamSetHeads(JNIEnv *env, jclass c, jlong h, jint heads) {
    stream_t *s = stream_of(h);
    if (s == NULL) return ST_CLOSED;
    if (heads <= 0 || (heads >> NHEADS) != 0) return ST_ARG;
    s->heads = heads;
    return ST_OK;
}

static void log_softmax(float *v, int n) {
    float mx = v[0];
    for (int i = 1; i < n; i++) if (v[i] > mx) mx = v[i];
    double sum = 0;
    for (int i = 0; i < n; i++) sum += exp(v[i] - mx);
    float lse = mx + (float) log(sum);
    for (int i = 0; i < n; i++) v[i] -= lse;
}

/* One frame of every head, computed from its samples: loudness, zero crossings, mean, peak. */
static void compute_frame(const model_t *m, const float *x, int n, float *out) {
    double sq = 0, abs_sum = 0, mean = 0, peak = 0, sq1 = 0, sq2 = 0;
    int zc = 0;
    for (int i = 0; i < n; i++) {
        sq += x[i] * x[i];
        abs_sum += fabs(x[i]);
        mean += x[i];
        if (fabs(x[i]) > peak) peak = fabs(x[i]);
        if (i > 0 && ((x[i] >= 0) != (x[i - 1] >= 0))) zc++;
        if (i < n / 2) sq1 += x[i] * x[i]; else sq2 += x[i] * x[i];
    }
    float rms = (float) sqrt(sq / n), zcr = (float) zc / (n > 1 ? n - 1 : 1);
    float *a = out, *b = out + VOCAB;
    int nt = m->ntokens < VOCAB ? m->ntokens : VOCAB;
    /* Token 0 (blank) wins on silence; otherwise the token whose place matches the zero-crossing
     * rate, sharper the louder the frame. Columns past the token list stay impossible. */
    float loud = rms * 40.0f;
    for (int j = 0; j < VOCAB; j++) {
        if (j >= nt) { a[j] = -30.0f; continue; }
        if (j == 0) { a[j] = 2.0f - loud * 4.0f; continue; }
        float centre = (j - 0.5f) / (nt - 1);
        float d = (zcr - centre) * (nt - 1); /* distance in token places */
        a[j] = 2.0f + loud - 2.0f * d * d;
    }
    for (int j = 0; j < VOCAB; j++) b[j] = a[j] * 0.5f;
    log_softmax(a, VOCAB);
    log_softmax(b, VOCAB);
    /* boundary, two 20 ms rows: logit of the loudness change across each half of the frame */
    float *boundary = out + 2 * VOCAB;
    float half1 = (float) sqrt(sq1 / (n / 2 > 0 ? n / 2 : 1)), half2 = (float) sqrt(sq2 / (n - n / 2 > 0 ? n - n / 2 : 1));
    boundary[0] = (half1 - (float) (abs_sum / n)) * 10.0f + (float) (mean / n);
    boundary[1] = (half2 - half1) * 10.0f + (float) peak;
    /* conf, two 20 ms rows: logit of the best token's probability */
    float best = a[0];
    for (int j = 1; j < VOCAB; j++) if (a[j] > best) best = a[j];
    float p = (float) exp(best);
    p = p > 0.999f ? 0.999f : p < 0.001f ? 0.001f : p;
    out[2 * VOCAB + 2] = out[2 * VOCAB + 3] = (float) log(p / (1 - p));
}

static void add_frame(stream_t *s, const float *x, int n) {
    int ff = frame_floats();
    if (s->nframes == s->capframes) {
        s->capframes = s->capframes ? s->capframes * 2 : 64;
        s->frames = realloc(s->frames, sizeof(float) * ff * s->capframes);
    }
    compute_frame(&models[s->model], x, n, s->frames + (size_t) ff * s->nframes);
    s->nframes++;
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_streamPush(JNIEnv *env, jclass c, jlong h,
        jfloatArray samples, jint offset, jint length) {
    if (samples == NULL) return ST_ARG;
    jsize total = (*env)->GetArrayLength(env, samples);
    if (offset < 0 || length < 0 || offset > total - length) return ST_ARG;
    pthread_mutex_lock(&mu);
    stream_t *s = stream_of(h);
    int rc;
    if (s == NULL || !models[s->model].used) {
        rc = ST_CLOSED;
    } else if (s->finished) {
        rc = ST_ARG;
    } else {
        float *x = (*env)->GetFloatArrayElements(env, samples, NULL);
        for (jint i = 0; i < length; i++) {
            s->pending[s->npending++] = x[offset + i];
            if (s->npending == s->frame_len) {
                add_frame(s, s->pending, s->npending);
                s->npending = 0;
            }
        }
        (*env)->ReleaseFloatArrayElements(env, samples, x, JNI_ABORT);
        rc = s->nframes;
    }
    pthread_mutex_unlock(&mu);
    return rc;
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_streamFinish(JNIEnv *env, jclass c, jlong h) {
    pthread_mutex_lock(&mu);
    stream_t *s = stream_of(h);
    int rc = ST_CLOSED;
    if (s != NULL) {
        /* The last partial frame is padded with silence. */
        if (!s->finished && s->npending > 0) {
            memset(s->pending + s->npending, 0, sizeof(float) * (s->frame_len - s->npending));
            add_frame(s, s->pending, s->frame_len);
            s->npending = 0;
        }
        s->finished = 1;
        rc = s->nframes;
    }
    pthread_mutex_unlock(&mu);
    return rc;
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_streamFrames(JNIEnv *env, jclass c, jlong h) {
    stream_t *s = stream_of(h);
    return s == NULL ? ST_CLOSED : s->nframes;
}

/* Frames [from, to) of each requested head, in head order; null for heads not requested. */
JNIEXPORT jobjectArray JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_streamHeads(JNIEnv *env, jclass c, jlong h,
        jint from, jint to) {
    pthread_mutex_lock(&mu);
    stream_t *s = stream_of(h);
    jobjectArray out = NULL;
    if (s != NULL && from >= 0 && from <= to && to <= s->nframes) {
        out = (*env)->NewObjectArray(env, NHEADS, (*env)->FindClass(env, "[F"), NULL);
        int ff = frame_floats(), col = 0;
        for (int hd = 0; hd < NHEADS; hd++) {
            int width = HEAD_DIMS[hd] * (HEAD_FRAME_MS[hd] == 40 ? 1 : 2);
            if (s->heads & (1 << hd)) {
                jfloatArray a = (*env)->NewFloatArray(env, (to - from) * width);
                for (int f = from; f < to; f++)
                    (*env)->SetFloatArrayRegion(env, a, (f - from) * width, width, s->frames + (size_t) ff * f + col);
                (*env)->SetObjectArrayElement(env, out, hd, a);
                (*env)->DeleteLocalRef(env, a);
            }
            col += width;
        }
    }
    pthread_mutex_unlock(&mu);
    return out;
}

/* ---- the recitation log ---- */

static recited_t *recited_of(core_t *k, long long id) {
    for (int i = 0; i < k->nrecited; i++) if (k->recited[i].id == id) return &k->recited[i];
    return NULL;
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_recitedIndex(JNIEnv *env, jclass c, jlong h, jbyteArray index) {
    core_t *k = core_of(h);
    if (k == NULL) return ST_CLOSED;
    if (index == NULL || (*env)->GetArrayLength(env, index) == 0) return fail(k, ST_ARG, 0);
    k->index_loaded = 1;
    return ST_OK;
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_recitedOpen(JNIEnv *env, jclass c, jlong h, jlongArray out) {
    pthread_mutex_lock(&mu);
    core_t *k = core_of(h);
    int rc;
    if (k == NULL) {
        rc = ST_CLOSED;
    } else if (k->nrecited == MAX_RECITED) {
        rc = 0; /* the log is full: no id */
    } else {
        recited_t *r = &k->recited[k->nrecited++];
        memset(r, 0, sizeof *r);
        r->id = ++k->next_recited;
        jlong id = r->id;
        (*env)->SetLongArrayRegion(env, out, 0, 1, &id);
        rc = 1;
    }
    pthread_mutex_unlock(&mu);
    return rc;
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_recitedBegin(JNIEnv *env, jclass c, jlong h, jlong id) {
    core_t *k = core_of(h);
    if (k == NULL) return ST_CLOSED;
    recited_t *r = recited_of(k, id);
    return r != NULL && !r->finished ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_recitedFeedStream(JNIEnv *env, jclass c, jlong h, jlong stream) {
    pthread_mutex_lock(&mu);
    core_t *k = core_of(h);
    stream_t *s = stream_of(stream);
    int rc = k == NULL ? ST_CLOSED : s == NULL ? ST_ARG : 0;
    if (rc == 0 && k->nrecited > 0 && !k->recited[k->nrecited - 1].finished) {
        k->recited[k->nrecited - 1].frames = s->nframes;
        rc = s->nframes;
    }
    pthread_mutex_unlock(&mu);
    return rc;
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_recitedFeed(JNIEnv *env, jclass c, jlong h, jintArray tokens, jint count) {
    core_t *k = core_of(h);
    if (k == NULL) return ST_CLOSED;
    if (k->nrecited > 0 && !k->recited[k->nrecited - 1].finished) k->recited[k->nrecited - 1].frames += count;
    return ST_OK;
}

static void fill_result(JNIEnv *env, jintArray out, const recited_t *r) {
    if (out == NULL || (*env)->GetArrayLength(env, out) < 9) return;
    jint v[9] = {r->found, r->surah, r->first, r->last, r->score, (jint) r->day, r->context, r->ties, r->reported};
    (*env)->SetIntArrayRegion(env, out, 0, 9, v);
}

/* Finishes the open recitation. With no reference index loaded nothing can be matched: not found. */
JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_recitedFinish(JNIEnv *env, jclass c, jlong h,
        jlong nowSecs, jint index, jintArray status) {
    pthread_mutex_lock(&mu);
    core_t *k = core_of(h);
    int rc = ST_CLOSED;
    if (k != NULL) {
        recited_t *r = k->nrecited > 0 ? &k->recited[k->nrecited - 1] : NULL;
        if (r == NULL || r->finished) {
            rc = fail(k, ST_ARG, 0);
        } else {
            r->finished = 1;
            r->day = nowSecs / 86400;
            r->found = k->index_loaded && r->frames > 0 && index > 0;
            r->surah = r->found ? index : 0;
            fill_result(env, status, r);
            save_state(env, k);
            rc = ST_OK;
        }
    }
    pthread_mutex_unlock(&mu);
    return rc;
}

/* ayah -1 gives the number of finished recitations; i gives the i-th, returning the count. */
JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_recitedDone(JNIEnv *env, jclass c, jlong h,
        jint ayah, jlongArray totals, jintArray status) {
    pthread_mutex_lock(&mu);
    core_t *k = core_of(h);
    int rc = ST_CLOSED;
    if (k != NULL) {
        int n = 0;
        for (int i = 0; i < k->nrecited; i++) {
            if (!k->recited[i].finished) continue;
            if (n == ayah) {
                jlong id = k->recited[i].id;
                if (totals != NULL) (*env)->SetLongArrayRegion(env, totals, 0, 1, &id);
                fill_result(env, status, &k->recited[i]);
            }
            n++;
        }
        rc = n;
    }
    pthread_mutex_unlock(&mu);
    return rc;
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_recitedReported(JNIEnv *env, jclass c, jlong h, jlong id) {
    core_t *k = core_of(h);
    if (k == NULL) return ST_CLOSED;
    recited_t *r = recited_of(k, id);
    if (r == NULL) return fail(k, ST_ARG, 0);
    r->reported = 1;
    save_state(env, k);
    return ST_OK;
}

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_recitedTotals(JNIEnv *env, jclass c, jlong h, jlongArray totals) {
    core_t *k = core_of(h);
    if (k == NULL) return ST_CLOSED;
    jlong v[2] = {0, 0};
    for (int i = 0; i < k->nrecited; i++) if (k->recited[i].finished) { v[0]++; v[1] += k->recited[i].found; }
    if (totals != NULL) (*env)->SetLongArrayRegion(env, totals, 0, (*env)->GetArrayLength(env, totals) < 2 ? 1 : 2, v);
    return ST_OK;
}

/* No reference text ships with the stand-in. */
JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_referenceAyahCount(JNIEnv *env, jclass c, jlong h, jint surah) {
    core_t *k = core_of(h);
    return k == NULL ? ST_CLOSED : fail(k, ST_STORAGE, 0);
}

JNIEXPORT jobjectArray JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_referenceExpected(JNIEnv *env, jclass c, jlong h,
        jint surah, jint ayah, jintArray status) {
    set_status(env, status, core_of(h) == NULL ? ST_CLOSED : ST_STORAGE, 0);
    return NULL;
}

/* ---- day records ---- */

JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_daysJudged(JNIEnv *env, jclass c, jlong h, jlong day, jint judged, jint total) {
    return core_of(h) == NULL ? ST_CLOSED : ST_OK;
}
JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_daysMark(JNIEnv *env, jclass c, jlong h, jlong day, jlong value) {
    return core_of(h) == NULL ? ST_CLOSED : ST_OK;
}
JNIEXPORT jlongArray JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_daysRead(JNIEnv *env, jclass c, jlong h) {
    return core_of(h) == NULL ? NULL : (*env)->NewLongArray(env, 0);
}
JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_daysSeal(JNIEnv *env, jclass c, jlong h, jlong day) {
    return core_of(h) == NULL ? ST_CLOSED : ST_OK;
}
JNIEXPORT jint JNICALL Java_ai_quaroren_tajweedformer_core_CoreNative_daysTrendSent(JNIEnv *env, jclass c, jlong h, jlong day) {
    return core_of(h) == NULL ? ST_CLOSED : ST_OK;
}
