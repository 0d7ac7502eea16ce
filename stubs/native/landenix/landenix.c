/*
 * Stand-in for the card reader's JNI library "landenix" (loaded by com.landenix.Native), which
 * stands behind com.landenix.Reader's native mw* calls. No reader hardware is here. It answers
 * only the calls the app makes on its Mifare path (MHM1U010): mwDevOpen, mwDevClose, mwOpenCard,
 * mwMifareAuth, mwMifareRead, getErrDescription. Other natives are absent.
 *
 * The device: the port "AndroidUSB" (the USB connection the Java side opened) opens; any other
 * port answers MWERROR_NOTEXIST. The card: the text in the environment variable LANDENIX_CARD, or
 * else the content of the file named by LANDENIX_CARD_FILE, read again on every mwOpenCard (so
 * writing or deleting the file puts a card on the reader or takes it away). With neither, the
 * card calls answer MWERROR_NOCARD. The text is stored from block 8 (sector 2, block 0) on, 16
 * bytes a block, skipping the sector trailers, the rest zero; the UID comes from the text. Any
 * well-formed key (12 hex digits) authenticates.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MWERROR_OK 0
#define MWERROR_NOTEXIST (-4)
#define MWERROR_PARAM (-8)
#define MWERROR_PARAM_HANDLE (-11)
#define MWERROR_BLOCK_OVERFLOW (-18)
#define MWERROR_NOCARD (-26)

#define HANDLE 1
#define BLOCKS 64

static int dev_open = 0;
static int card_present = 0;
static unsigned char card[BLOCKS][16];

/* Loads the card text into card[]; 0 when a card is there, -1 when none. */
static int load_card(void) {
    char buf[1024];
    const char *text = getenv("LANDENIX_CARD");
    if (text == NULL || *text == '\0') {
        const char *path = getenv("LANDENIX_CARD_FILE");
        FILE *f = path ? fopen(path, "rb") : NULL;
        if (f == NULL) return -1;
        size_t n = fread(buf, 1, sizeof(buf) - 1, f);
        fclose(f);
        while (n > 0 && (buf[n - 1] == '\n' || buf[n - 1] == '\r')) n--;
        buf[n] = '\0';
        text = buf;
    }
    size_t len = strlen(text);
    if (len == 0) return -1;
    memset(card, 0, sizeof(card));
    unsigned int hash = 2166136261u; /* FNV-1a of the text gives the 4-byte UID */
    for (size_t i = 0; i < len; i++) hash = (hash ^ (unsigned char) text[i]) * 16777619u;
    for (int i = 0; i < 4; i++) card[0][i] = (unsigned char) (hash >> (8 * (3 - i)));
    card[0][4] = card[0][0] ^ card[0][1] ^ card[0][2] ^ card[0][3];
    size_t pos = 0;
    for (int block = 8; block < BLOCKS && pos < len; block++) {
        if (block % 4 == 3) continue;
        size_t n = len - pos < 16 ? len - pos : 16;
        memcpy(card[block], text + pos, n);
        pos += n;
    }
    return 0;
}

static void set_string_field(JNIEnv *env, jobject thiz, const char *name, const unsigned char *bytes, int n) {
    char hex[2 * 16 + 1];
    for (int i = 0; i < n; i++) sprintf(hex + 2 * i, "%02X", bytes[i]);
    hex[2 * n] = '\0';
    jclass cls = (*env)->FindClass(env, "com/landenix/Reader");
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
    (*env)->SetObjectField(env, thiz, fid, (*env)->NewStringUTF(env, hex));
}

static int check_card(jlong handle) {
    if (!dev_open || handle != HANDLE) return MWERROR_PARAM_HANDLE;
    return card_present ? MWERROR_OK : MWERROR_NOCARD;
}

JNIEXPORT jlong JNICALL Java_com_landenix_Reader_mwDevOpen(JNIEnv *env, jobject thiz, jstring com, jstring reserve) {
    if (com == NULL) return MWERROR_PARAM;
    const char *port = (*env)->GetStringUTFChars(env, com, NULL);
    int usb = strcmp(port, "AndroidUSB") == 0;
    (*env)->ReleaseStringUTFChars(env, com, port);
    if (!usb) return MWERROR_NOTEXIST;
    dev_open = 1;
    card_present = 0;
    return HANDLE;
}

JNIEXPORT jint JNICALL Java_com_landenix_Reader_mwDevClose(JNIEnv *env, jobject thiz, jlong handle) {
    if (!dev_open || handle != HANDLE) return MWERROR_PARAM_HANDLE;
    dev_open = 0;
    card_present = 0;
    return MWERROR_OK;
}

JNIEXPORT jint JNICALL Java_com_landenix_Reader_mwOpenCard(JNIEnv *env, jobject thiz, jlong handle, jint mode) {
    if (!dev_open || handle != HANDLE) return MWERROR_PARAM_HANDLE;
    card_present = load_card() == 0;
    if (!card_present) return MWERROR_NOCARD;
    set_string_field(env, thiz, "strCardUid", card[0], 4);
    return MWERROR_OK;
}

JNIEXPORT jint JNICALL Java_com_landenix_Reader_mwMifareAuth(JNIEnv *env, jobject thiz, jlong handle, jint keyMode, jint block, jstring key) {
    int ret = check_card(handle);
    if (ret != MWERROR_OK) return ret;
    if (key == NULL) return MWERROR_PARAM;
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    int ok = strlen(k) == 12 && strspn(k, "0123456789abcdefABCDEF") == 12;
    (*env)->ReleaseStringUTFChars(env, key, k);
    return ok ? MWERROR_OK : MWERROR_PARAM;
}

JNIEXPORT jint JNICALL Java_com_landenix_Reader_mwMifareRead(JNIEnv *env, jobject thiz, jlong handle, jint block) {
    int ret = check_card(handle);
    if (ret != MWERROR_OK) return ret;
    if (block < 0 || block >= BLOCKS) return MWERROR_BLOCK_OVERFLOW;
    set_string_field(env, thiz, "strBlockData", card[block], 16);
    return MWERROR_OK;
}

JNIEXPORT jstring JNICALL Java_com_landenix_Reader_getErrDescription(JNIEnv *env, jobject thiz, jint code, jint languageid) {
    const char *text;
    switch (code) {
        case MWERROR_OK: text = "成功"; break;
        case -3: text = "设备未初始化"; break;
        case MWERROR_NOTEXIST: text = "设备不存在"; break;
        case -5: text = "端口通讯错误"; break;
        case -6: text = "设备无应答"; break;
        case MWERROR_PARAM: text = "参数错误"; break;
        case MWERROR_PARAM_HANDLE: text = "句柄错误"; break;
        case MWERROR_BLOCK_OVERFLOW: text = "块号越界"; break;
        case MWERROR_NOCARD: text = "无卡"; break;
        default: text = "未知错误"; break;
    }
    return (*env)->NewStringUTF(env, text);
}
