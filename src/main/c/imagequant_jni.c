/*
 * GenerateImageThread's native methods: the palette of a PNG by libimagequant, and the index of
 * each pixel's nearest palette colour in LAB.
 */
#include <jni.h>
#include <png.h>
#include <libimagequant.h>
#include <stdlib.h>
#include <string.h>

static jshortArray throwIOException(JNIEnv *env, const char *message)
{
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), message);
    return NULL;
}

/* Reads the PNG at filePath as RGBA, quantizes it to at most maxColors colours at speed level,
 * and returns red, green, blue and alpha (0 to 255) for each palette colour, in palette order. */
JNIEXPORT jshortArray JNICALL Java_kr_co_lorvanix_kpopstarpic_GenerateImageThread_GetPalette(
        JNIEnv *env, jobject self, jstring filePath, jint level, jint maxColors)
{
    png_image png;
    memset(&png, 0, sizeof png);
    png.version = PNG_IMAGE_VERSION;

    const char *path = (*env)->GetStringUTFChars(env, filePath, NULL);
    int opened = png_image_begin_read_from_file(&png, path);
    (*env)->ReleaseStringUTFChars(env, filePath, path);
    if (!opened)
        return throwIOException(env, png.message);

    png.format = PNG_FORMAT_RGBA;
    unsigned char *pixels = malloc(PNG_IMAGE_SIZE(png));
    if (pixels == NULL || !png_image_finish_read(&png, NULL, pixels, 0, NULL)) {
        free(pixels);
        png_image_free(&png);
        return throwIOException(env, png.message);
    }

    liq_attr *attr = liq_attr_create();
    liq_set_speed(attr, level);
    liq_set_max_colors(attr, maxColors);
    liq_image *image = liq_image_create_rgba(attr, pixels, png.width, png.height, 0);
    liq_result *result = NULL;
    jshortArray palette = NULL;

    if (image != NULL && liq_image_quantize(image, attr, &result) == LIQ_OK) {
        const liq_palette *colors = liq_get_palette(result);
        jshort values[4 * 256];
        for (unsigned int i = 0; i < colors->count; i++) {
            values[4 * i] = colors->entries[i].r;
            values[4 * i + 1] = colors->entries[i].g;
            values[4 * i + 2] = colors->entries[i].b;
            values[4 * i + 3] = colors->entries[i].a;
        }
        palette = (*env)->NewShortArray(env, 4 * colors->count);
        (*env)->SetShortArrayRegion(env, palette, 0, 4 * colors->count, values);
        liq_result_destroy(result);
    }
    else {
        throwIOException(env, "quantization failed");
    }

    if (image != NULL)
        liq_image_destroy(image);
    liq_attr_destroy(attr);
    free(pixels);
    return palette;
}

/* For each pixel (a LAB triple), the 0-based index of the nearest base colour (LAB triples) by
 * Euclidean distance; with flag set, a pixel holding the 1e9 marker gets option instead. */
JNIEXPORT jshortArray JNICALL Java_kr_co_lorvanix_kpopstarpic_GenerateImageThread_GetPixelIdxList(
        JNIEnv *env, jobject self, jdoubleArray pixelColors, jdoubleArray baseColors, jboolean flag, jint option)
{
    jsize pixelCount = (*env)->GetArrayLength(env, pixelColors) / 3;
    jsize baseCount = (*env)->GetArrayLength(env, baseColors) / 3;
    jdouble *pixels = (*env)->GetDoubleArrayElements(env, pixelColors, NULL);
    jdouble *bases = (*env)->GetDoubleArrayElements(env, baseColors, NULL);
    jshort *indexes = malloc(sizeof(jshort) * (pixelCount > 0 ? pixelCount : 1));

    for (jsize p = 0; p < pixelCount; p++) {
        const jdouble *pixel = pixels + 3 * p;
        if (flag && pixel[0] == 1.0e9) {
            indexes[p] = (jshort) option;
            continue;
        }
        jshort nearest = 0;
        double nearestDistance = -1;
        for (jsize b = 0; b < baseCount; b++) {
            double dl = pixel[0] - bases[3 * b];
            double da = pixel[1] - bases[3 * b + 1];
            double db = pixel[2] - bases[3 * b + 2];
            double distance = dl * dl + da * da + db * db;
            if (nearestDistance < 0 || distance < nearestDistance) {
                nearestDistance = distance;
                nearest = (jshort) b;
            }
        }
        indexes[p] = nearest;
    }

    (*env)->ReleaseDoubleArrayElements(env, pixelColors, pixels, JNI_ABORT);
    (*env)->ReleaseDoubleArrayElements(env, baseColors, bases, JNI_ABORT);
    jshortArray result = (*env)->NewShortArray(env, pixelCount);
    (*env)->SetShortArrayRegion(env, result, 0, pixelCount, indexes);
    free(indexes);
    return result;
}
