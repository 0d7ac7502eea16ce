/*
 * Stand-in for the serial port JNI library "serial_port" behind
 * com.sylalin.sspos.core.printer.SerialPort: open() opens the device file read/write, sets a
 * terminal raw at the baud rate (a file that is no terminal is used as it is) and hands the
 * descriptor to Java as a java.io.FileDescriptor; close() closes the descriptor in mFd.
 */
#include <jni.h>
#include <fcntl.h>
#include <termios.h>
#include <unistd.h>

static speed_t to_speed(jint baudrate) {
    switch (baudrate) {
        case 1200: return B1200;
        case 2400: return B2400;
        case 4800: return B4800;
        case 9600: return B9600;
        case 19200: return B19200;
        case 38400: return B38400;
        case 57600: return B57600;
        case 115200: return B115200;
        case 230400: return B230400;
        default: return B0;
    }
}

JNIEXPORT jobject JNICALL Java_com_sylalin_sspos_core_printer_SerialPort_open(JNIEnv *env, jclass cls, jstring path, jint baudrate, jint flags) {
    speed_t speed = to_speed(baudrate);
    if (speed == B0) return NULL;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    /* O_NONBLOCK so that opening a port with no carrier does not wait; cleared once set up */
    int fd = open(p, O_RDWR | O_NOCTTY | O_NONBLOCK | flags);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (fd < 0) return NULL;
    if (isatty(fd)) {
        struct termios cfg;
        if (tcgetattr(fd, &cfg) != 0) { close(fd); return NULL; }
        cfmakeraw(&cfg);
        cfg.c_cflag |= CLOCAL | CREAD;
        cfsetispeed(&cfg, speed);
        cfsetospeed(&cfg, speed);
        if (tcsetattr(fd, TCSANOW, &cfg) != 0) { close(fd); return NULL; }
    }
    if (!(flags & O_NONBLOCK)) fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) & ~O_NONBLOCK);
    jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject fdObject = (*env)->NewObject(env, fdClass, (*env)->GetMethodID(env, fdClass, "<init>", "()V"));
    (*env)->SetIntField(env, fdObject, (*env)->GetFieldID(env, fdClass, "fd", "I"), fd);
    return fdObject;
}

JNIEXPORT void JNICALL Java_com_sylalin_sspos_core_printer_SerialPort_close(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jobject fdObject = (*env)->GetObjectField(env, thiz, (*env)->GetFieldID(env, cls, "mFd", "Ljava/io/FileDescriptor;"));
    jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jfieldID fdField = (*env)->GetFieldID(env, fdClass, "fd", "I");
    close((*env)->GetIntField(env, fdObject, fdField));
    (*env)->SetIntField(env, fdObject, fdField, -1);
}
