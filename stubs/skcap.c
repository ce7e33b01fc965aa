/* Stand-in for the vendor's native skcap licence client, so that the library builds and runs here.
 * It keeps what it is given and acts as a licence server that always refuses: it issues no licence,
 * and nothing in it ever makes a licence valid. */
#include <ctype.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <sys/time.h>
#include <unistd.h>

#define KEEP(to, from) snprintf(to, sizeof to, "%s", (from) ? (from) : "")
#define NEED_INIT if (!inited) return fail(-1, "ap_init must be called first")

static char err[256], host[256], backup[256], kernel[256], option[256], device[2048];
static char sn[256], deviceid[256], address[256], address_type[64], ifname[64];
static int inited, debug, port, backup_port, flags, nhits;
static struct { char mode[64]; long long mills; } hits[16];

static int fail(int code, const char *format, ...) {
    va_list args;
    va_start(args, format);
    vsnprintf(err, sizeof err, format, args);
    va_end(args);
    if (debug) fprintf(stderr, "skcap: error %d: %s\n", code, err);
    return code;
}

static int is_object(const char *s) {
    size_t n;
    if (!s) return 0;
    while (isspace((unsigned char) *s)) s++;
    n = strlen(s);
    while (n && isspace((unsigned char) s[n - 1])) n--;
    return n >= 2 && s[0] == '{' && s[n - 1] == '}';
}

static int refuse(const char *request, const char *extra) {
    if (debug) fprintf(stderr, "skcap: %s to %s:%d (backup %s:%d, authkernel %s %s): device=%s sn=%s deviceid=%s"
            " address=%s (%s) flags=%d ifname=%s%s\n", request, host, port, backup, backup_port, kernel, option,
            device, sn, deviceid, address, address_type, flags, ifname, extra);
    return fail(-8, "licence server refused %s", request);
}

int ap_init(const char *h, int p, int connTimeout, int sendTimeout, int recvTimeout, const char *licDir,
            char dbg, const char *companyId, const char *productSign, const char *tag) {
    if (!productSign || !*productSign) return fail(-2, "productSign is empty");
    if (licDir && access(licDir, W_OK) != 0) return fail(-3, "licDir %s is not writable", licDir);
    KEEP(host, h);
    port = p;
    debug = dbg;
    inited = 1;
    return 0;
}

int ap_define_device_info(const char *json) {
    NEED_INIT;
    if (!is_object(json)) return fail(-4, "device info is not a JSON object");
    KEEP(device, json);
    return 0;
}

static int keep_value(char *to, size_t size, const char *value, const char *name) {
    NEED_INIT;
    if (!value || !*value) return fail(-5, "%s is empty", name);
    snprintf(to, size, "%s", value);
    return 0;
}

int ap_special_sn(const char *serialno) { return keep_value(sn, sizeof sn, serialno, "serial number"); }

int ap_set_deviceid(const char *id) { return keep_value(deviceid, sizeof deviceid, id, "device id"); }

int ap_set_physical_address(const char *a, const char *type) {
    int code = keep_value(address, sizeof address, a, "physical address");
    if (code == 0) KEEP(address_type, type);
    return code;
}

int ap_aups(void) {
    NEED_INIT;
    return refuse("aups", "");
}

int ap_ausn(void) {
    NEED_INIT;
    if (!*sn) return fail(-6, "no serial number set");
    return refuse("ausn", "");
}

int ap_valid_licence(void) {
    NEED_INIT;
    return fail(-9, "no valid licence");
}

static int hit_of(const char *mode) {
    int i;
    for (i = 0; i < nhits; i++) if (strcmp(hits[i].mode, mode ? mode : "") == 0) return i;
    return -1;
}

int ap_skcode(char *buffer, int bufSize, const char *mode, const char *paramJson) {
    char extra[2400];
    struct timeval now;
    int i;
    NEED_INIT;
    if (!is_object(paramJson)) return fail(-7, "paramJson is not a JSON object");
    i = hit_of(mode);
    if (i < 0 && nhits < 16) KEEP(hits[i = nhits++].mode, mode);
    gettimeofday(&now, NULL);
    if (i >= 0) hits[i].mills = now.tv_sec * 1000LL + now.tv_usec / 1000;
    snprintf(extra, sizeof extra, " mode=%s params=%s", mode, paramJson);
    return refuse("skcode", extra);
}

const char *ap_error_message(void) { return err; }

void ap_global_flags(int f) { flags = f; }

void ap_special_ifname(const char *name) { KEEP(ifname, name); }

long long ap_lasthit_mills_of(const char *mode) {
    int i = hit_of(mode);
    return i < 0 ? 0 : hits[i].mills;
}

const char *ap_value_of_license(const char *name) { return NULL; }

void ap_backup_host(const char *h, int p) {
    KEEP(backup, h);
    backup_port = p;
}

void ap_authkernel_host(const char *h, const char *o, char thumbprint, char optional_thumbprint) {
    KEEP(kernel, h);
    KEEP(option, o);
}
