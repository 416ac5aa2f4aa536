/*
 * Stand-in for the native IntelJIPL library, the JNI glue between
 * com.c3d.image.IntelBImage / IntelImage and Intel's Image Processing
 * Library, which can't be had here. It implements, in plain C, only the
 * natives those classes call, worked out from their Java callers:
 * pixels are signed fixed point (bytes hold fpixel*128, shorts fpixel*2048),
 * kernels and scalars arrive in the image's own scale, operator codes are
 * Doperator's, and results saturate to the pixel type. Reads outside an
 * image repeat its nearest edge pixel.
 */
#include <jni.h>
#include <math.h>

typedef struct {
    int w, h, start, line, isShort;
    jarray arr;
    void *data;
} Plane;

static int scale_of(const Plane *p) { return p->isShort ? 2048 : 128; }

static void open_plane(JNIEnv *env, jobject it, Plane *p, int isShort)
{
    jclass c = (*env)->GetObjectClass(env, it);
    p->isShort = isShort;
    p->w = (*env)->GetIntField(env, it, (*env)->GetFieldID(env, c, "width", "I"));
    p->h = (*env)->GetIntField(env, it, (*env)->GetFieldID(env, c, "height", "I"));
    p->start = (*env)->GetIntField(env, it, (*env)->GetFieldID(env, c, "startindata", "I"));
    p->line = (*env)->GetIntField(env, it, (*env)->GetFieldID(env, c, "scanlinelength", "I"));
    p->arr = (*env)->GetObjectField(env, it, isShort
        ? (*env)->GetFieldID(env, c, "sdata", "[S")
        : (*env)->GetFieldID(env, c, "bdata", "[B"));
    p->data = isShort
        ? (void *) (*env)->GetShortArrayElements(env, p->arr, NULL)
        : (void *) (*env)->GetByteArrayElements(env, p->arr, NULL);
}

/* Releases the plane, copying it back when commit. */
static void close_plane(JNIEnv *env, Plane *p, int commit)
{
    if (p->isShort)
        (*env)->ReleaseShortArrayElements(env, p->arr, p->data, commit ? 0 : JNI_ABORT);
    else
        (*env)->ReleaseByteArrayElements(env, p->arr, p->data, commit ? 0 : JNI_ABORT);
}

static int index_of(Plane *p, int x, int y)
{
    x = x < 0 ? 0 : x >= p->w ? p->w - 1 : x;
    y = y < 0 ? 0 : y >= p->h ? p->h - 1 : y;
    return p->start + y * p->line + x;
}

static double at(Plane *p, int x, int y)
{
    int i = index_of(p, x, y);
    return p->isShort ? ((jshort *) p->data)[i] : ((jbyte *) p->data)[i];
}

static void put(Plane *p, int x, int y, double v)
{
    int i = index_of(p, x, y);
    double lo = p->isShort ? -32768 : -128, hi = p->isShort ? 32767 : 127;
    v = floor(v + 0.5);
    v = v < lo ? lo : v > hi ? hi : v;
    if (p->isShort)
        ((jshort *) p->data)[i] = (jshort) v;
    else
        ((jbyte *) p->data)[i] = (jbyte) v;
}

/* Bilinear sample at a real position. */
static double sample(Plane *p, double x, double y)
{
    int x0 = (int) floor(x), y0 = (int) floor(y);
    double fx = x - x0, fy = y - y0;
    return (1 - fy) * ((1 - fx) * at(p, x0, y0) + fx * at(p, x0 + 1, y0))
        + fy * ((1 - fx) * at(p, x0, y0 + 1) + fx * at(p, x0 + 1, y0 + 1));
}

/* Doperator codes: EQ 1, PLUS 2, MINUS 3, TIMES 4, LT 6. */
static double apply(int op, double a, double b, double scale)
{
    switch (op) {
    case 1: return a == b ? scale : 0;
    case 2: return a + b;
    case 3: return a - b;
    case 4: return a * b / scale;
    case 6: return a < b ? scale : 0;
    default: return 0;
    }
}

static void do_abs(JNIEnv *env, jobject src, jobject dst, int isShort)
{
    Plane s, d;
    open_plane(env, src, &s, isShort);
    open_plane(env, dst, &d, isShort);
    for (int y = 0; y < d.h; y++)
        for (int x = 0; x < d.w; x++)
            put(&d, x, y, fabs(at(&s, x, y)));
    close_plane(env, &s, 0);
    close_plane(env, &d, 1);
}

static void do_dyad(JNIEnv *env, jint op, jobject a, jobject b, jobject dst, int isShort)
{
    Plane pa, pb, d;
    open_plane(env, a, &pa, isShort);
    open_plane(env, b, &pb, isShort);
    open_plane(env, dst, &d, isShort);
    for (int y = 0; y < d.h; y++)
        for (int x = 0; x < d.w; x++)
            put(&d, x, y, apply(op, at(&pa, x, y), at(&pb, x, y), scale_of(&d)));
    close_plane(env, &pa, 0);
    close_plane(env, &pb, 0);
    close_plane(env, &d, 1);
}

static void do_scalar(JNIEnv *env, jint op, jobject src, double s, jobject dst, int isShort)
{
    Plane p, d;
    open_plane(env, src, &p, isShort);
    open_plane(env, dst, &d, isShort);
    for (int y = 0; y < d.h; y++)
        for (int x = 0; x < d.w; x++)
            put(&d, x, y, apply(op, at(&p, x, y), s, scale_of(&d)));
    close_plane(env, &p, 0);
    close_plane(env, &d, 1);
}

/* Resizes the source (sw x sh) onto the destination (dw x dh), bilinear on pixel centres. */
static void do_resize(JNIEnv *env, jobject src, jobject dst, int sw, int sh, int dw, int dh, int isShort)
{
    Plane s, d;
    open_plane(env, src, &s, isShort);
    open_plane(env, dst, &d, isShort);
    for (int y = 0; y < dh; y++)
        for (int x = 0; x < dw; x++)
            put(&d, x, y, sample(&s, (x + 0.5) * sw / dw - 0.5, (y + 0.5) * sh / dh - 0.5));
    close_plane(env, &s, 0);
    close_plane(env, &d, 1);
}

/* kern holds columns one after another: kern[column * rows + row]; centred at ((n-1)/2, (m-1)/2). */
static void do_convolve(JNIEnv *env, jobject src, jobject dst, jintArray kern, int cols, int rows, int isShort)
{
    Plane s, d;
    jint *k = (*env)->GetIntArrayElements(env, kern, NULL);
    open_plane(env, src, &s, isShort);
    open_plane(env, dst, &d, isShort);
    for (int y = 0; y < d.h; y++)
        for (int x = 0; x < d.w; x++) {
            double v = 0;
            for (int c = 0; c < cols; c++)
                for (int r = 0; r < rows; r++)
                    v += at(&s, x + c - (cols - 1) / 2, y + r - (rows - 1) / 2) * k[c * rows + r];
            put(&d, x, y, v / scale_of(&d));
        }
    close_plane(env, &s, 0);
    close_plane(env, &d, 1);
    (*env)->ReleaseIntArrayElements(env, kern, k, JNI_ABORT);
}

/* kx along the rows, then ky along the columns. */
static void do_sepconvolve(JNIEnv *env, jobject src, jobject dst, jintArray kxa, jintArray kya,
                           int nx, int ny, int isShort)
{
    Plane s, d;
    jint *kx = (*env)->GetIntArrayElements(env, kxa, NULL);
    jint *ky = (*env)->GetIntArrayElements(env, kya, NULL);
    open_plane(env, src, &s, isShort);
    open_plane(env, dst, &d, isShort);
    double sc = scale_of(&d);
    for (int y = 0; y < d.h; y++)
        for (int x = 0; x < d.w; x++) {
            double v = 0;
            for (int j = 0; j < ny; j++) {
                int yy = y + j - (ny - 1) / 2;
                yy = yy < 0 ? 0 : yy >= d.h ? d.h - 1 : yy;
                double row = 0;
                for (int i = 0; i < nx; i++)
                    row += at(&s, x + i - (nx - 1) / 2, yy) * kx[i];
                v += row / sc * ky[j];
            }
            put(&d, x, y, v / sc);
        }
    close_plane(env, &s, 0);
    close_plane(env, &d, 1);
    (*env)->ReleaseIntArrayElements(env, kxa, kx, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, kya, ky, JNI_ABORT);
}

/* Shifts each value left by n bits (right for negative n). */
static void do_shift(JNIEnv *env, jobject src, jint n, jobject dst, int isShort)
{
    Plane s, d;
    open_plane(env, src, &s, isShort);
    open_plane(env, dst, &d, isShort);
    for (int y = 0; y < d.h; y++)
        for (int x = 0; x < d.w; x++)
            put(&d, x, y, floor(ldexp(at(&s, x, y), n)));
    close_plane(env, &s, 0);
    close_plane(env, &d, 1);
}

#define NATIVE(cls, name) JNICALL Java_com_c3d_image_##cls##_##name

#define ENTRY_POINTS(cls, isShort, scalarType)                                              \
JNIEXPORT void NATIVE(cls, intelAbs)(JNIEnv *env, jclass c, jobject s, jobject d)           \
{ do_abs(env, s, d, isShort); }                                                             \
JNIEXPORT void NATIVE(cls, intelDyad)(JNIEnv *env, jclass c, jint op, jobject a, jobject b, jobject d) \
{ do_dyad(env, op, a, b, d, isShort); }                                                     \
JNIEXPORT void NATIVE(cls, intelResize)(JNIEnv *env, jclass c, jobject s, jobject d,        \
        jint sw, jint sh, jint dw, jint dh)                                                 \
{ do_resize(env, s, d, sw, sh, dw, dh, isShort); }                                          \
JNIEXPORT void NATIVE(cls, intelconvolve)(JNIEnv *env, jclass c, jobject s, jobject d,      \
        jintArray k, jint cols, jint rows)                                                  \
{ do_convolve(env, s, d, k, cols, rows, isShort); }                                         \
JNIEXPORT void NATIVE(cls, intelscalar)(JNIEnv *env, jclass c, jint op, jobject s,          \
        scalarType v, jobject d)                                                            \
{ do_scalar(env, op, s, v, d, isShort); }                                                   \
JNIEXPORT void NATIVE(cls, intelsepconvolve)(JNIEnv *env, jclass c, jobject s, jobject d,   \
        jintArray kx, jintArray ky, jint nx, jint ny)                                       \
{ do_sepconvolve(env, s, d, kx, ky, nx, ny, isShort); }                                     \
JNIEXPORT void NATIVE(cls, intelshift)(JNIEnv *env, jclass c, jobject s, jint n, jobject d) \
{ do_shift(env, s, n, d, isShort); }

ENTRY_POINTS(IntelBImage, 0, jbyte)
ENTRY_POINTS(IntelImage, 1, jshort)

/*
 * Maps the quadrilateral with corners q0 (to the destination's top left),
 * q1 (top right), q2 (bottom right) and q3 (bottom left) of the source onto
 * the whole destination rectangle, interpolating bilinearly.
 */
JNIEXPORT void NATIVE(IntelBImage, intelbilinearfromquad)(JNIEnv *env, jclass c, jobject src,
        jdouble x0, jdouble y0, jdouble x1, jdouble y1, jdouble x2, jdouble y2,
        jdouble x3, jdouble y3, jint interpolate, jobject dst)
{
    Plane s, d;
    open_plane(env, src, &s, 0);
    open_plane(env, dst, &d, 0);
    for (int y = 0; y < d.h; y++)
        for (int x = 0; x < d.w; x++) {
            double u = d.w > 1 ? (double) x / (d.w - 1) : 0;
            double v = d.h > 1 ? (double) y / (d.h - 1) : 0;
            double sx = (1 - v) * ((1 - u) * x0 + u * x1) + v * ((1 - u) * x3 + u * x2);
            double sy = (1 - v) * ((1 - u) * y0 + u * y1) + v * ((1 - u) * y3 + u * y2);
            put(&d, x, y, sample(&s, sx, sy));
        }
    close_plane(env, &s, 0);
    close_plane(env, &d, 1);
}
