/*
 * Stand-in for the native library "core-lib" behind com.sylalin.sspos.core.util.LibUtil (its native
 * methods). Own plain code, built by the build with gcc against the JDK's JNI headers:
 * - Init(branch, pos) keeps the identity; GetAppId and GetDeviceInfo answer from it;
 * - CreateRequest(version, json) wraps the request in the envelope the server stand-in reads:
 *   {"DeviceId","PosId","BranchNo","DeviceType","DeviceName","Version","Data":<json>} (UTF-8 bytes);
 * - GetMD5String is a real MD5 (lower-case hex);
 * - NewEncrypt/NewDecrypt are a plain reversible pair of our own (XOR 0x5A, upper-case hex); text that
 *   is no such hex comes back from NewDecrypt unchanged;
 * - RsaAlipayEncrypt, DeCardData and commDataDecrypt hand their text back unchanged.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char branchNo[64] = "";
static char posId[64] = "";

/* UTF-8 bytes of a Java string (String.getBytes("UTF-8")), NUL-terminated; free() the result. */
static char *utf8(JNIEnv *env, jstring s, jsize *len) {
    *len = 0;
    if (s == NULL) return calloc(1, 1);
    jclass cls = (*env)->GetObjectClass(env, s);
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray arr = (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    jsize n = (*env)->GetArrayLength(env, arr);
    char *out = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *) out);
    out[n] = 0;
    *len = n;
    return out;
}

/* new String(bytes, "UTF-8") */
static jstring jstr(JNIEnv *env, const char *bytes, jsize n) {
    jbyteArray arr = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *) bytes);
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, cls, ctor, arr, (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring same(JNIEnv *env, jstring s) {
    return s != NULL ? s : (*env)->NewStringUTF(env, "");
}

/* The device id made from the identity: "<branch>-<pos>", empty until a POS id is known. */
static void appId(char *out, size_t size) {
    pthread_mutex_lock(&lock);
    if (posId[0]) snprintf(out, size, "%s-%s", branchNo, posId); else out[0] = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_sylalin_sspos_core_util_LibUtil_Init(JNIEnv *env, jobject self, jstring first, jstring second) {
    jsize n1, n2;
    char *b = utf8(env, first, &n1), *p = utf8(env, second, &n2);
    pthread_mutex_lock(&lock);
    snprintf(branchNo, sizeof branchNo, "%s", b);
    snprintf(posId, sizeof posId, "%s", p);
    pthread_mutex_unlock(&lock);
    free(b);
    free(p);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_sylalin_sspos_core_util_LibUtil_GetAppId(JNIEnv *env, jobject self) {
    char id[160];
    appId(id, sizeof id);
    return jstr(env, id, (jsize) strlen(id));
}

JNIEXPORT jstring JNICALL Java_com_sylalin_sspos_core_util_LibUtil_GetDeviceInfo(JNIEnv *env, jobject self) {
    char id[160], info[400];
    appId(id, sizeof id);
    pthread_mutex_lock(&lock);
    snprintf(info, sizeof info, "DeviceId=%s;BranchNo=%s;PosId=%s", id, branchNo, posId);
    pthread_mutex_unlock(&lock);
    return jstr(env, info, (jsize) strlen(info));
}

/* Appends s to out as a JSON string literal; out must hold 6 * strlen(s) + 3 bytes. */
static char *quote(char *out, const char *s) {
    *out++ = '"';
    for (; *s; s++) {
        unsigned char c = (unsigned char) *s;
        if (c == '"' || c == '\\') { *out++ = '\\'; *out++ = (char) c; }
        else if (c < 0x20) out += sprintf(out, "\\u%04x", c);
        else *out++ = (char) c;
    }
    *out++ = '"';
    *out = 0;
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_sylalin_sspos_core_util_LibUtil_CreateRequest(JNIEnv *env, jobject self, jstring version, jstring json) {
    jsize nv, nj;
    char *ver = utf8(env, version, &nv), *data = utf8(env, json, &nj);
    char id[160], branch[64], pos[64];
    appId(id, sizeof id);
    pthread_mutex_lock(&lock);
    strcpy(branch, branchNo);
    strcpy(pos, posId);
    pthread_mutex_unlock(&lock);
    const char *payload = nj > 0 ? data : "{}";
    size_t size = 6 * (strlen(id) + strlen(branch) + strlen(pos) + nv) + strlen(payload) + 256;
    char *out = malloc(size), *w = out;
    w += sprintf(w, "{\"DeviceId\":");
    w = quote(w, id);
    w += sprintf(w, ",\"PosId\":");
    w = quote(w, pos);
    w += sprintf(w, ",\"BranchNo\":");
    w = quote(w, branch);
    w += sprintf(w, ",\"DeviceType\":\"Android\",\"DeviceName\":\"SelfPos\",\"Version\":");
    w = quote(w, ver);
    w += sprintf(w, ",\"Data\":%s}", payload);
    jsize n = (jsize) (w - out);
    jbyteArray arr = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *) out);
    free(out);
    free(ver);
    free(data);
    return arr;
}

static const char HEX[] = "0123456789ABCDEF";

JNIEXPORT jstring JNICALL Java_com_sylalin_sspos_core_util_LibUtil_NewEncrypt(JNIEnv *env, jobject self, jstring value) {
    jsize n;
    char *in = utf8(env, value, &n);
    char *out = malloc(2 * n + 1);
    for (jsize i = 0; i < n; i++) {
        unsigned char c = (unsigned char) in[i] ^ 0x5A;
        out[2 * i] = HEX[c >> 4];
        out[2 * i + 1] = HEX[c & 15];
    }
    jstring r = jstr(env, out, 2 * n);
    free(in);
    free(out);
    return r;
}

static int hexValue(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    return -1;
}

JNIEXPORT jstring JNICALL Java_com_sylalin_sspos_core_util_LibUtil_NewDecrypt(JNIEnv *env, jobject self, jstring cipherText) {
    jsize n;
    char *in = utf8(env, cipherText, &n);
    if (n % 2 != 0) { free(in); return same(env, cipherText); }
    char *out = malloc(n / 2 + 1);
    for (jsize i = 0; i < n / 2; i++) {
        int hi = hexValue(in[2 * i]), lo = hexValue(in[2 * i + 1]);
        if (hi < 0 || lo < 0) { free(in); free(out); return same(env, cipherText); }
        out[i] = (char) (((hi << 4) | lo) ^ 0x5A);
    }
    jstring r = jstr(env, out, n / 2);
    free(in);
    free(out);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_sylalin_sspos_core_util_LibUtil_RsaAlipayEncrypt(JNIEnv *env, jobject self, jstring plainText) {
    return same(env, plainText);
}

JNIEXPORT jstring JNICALL Java_com_sylalin_sspos_core_util_LibUtil_DeCardData(JNIEnv *env, jobject self, jstring cardData) {
    return same(env, cardData);
}

JNIEXPORT jstring JNICALL Java_com_sylalin_sspos_core_util_LibUtil_commDataDecrypt(JNIEnv *env, jobject self, jstring text) {
    return same(env, text);
}

JNIEXPORT jstring JNICALL Java_com_sylalin_sspos_core_util_LibUtil_GetMyTest(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "core-lib stand-in");
}

/* MD5 (RFC 1321) */
static const uint32_t K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391};
static const int R[64] = {7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
                          5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
                          4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
                          6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21};

static void md5(const unsigned char *msg, size_t len, unsigned char digest[16]) {
    uint32_t h[4] = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
    size_t total = ((len + 8) / 64 + 1) * 64;
    unsigned char *buf = calloc(total, 1);
    memcpy(buf, msg, len);
    buf[len] = 0x80;
    uint64_t bits = (uint64_t) len * 8;
    for (int i = 0; i < 8; i++) buf[total - 8 + i] = (unsigned char) (bits >> (8 * i));
    for (size_t off = 0; off < total; off += 64) {
        uint32_t w[16];
        for (int i = 0; i < 16; i++)
            w[i] = buf[off + 4 * i] | (buf[off + 4 * i + 1] << 8) | (buf[off + 4 * i + 2] << 16) | ((uint32_t) buf[off + 4 * i + 3] << 24);
        uint32_t a = h[0], b = h[1], c = h[2], d = h[3];
        for (int i = 0; i < 64; i++) {
            uint32_t f;
            int g;
            if (i < 16) { f = (b & c) | (~b & d); g = i; }
            else if (i < 32) { f = (d & b) | (~d & c); g = (5 * i + 1) % 16; }
            else if (i < 48) { f = b ^ c ^ d; g = (3 * i + 5) % 16; }
            else { f = c ^ (b | ~d); g = (7 * i) % 16; }
            uint32_t t = d;
            d = c;
            c = b;
            uint32_t x = a + f + K[i] + w[g];
            b = b + ((x << R[i]) | (x >> (32 - R[i])));
            a = t;
        }
        h[0] += a; h[1] += b; h[2] += c; h[3] += d;
    }
    free(buf);
    for (int i = 0; i < 4; i++)
        for (int j = 0; j < 4; j++) digest[4 * i + j] = (unsigned char) (h[i] >> (8 * j));
}

JNIEXPORT jstring JNICALL Java_com_sylalin_sspos_core_util_LibUtil_GetMD5String(JNIEnv *env, jobject self, jstring text) {
    jsize n;
    char *in = utf8(env, text, &n);
    unsigned char d[16];
    char hex[33];
    md5((const unsigned char *) in, (size_t) n, d);
    for (int i = 0; i < 16; i++) sprintf(hex + 2 * i, "%02x", d[i]);
    free(in);
    return (*env)->NewStringUTF(env, hex);
}
