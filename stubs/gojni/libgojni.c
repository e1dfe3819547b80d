/*
 * Stand-in for the Go download kernel behind Libgopeed (gomobile's libgojni.so), in C with JNI. It is no
 * download engine: it keeps the tasks it is given in memory and answers the REST paths that the app calls,
 * each answer computed from what it was given. The Maven build compiles it and packs it into an AAR at
 * jni/<abi>/libgojni.so. Answers are {"code":0,"data":...} or {"code":N,"msg":"..."}.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_TASKS 1024

typedef struct {
    long id;
    const char *status;
    char *body;
} task;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static task tasks[MAX_TASKS];
static int task_count;
static long next_id;
static int running;

JNIEXPORT void JNICALL Java_com_renrefen_libgopeed_Libgopeed__1init(JNIEnv *env, jclass cls) {
}

JNIEXPORT jlong JNICALL Java_com_renrefen_libgopeed_Libgopeed_start(JNIEnv *env, jclass cls, jstring config) {
    pthread_mutex_lock(&lock);
    running = 1;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT void JNICALL Java_com_renrefen_libgopeed_Libgopeed_stop(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    running = 0;
    pthread_mutex_unlock(&lock);
}

static task *find(long id) {
    for (int i = 0; i < task_count; i++) {
        if (tasks[i].id == id) return &tasks[i];
    }
    return NULL;
}

static char *answer(const char *format, ...) __attribute__((format(printf, 1, 2)));

static char *answer(const char *format, ...) {
    va_list args, copy;
    va_start(args, format);
    va_copy(copy, args);
    int length = vsnprintf(NULL, 0, format, args);
    char *text = malloc(length + 1);
    vsnprintf(text, length + 1, format, copy);
    va_end(copy);
    va_end(args);
    return text;
}

static char *task_json(task *t) {
    return answer("{\"code\":0,\"data\":{\"id\":\"%ld\",\"status\":\"%s\",\"meta\":%s}}", t->id, t->status,
                  t->body[0] ? t->body : "null");
}

/* Parses "/api/v1/tasks/<id>[/<action>]": the id, and the action after it ("" when none). */
static int task_path(const char *path, long *id, const char **action) {
    const char *prefix = "/api/v1/tasks/";
    size_t n = strlen(prefix);
    if (strncmp(path, prefix, n) != 0) return 0;
    char *end;
    *id = strtol(path + n, &end, 10);
    if (end == path + n) return -1;
    *action = *end == '/' ? end + 1 : end;
    return *end == '/' || *end == 0 ? 1 : -1;
}

static char *handle(const char *method, const char *path, const char *body, const char *query) {
    if (!running) return answer("{\"code\":503,\"msg\":\"kernel not started\"}");
    if (strcmp(path, "/api/v1/tasks") == 0 && strcmp(method, "POST") == 0) {
        if (task_count == MAX_TASKS) return answer("{\"code\":507,\"msg\":\"too many tasks\"}");
        task *t = &tasks[task_count++];
        t->id = ++next_id;
        t->status = "running";
        t->body = strdup(body);
        return answer("{\"code\":0,\"data\":\"%ld\"}", t->id);
    }
    long id;
    const char *action;
    int matched = task_path(path, &id, &action);
    if (matched == 0) return answer("{\"code\":404,\"msg\":\"no such path\"}");
    task *t = matched > 0 ? find(id) : NULL;
    if (t == NULL) return answer("{\"code\":404,\"msg\":\"task not found\"}");
    if (strcmp(method, "GET") == 0 && strcmp(action, "status") == 0) return task_json(t);
    if (strcmp(method, "PUT") == 0 && strcmp(action, "pause") == 0) {
        t->status = "pause";
        return task_json(t);
    }
    if (strcmp(method, "PUT") == 0 && strcmp(action, "continue") == 0) {
        t->status = "running";
        return task_json(t);
    }
    if (strcmp(method, "DELETE") == 0 && *action == 0) {
        int force = strstr(query, "force=true") != NULL;
        free(t->body);
        *t = tasks[--task_count];
        return answer("{\"code\":0,\"data\":{\"id\":\"%ld\",\"deleted\":true,\"force\":%s}}", id, force ? "true" : "false");
    }
    return answer("{\"code\":405,\"msg\":\"method not allowed\"}");
}

JNIEXPORT void JNICALL Java_com_renrefen_libgopeed_Libgopeed_invokeAsync(JNIEnv *env, jclass cls, jstring method,
        jstring path, jstring body, jstring params, jlong callback, jobject listener) {
    const char *m = (*env)->GetStringUTFChars(env, method, NULL);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    const char *b = (*env)->GetStringUTFChars(env, body, NULL);
    const char *q = (*env)->GetStringUTFChars(env, params, NULL);
    pthread_mutex_lock(&lock);
    char *result = handle(m, p, b, q);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, method, m);
    (*env)->ReleaseStringUTFChars(env, path, p);
    (*env)->ReleaseStringUTFChars(env, body, b);
    (*env)->ReleaseStringUTFChars(env, params, q);
    jstring text = (*env)->NewStringUTF(env, result);
    free(result);
    jclass type = (*env)->GetObjectClass(env, listener);
    jmethodID onResult = (*env)->GetMethodID(env, type, "onInvokeResult", "(JLjava/lang/String;)V");
    (*env)->CallVoidMethod(env, listener, onResult, callback, text);
}
