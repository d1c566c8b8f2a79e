/*
 * Stand-in for libffmpegCode, the FFmpeg build that FFmpegCmd's native runCmd calls into. Here it
 * runs Debian's ffmpeg (found on PATH) with the given argv, argv[0] being "ffmpeg", and returns its
 * exit status: 0 on success, 127 when no ffmpeg could be started.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jint JNICALL
Java_com_bratalia_re_watermark_utils_ffmpeg_FFmpegCmd_runCmd(JNIEnv *env, jclass cls, jint argc, jobjectArray jargv)
{
    (void) cls;
    jsize n = (*env)->GetArrayLength(env, jargv);
    if (argc > n) argc = n;
    if (argc <= 0) return -1;
    char **argv = calloc((size_t) argc + 1, sizeof(char *));
    if (!argv) return -1;
    for (jint i = 0; i < argc; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, jargv, i);
        const char *u = (*env)->GetStringUTFChars(env, s, NULL);
        argv[i] = strdup(u);
        (*env)->ReleaseStringUTFChars(env, s, u);
        (*env)->DeleteLocalRef(env, s);
    }

    pid_t pid = fork();
    if (pid == 0) {
        /* ffmpeg reads keys from stdin; the app has no terminal to give it */
        int devnull = open("/dev/null", O_RDONLY);
        if (devnull >= 0) dup2(devnull, STDIN_FILENO);
        execvp(argv[0], argv);
        _exit(127);
    }
    int rc = -1;
    if (pid > 0) {
        int status = 0;
        while (waitpid(pid, &status, 0) < 0 && errno == EINTR) {}
        if (WIFEXITED(status)) rc = WEXITSTATUS(status);
        else if (WIFSIGNALED(status)) rc = 128 + WTERMSIG(status);
    }
    for (jint i = 0; i < argc; i++) free(argv[i]);
    free(argv);
    return rc;
}
