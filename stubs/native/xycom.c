/*
 * Stand-in for the core-banking host and its communication library libxycom64
 * (the real ones cannot be had). Nothing is canned: replies are computed from the request.
 *
 * SendHostMsg(ip, msg, timeOut): ip NULL/empty -> -1, msg untouched. Otherwise 0, and the
 * NUL-terminated GBK request in msg (read up to 8192 bytes) is replaced by the reply:
 *   bytes 0..4  response code: "0    " = success, "E0001" = failure
 *   success: from byte 5, the request echoed back (cut only at a GBK character boundary)
 *   failure (request empty once trailing spaces are trimmed, or starting with "ERR"):
 *     bytes 5..74 ASCII "bad request: <first <=40 request bytes, non-ASCII as '?'>", space padded
 *   length L = min(max(strlen(request), 5 + echoed bytes or 75), 500), space padded, NUL at L;
 *   request bytes beyond L are set to NUL. timeOut is ignored.
 * cryp(pswd, out16): each of up to 8 bytes XOR 0x5A as two hex digits "0-9A-F", except the
 *   last byte, written with the digits "g-v" (marks the end, no terminator needed); rest of
 *   out16 spaces. -1 if pswd NULL or longer than 8 bytes.
 * despswd(buf): reads pairs (at most 16 bytes) up to the "g-v" pair, writes the password in
 *   place and NULs over the rest of what it read; -1 (buf untouched) if not a cryp output.
 * sendfile/getfile(host, local, remote): the host is the folder $XYCOM_HOST_DIR (default
 *   /tmp/xycom-host). sendfile copies local to <dir>/<remote> (folders created), getfile
 *   copies <dir>/<remote> to local. 0 on success, -1 on failure (also for empty, absolute or
 *   ".." remote names).
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define KEY 0x5A
#define MAXREPLY 500
#define ERRLEN 70

static const char HEX[] = "0123456789ABCDEF", END[] = "ghijklmnopqrstuv";

int SendHostMsg(const char *ip, char *msg, int timeOut)
{
    char req[MAXREPLY], text[ERRLEN + 1];
    size_t len, t, n, i, step, L;
    (void)timeOut;
    if (ip == NULL || ip[0] == '\0' || msg == NULL)
        return -1;
    len = strnlen(msg, 8192);
    for (t = len; t > 0 && msg[t - 1] == ' '; t--)
        ;
    n = len < MAXREPLY ? len : MAXREPLY;
    memcpy(req, msg, n);
    if (t == 0 || (t >= 3 && memcmp(req, "ERR", 3) == 0)) {
        for (i = 0; i < n && i < 40; i++)
            text[i] = (req[i] >= 0x20 && req[i] < 0x7f) ? req[i] : '?';
        text[i] = '\0';
        L = len > 5 + ERRLEN ? len : 5 + ERRLEN;
        L = L < MAXREPLY ? L : MAXREPLY;
        memset(msg, ' ', L);
        memcpy(msg, "E0001", 5);
        i = (size_t)snprintf(msg + 5, ERRLEN + 1, "bad request: %s", text);
        msg[5 + i] = ' ';                         /* i < ERRLEN: 13 + 40 chars at most */
    } else {
        for (i = 0; i < n; i += step) {           /* keep GBK/GB18030 characters whole */
            unsigned char b = (unsigned char)req[i];
            step = b < 0x81 ? 1 : (i + 1 < n && req[i + 1] >= '0' && req[i + 1] <= '9') ? 4 : 2;
            if (i + step > n || i + step > MAXREPLY - 5)
                break;
        }
        L = len > 5 + i ? len : 5 + i;
        L = L < MAXREPLY ? L : MAXREPLY;
        memset(msg, ' ', L);
        memcpy(msg, "0    ", 5);
        memcpy(msg + 5, req, i);
    }
    msg[L] = '\0';
    if (len > L)
        memset(msg + L, 0, len - L);
    return 0;
}

int cryp(const char *pswd, char *mpswd)
{
    size_t n, i;
    if (pswd == NULL || mpswd == NULL || (n = strlen(pswd)) > 8)
        return -1;
    memset(mpswd, ' ', 16);
    for (i = 0; i < n; i++) {
        unsigned char c = (unsigned char)pswd[i] ^ KEY;
        const char *a = i + 1 == n ? END : HEX;
        mpswd[2 * i] = a[c >> 4];
        mpswd[2 * i + 1] = a[c & 15];
    }
    return 0;
}

static int digit(const char *a, char c)
{
    const char *p = c ? strchr(a, c) : NULL;
    return p ? (int)(p - a) : -1;
}

int despswd(char *mpswd)
{
    unsigned char out[8];
    size_t n = 0;
    int h, l, end = 0;
    if (mpswd == NULL)
        return -1;
    while (!end && n < 8) {
        if ((h = digit(HEX, mpswd[2 * n])) < 0) {
            end = 1;
            h = digit(END, mpswd[2 * n]);
        }
        if (h < 0)
            return -1;
        if ((l = digit(end ? END : HEX, mpswd[2 * n + 1])) < 0)
            return -1;
        out[n++] = (unsigned char)((h << 4) | l) ^ KEY;
    }
    if (!end)
        return -1;                                /* no end pair within 16 bytes */
    memcpy(mpswd, out, n);
    memset(mpswd + n, 0, n);
    return 0;
}

static int copy(const char *from, const char *to)
{
    char buf[8192];
    size_t r;
    int rc = 0;
    FILE *in = fopen(from, "rb"), *out = in ? fopen(to, "wb") : NULL;
    if (out == NULL) {
        if (in) fclose(in);
        return -1;
    }
    while ((r = fread(buf, 1, sizeof buf, in)) > 0)
        if (fwrite(buf, 1, r, out) != r) { rc = -1; break; }
    if (ferror(in)) rc = -1;
    fclose(in);
    return fclose(out) != 0 ? -1 : rc;
}

/* <host dir>/<remote> into path; with mk, the folders on the way are created. */
static int hostpath(const char *remote, char *path, size_t size, int mk)
{
    const char *dir = getenv("XYCOM_HOST_DIR");
    char *p;
    if (dir == NULL || dir[0] == '\0') dir = "/tmp/xycom-host";
    if (remote == NULL || remote[0] == '\0' || remote[0] == '/' || strstr(remote, "..") != NULL
        || (size_t)snprintf(path, size, "%s/%s", dir, remote) >= size)
        return -1;
    for (p = strchr(path + 1, '/'); mk && p != NULL; p = strchr(p + 1, '/')) {
        *p = '\0';
        mkdir(path, 0755);
        *p = '/';
    }
    return 0;
}

int sendfile(const char *host, const char *localFile, const char *remoteFile)
{
    char path[4096];
    (void)host;
    if (localFile == NULL || hostpath(remoteFile, path, sizeof path, 1) != 0)
        return -1;
    return copy(localFile, path);
}

int getfile(const char *host, const char *localFile, const char *remoteFile)
{
    char path[4096];
    (void)host;
    if (localFile == NULL || hostpath(remoteFile, path, sizeof path, 0) != 0)
        return -1;
    return copy(path, localFile);
}
