/*
 * The fluid simulation behind telraria.fleya.graphics.GL2DRenderer: a grid fluid (stable fluids:
 * semi-Lagrangian advection, implicit diffusion, pressure projection) that touch strokes push and
 * dye, that gravity pulls, and whose dye is written into the renderer's pixels through the current
 * colour gradient. State is kept per engine, found by the renderer's mEngineId.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#include "telraria_fleya_graphics_GL2DRenderer.h"

#define MAX_EVENTS 2048
#define POINTERS 256
#define GRADIENT_SIZE 16384

#define ACTION_DOWN 0
#define ACTION_UP 1
#define ACTION_MOVE 2
#define ACTION_CANCEL 3

/* How strongly a stroke pushes (per cell of movement), how much gravity pulls full dye, and how
 * far the diffuse setting spreads per step. */
#define PUSH 0.5f
#define GRAVITY 0.01f
#define DIFFUSE_RATE 20.0f

typedef struct Engine {
    int id;
    int w, h, vw, vh;
    float *u, *v, *u0, *v0, *dye, *dye0, *p, *div;
    jintArray pixels, gradient, eventX, eventY;
    jbyteArray eventAction, eventPointerId;
    int realism, category;
    float fade, diffuse;
    unsigned char active[POINTERS];
    float lastX[POINTERS], lastY[POINTERS], sign[POINTERS];
    float nextSign;
    struct Engine *next;
} Engine;

static Engine *engines;
static pthread_mutex_t enginesLock = PTHREAD_MUTEX_INITIALIZER;

#define IX(e, i, j) ((i) + ((e)->w + 2) * (j))
#define SWAP(a, b) do { float *t = (a); (a) = (b); (b) = t; } while (0)

static int engineId(JNIEnv *env, jobject renderer)
{
    jclass cls = (*env)->GetObjectClass(env, renderer);
    return (*env)->GetIntField(env, renderer, (*env)->GetFieldID(env, cls, "mEngineId", "I"));
}

/* Finds the caller's engine; with unlink set, also takes it out of the list. */
static Engine *findEngine(int id, int create, int unlink)
{
    Engine **link, *e;
    pthread_mutex_lock(&enginesLock);
    for (link = &engines; *link && (*link)->id != id; link = &(*link)->next)
        ;
    e = *link;
    if (e && unlink)
        *link = e->next;
    if (!e && create) {
        e = calloc(1, sizeof(Engine));
        e->id = id;
        e->nextSign = 1.0f;
        e->next = engines;
        engines = e;
    }
    pthread_mutex_unlock(&enginesLock);
    return e;
}

static void freeFields(Engine *e)
{
    free(e->u); free(e->v); free(e->u0); free(e->v0);
    free(e->dye); free(e->dye0); free(e->p); free(e->div);
}

static void releaseArrays(JNIEnv *env, Engine *e)
{
    jobject *refs[] = { (jobject *) &e->pixels, (jobject *) &e->gradient, (jobject *) &e->eventX,
                        (jobject *) &e->eventY, (jobject *) &e->eventAction,
                        (jobject *) &e->eventPointerId };
    for (size_t k = 0; k < sizeof(refs) / sizeof(refs[0]); k++) {
        if (*refs[k])
            (*env)->DeleteGlobalRef(env, *refs[k]);
        *refs[k] = NULL;
    }
}

static jobject keep(JNIEnv *env, jobject array)
{
    return array ? (*env)->NewGlobalRef(env, array) : NULL;
}

/* Walls: the normal velocity component is mirrored, everything else copied. */
static void bound(const Engine *e, int b, float *x)
{
    int w = e->w, h = e->h;
    for (int j = 1; j <= h; j++) {
        x[IX(e, 0, j)] = b == 1 ? -x[IX(e, 1, j)] : x[IX(e, 1, j)];
        x[IX(e, w + 1, j)] = b == 1 ? -x[IX(e, w, j)] : x[IX(e, w, j)];
    }
    for (int i = 1; i <= w; i++) {
        x[IX(e, i, 0)] = b == 2 ? -x[IX(e, i, 1)] : x[IX(e, i, 1)];
        x[IX(e, i, h + 1)] = b == 2 ? -x[IX(e, i, h)] : x[IX(e, i, h)];
    }
    x[IX(e, 0, 0)] = 0.5f * (x[IX(e, 1, 0)] + x[IX(e, 0, 1)]);
    x[IX(e, 0, h + 1)] = 0.5f * (x[IX(e, 1, h + 1)] + x[IX(e, 0, h)]);
    x[IX(e, w + 1, 0)] = 0.5f * (x[IX(e, w, 0)] + x[IX(e, w + 1, 1)]);
    x[IX(e, w + 1, h + 1)] = 0.5f * (x[IX(e, w, h + 1)] + x[IX(e, w + 1, h)]);
}

/* Gauss-Seidel relaxation of x = (x0 + a * neighbours) / c. */
static void relax(const Engine *e, int b, float *x, const float *x0, float a, float c, int iterations)
{
    for (int k = 0; k < iterations; k++) {
        for (int j = 1; j <= e->h; j++)
            for (int i = 1; i <= e->w; i++)
                x[IX(e, i, j)] = (x0[IX(e, i, j)] + a * (x[IX(e, i - 1, j)] + x[IX(e, i + 1, j)]
                        + x[IX(e, i, j - 1)] + x[IX(e, i, j + 1)])) / c;
        bound(e, b, x);
    }
}

static void diffuse(const Engine *e, int b, float *x, const float *x0)
{
    float a = e->diffuse * DIFFUSE_RATE;
    memcpy(x, x0, sizeof(float) * (e->w + 2) * (e->h + 2));
    if (a > 0)
        relax(e, b, x, x0, a, 1 + 4 * a, 4);
}

/* Carries d0 along the velocity (u, v), in cells per step, into d. */
static void advect(const Engine *e, int b, float *d, const float *d0, const float *u, const float *v)
{
    for (int j = 1; j <= e->h; j++) {
        for (int i = 1; i <= e->w; i++) {
            float x = i - u[IX(e, i, j)], y = j - v[IX(e, i, j)];
            x = x < 0.5f ? 0.5f : x > e->w + 0.5f ? e->w + 0.5f : x;
            y = y < 0.5f ? 0.5f : y > e->h + 0.5f ? e->h + 0.5f : y;
            int i0 = (int) x, j0 = (int) y;
            float s1 = x - i0, t1 = y - j0, s0 = 1 - s1, t0 = 1 - t1;
            d[IX(e, i, j)] = s0 * (t0 * d0[IX(e, i0, j0)] + t1 * d0[IX(e, i0, j0 + 1)])
                    + s1 * (t0 * d0[IX(e, i0 + 1, j0)] + t1 * d0[IX(e, i0 + 1, j0 + 1)]);
        }
    }
    bound(e, b, d);
}

/* Makes the velocity divergence-free with `realism` pressure iterations. */
static void project(const Engine *e)
{
    for (int j = 1; j <= e->h; j++) {
        for (int i = 1; i <= e->w; i++) {
            e->div[IX(e, i, j)] = -0.5f * (e->u[IX(e, i + 1, j)] - e->u[IX(e, i - 1, j)]
                    + e->v[IX(e, i, j + 1)] - e->v[IX(e, i, j - 1)]);
            e->p[IX(e, i, j)] = 0;
        }
    }
    bound(e, 0, e->div);
    bound(e, 0, e->p);
    relax(e, 0, e->p, e->div, 1, 4, e->realism);
    for (int j = 1; j <= e->h; j++) {
        for (int i = 1; i <= e->w; i++) {
            e->u[IX(e, i, j)] -= 0.5f * (e->p[IX(e, i + 1, j)] - e->p[IX(e, i - 1, j)]);
            e->v[IX(e, i, j)] -= 0.5f * (e->p[IX(e, i, j + 1)] - e->p[IX(e, i, j - 1)]);
        }
    }
    bound(e, 1, e->u);
    bound(e, 2, e->v);
}

/* Pushes the fluid along the segment from (x0, y0) to (x1, y1), in cells, and dyes it. */
static void stroke(Engine *e, float x0, float y0, float x1, float y1, float sign)
{
    float dx = x1 - x0, dy = y1 - y0, len2 = dx * dx + dy * dy;
    int r = 1 + (e->w < e->h ? e->w : e->h) / 24;
    int iMin = (int) fminf(x0, x1) - r, iMax = (int) fmaxf(x0, x1) + r + 1;
    int jMin = (int) fminf(y0, y1) - r, jMax = (int) fmaxf(y0, y1) + r + 1;
    for (int j = jMin < 1 ? 1 : jMin; j <= jMax && j <= e->h; j++) {
        for (int i = iMin < 1 ? 1 : iMin; i <= iMax && i <= e->w; i++) {
            float t = len2 > 0 ? ((i - x0) * dx + (j - y0) * dy) / len2 : 0;
            t = t < 0 ? 0 : t > 1 ? 1 : t;
            float ex = i - (x0 + t * dx), ey = j - (y0 + t * dy);
            float dist = sqrtf(ex * ex + ey * ey);
            if (dist >= r)
                continue;
            float weight = 1 - dist / r;
            float *d = &e->dye[IX(e, i, j)];
            e->u[IX(e, i, j)] += weight * dx * PUSH;
            e->v[IX(e, i, j)] += weight * dy * PUSH;
            *d += sign * weight;
            *d = *d > 1 ? 1 : *d < -1 ? -1 : *d;
        }
    }
}

static void handleEvents(JNIEnv *env, Engine *e, int count)
{
    jint xs[MAX_EVENTS], ys[MAX_EVENTS];
    jbyte actions[MAX_EVENTS], ids[MAX_EVENTS];
    if (count > MAX_EVENTS)
        count = MAX_EVENTS;
    if (count <= 0 || e->vw <= 0 || e->vh <= 0)
        return;
    (*env)->GetIntArrayRegion(env, e->eventX, 0, count, xs);
    (*env)->GetIntArrayRegion(env, e->eventY, 0, count, ys);
    (*env)->GetByteArrayRegion(env, e->eventAction, 0, count, actions);
    (*env)->GetByteArrayRegion(env, e->eventPointerId, 0, count, ids);
    for (int k = 0; k < count; k++) {
        unsigned char id = (unsigned char) ids[k];
        float x = 0.5f + (float) xs[k] * e->w / e->vw, y = 0.5f + (float) ys[k] * e->h / e->vh;
        switch (actions[k]) {
        case ACTION_MOVE:
            if (e->active[id]) {
                stroke(e, e->lastX[id], e->lastY[id], x, y, e->sign[id]);
                e->lastX[id] = x;
                e->lastY[id] = y;
                break;
            }
            /* A move with no stroke under way starts one, like a down. */
            /* fall through */
        case ACTION_DOWN:
            e->active[id] = 1;
            e->sign[id] = e->nextSign;
            e->nextSign = -e->nextSign;
            e->lastX[id] = x;
            e->lastY[id] = y;
            break;
        case ACTION_UP:
        case ACTION_CANCEL:
            e->active[id] = 0;
            break;
        }
    }
}

static void step(Engine *e, const float *force)
{
    for (int j = 1; j <= e->h; j++) {
        for (int i = 1; i <= e->w; i++) {
            float amount = fabsf(e->dye[IX(e, i, j)]);
            e->u[IX(e, i, j)] -= force[0] * amount * GRAVITY;
            e->v[IX(e, i, j)] += force[1] * amount * GRAVITY;
        }
    }
    SWAP(e->u0, e->u);
    diffuse(e, 1, e->u, e->u0);
    SWAP(e->v0, e->v);
    diffuse(e, 2, e->v, e->v0);
    project(e);
    SWAP(e->u0, e->u);
    SWAP(e->v0, e->v);
    advect(e, 1, e->u, e->u0, e->u0, e->v0);
    advect(e, 2, e->v, e->v0, e->u0, e->v0);
    project(e);

    SWAP(e->dye0, e->dye);
    diffuse(e, 0, e->dye, e->dye0);
    SWAP(e->dye0, e->dye);
    advect(e, 0, e->dye, e->dye0, e->u, e->v);
    for (int c = 0; c < (e->w + 2) * (e->h + 2); c++)
        e->dye[c] *= e->fade;
}

/* Two-sided gradients (3) keep the background in the middle, cold dye below and hot above; 0 and
 * 1 climb from the background at 0 with the amount of dye, 2 falls from the background at the end. */
static int gradientIndex(int category, float d)
{
    float amount = fminf(fabsf(d), 1);
    int index;
    switch (category) {
    case 3:
        index = (int) lroundf(GRADIENT_SIZE / 2 + fmaxf(-1, fminf(d, 1)) * GRADIENT_SIZE / 2);
        return index >= GRADIENT_SIZE ? GRADIENT_SIZE - 1 : index;
    case 2:
        return GRADIENT_SIZE - 1 - (int) lroundf(amount * (GRADIENT_SIZE - 1));
    default:
        return (int) lroundf(amount * (GRADIENT_SIZE - 1));
    }
}

static void writePixels(JNIEnv *env, const Engine *e)
{
    if (!e->pixels || !e->gradient)
        return;
    jint *pixels = (*env)->GetPrimitiveArrayCritical(env, e->pixels, NULL);
    jint *gradient = (*env)->GetPrimitiveArrayCritical(env, e->gradient, NULL);
    for (int j = 0; j < e->h; j++)
        for (int i = 0; i < e->w; i++)
            pixels[i + e->w * j] = gradient[gradientIndex(e->category, e->dye[IX(e, i + 1, j + 1)])];
    (*env)->ReleasePrimitiveArrayCritical(env, e->gradient, gradient, JNI_ABORT);
    (*env)->ReleasePrimitiveArrayCritical(env, e->pixels, pixels, 0);
}

JNIEXPORT void JNICALL Java_telraria_fleya_graphics_GL2DRenderer_fluidInit(JNIEnv *env, jobject thiz,
        jint w, jint h, jint vw, jint vh, jintArray pixels, jintArray colorGradient,
        jintArray eventX, jintArray eventY, jbyteArray eventAction, jbyteArray eventPointerId,
        jint simulationRealism, jint colorCategory, jfloat fade, jfloat diffuseRate, jint resume)
{
    Engine *e = findEngine(engineId(env, thiz), 1, 0);
    releaseArrays(env, e);
    e->pixels = keep(env, pixels);
    e->gradient = keep(env, colorGradient);
    e->eventX = keep(env, eventX);
    e->eventY = keep(env, eventY);
    e->eventAction = keep(env, eventAction);
    e->eventPointerId = keep(env, eventPointerId);
    e->vw = vw;
    e->vh = vh;
    e->realism = simulationRealism;
    e->category = colorCategory;
    e->fade = fade;
    e->diffuse = diffuseRate;
    if (resume == 1 || !e->u || w != e->w || h != e->h) {
        size_t n = (size_t) (w + 2) * (h + 2);
        freeFields(e);
        e->w = w;
        e->h = h;
        float **fields[] = { &e->u, &e->v, &e->u0, &e->v0, &e->dye, &e->dye0, &e->p, &e->div };
        for (size_t k = 0; k < sizeof(fields) / sizeof(fields[0]); k++)
            *fields[k] = calloc(n, sizeof(float));
        memset(e->active, 0, sizeof(e->active));
    }
}

JNIEXPORT void JNICALL Java_telraria_fleya_graphics_GL2DRenderer_fluidUpdate(JNIEnv *env, jobject thiz,
        jint eventCount, jfloatArray force)
{
    Engine *e = findEngine(engineId(env, thiz), 0, 0);
    float f[3] = { 0, 0, 0 };
    if (!e || !e->u)
        return;
    (*env)->GetFloatArrayRegion(env, force, 0, 2, f);
    handleEvents(env, e, eventCount);
    step(e, f);
    writePixels(env, e);
}

JNIEXPORT void JNICALL Java_telraria_fleya_graphics_GL2DRenderer_fluidClean(JNIEnv *env, jobject thiz)
{
    Engine *e = findEngine(engineId(env, thiz), 0, 1);
    if (!e)
        return;
    releaseArrays(env, e);
    freeFields(e);
    free(e);
}
