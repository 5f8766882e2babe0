/*
 * Stand-in for the native library "AZTMobileSSL" (libAZTMobileSSL.so), the device-key crypto
 * SDK that azt.com.aztmobilesslsdk.AZTMobileSSL loads through JNA. The real library can't be had;
 * this one exports the functions AZTMobileInterface calls, with the arguments in the order
 * AZTMobileInterface passes them, and does the cryptography with OpenSSL 3 libcrypto.
 * Built by build/native.sh.
 *
 * Conventions:
 * - Status 0 is success. Every "int *len" comes in holding the size of the output buffer and goes
 *   out holding the number of bytes written; when the buffer is too small the call returns 13
 *   (26 for the signing calls) with *len set to the size needed.
 * - Key pair: UKCreateKey hands back a PIN (text, kept on the device), an envelope (text: the
 *   private key as encrypted PKCS#8, Base64 DER, under the passphrase PIN ":" device id; kept by
 *   the server) and the public key (Base64 DER SubjectPublicKeyInfo). The calls that use the
 *   private key take (pin, envelope) and open it again. Nothing is kept between calls except the
 *   device id set by initKey, which those calls need.
 * - keySpec 0 = SM2, 1 = RSA 2048. Hash types: 1 MD5, 2 SHA-1, 3 SHA-256, 4 SM3.
 * - Signatures are detached PKCS#7 SignedData (DER) carrying the signer's certificate, with the
 *   signed attributes contentType, signingTime and messageDigest; RSA signs with SHA-256, SM2 with
 *   SM3 (sm2sign-with-sm3), SM2 always with the default user ID "1234567812345678".
 * - RSA encryption uses PKCS#1 v1.5 padding, SM2 encryption the ASN.1 C1C3C2 form (GM/T 0009).
 *   Certificates are DER (PEM is accepted too).
 */
#include <string.h>
#include <stdlib.h>
#include <stdio.h>
#include <time.h>
#include <openssl/evp.h>
#include <openssl/x509.h>
#include <openssl/pem.h>
#include <openssl/cms.h>
#include <openssl/rand.h>
#include <openssl/bn.h>
#include <openssl/err.h>

#define AZT_OK 0
#define AZT_ERR_PARAM 1          /* missing or malformed argument */
#define AZT_ERR_INIT 2           /* initKey has not been called */
#define AZT_ERR_KEY 3            /* the pin / envelope do not open a key, or the key does not fit */
#define AZT_ERR_CERT 4           /* certificate unreadable or of the wrong kind */
#define AZT_ERR_CRYPTO 5         /* an OpenSSL operation failed */
#define AZT_ERR_VERIFY 6         /* signature does not verify */
#define AZT_ERR_BUFFER 13        /* output buffer too small, *len holds the size needed */
#define AZT_ERR_SIGN_BUFFER 26   /* the same for the signing calls */

static const char SM2_ID[] = "1234567812345678";
static char device_id[256];

/* ---------- helpers ---------- */

static int put_out(const unsigned char *src, int n, unsigned char *out, int *len, int too_small, int slack)
{
    if (out == NULL || len == NULL)
        return AZT_ERR_PARAM;
    if (*len < n) {
        *len = n + slack;
        return too_small;
    }
    memcpy(out, src, n);
    *len = n;
    return AZT_OK;
}

static char *b64_encode(const unsigned char *in, int n)
{
    char *s = malloc(4 * ((n + 2) / 3) + 1);
    if (s != NULL)
        EVP_EncodeBlock((unsigned char *)s, in, n);
    return s;
}

/* Decodes Base64 text of n bytes (whitespace skipped); returns a malloc'd buffer. */
static unsigned char *b64_decode(const char *in, size_t n, int *outlen)
{
    char *clean = malloc(n + 1);
    unsigned char *out;
    size_t i, m = 0;
    int pad = 0, r;

    if (clean == NULL)
        return NULL;
    for (i = 0; i < n && in[i] != '\0'; i++)
        if (in[i] != '\r' && in[i] != '\n' && in[i] != ' ' && in[i] != '\t')
            clean[m++] = in[i];
    out = malloc(m / 4 * 3 + 3);
    if (m == 0 || m % 4 != 0 || out == NULL) {
        free(clean);
        free(out);
        return NULL;
    }
    if (clean[m - 1] == '=')
        pad++;
    if (clean[m - 2] == '=')
        pad++;
    r = EVP_DecodeBlock(out, (unsigned char *)clean, (int)m);
    free(clean);
    if (r < 0) {
        free(out);
        return NULL;
    }
    *outlen = r - pad;
    return out;
}

static const EVP_MD *md_of_type(int hashType)
{
    switch (hashType) {
    case 1: return EVP_md5();
    case 2: return EVP_sha1();
    case 3: return EVP_sha256();
    case 4: return EVP_sm3();
    default: return NULL;
    }
}

/* 0 = SM2, 1 = RSA, -1 = anything else */
static int key_spec(const EVP_PKEY *k)
{
    if (k == NULL)
        return -1;
    if (EVP_PKEY_is_a(k, "SM2"))
        return 0;
    if (EVP_PKEY_is_a(k, "RSA"))
        return 1;
    return -1;
}

static int set_sm2_id(EVP_PKEY_CTX *pctx, const EVP_PKEY *k)
{
    if (key_spec(k) != 0)
        return 1;
    return EVP_PKEY_CTX_set1_id(pctx, SM2_ID, (int)strlen(SM2_ID)) > 0;
}

static X509 *load_cert(const unsigned char *buf, int len)
{
    const unsigned char *p = buf;
    X509 *x;
    BIO *b;

    if (buf == NULL || len <= 0)
        return NULL;
    x = d2i_X509(NULL, &p, len);
    if (x == NULL && (b = BIO_new_mem_buf(buf, len)) != NULL) {
        x = PEM_read_bio_X509(b, NULL, NULL, NULL);
        BIO_free(b);
    }
    return x;
}

static void make_passphrase(const char *pin, char *pass, size_t n)
{
    snprintf(pass, n, "%s:%s", pin, device_id);
}

/* Opens the private key from (pin, envelope); *status tells why when it returns NULL. */
static EVP_PKEY *open_envelope(const char *pin, const char *envelope, int *status)
{
    char pass[512];
    unsigned char *der;
    EVP_PKEY *k = NULL;
    BIO *b;
    int n;

    *status = AZT_ERR_PARAM;
    if (pin == NULL || pin[0] == '\0' || envelope == NULL)
        return NULL;
    *status = AZT_ERR_INIT;
    if (device_id[0] == '\0')
        return NULL;
    *status = AZT_ERR_KEY;
    der = b64_decode(envelope, strlen(envelope), &n);
    if (der == NULL)
        return NULL;
    make_passphrase(pin, pass, sizeof(pass));
    if ((b = BIO_new_mem_buf(der, n)) != NULL) {
        k = d2i_PKCS8PrivateKey_bio(b, NULL, NULL, pass);
        BIO_free(b);
    }
    OPENSSL_cleanse(pass, sizeof(pass));
    free(der);
    if (k != NULL)
        *status = AZT_OK;
    else
        ERR_clear_error();
    return k;
}

/* ---------- session ---------- */

int initKey(const char *deviceId)
{
    if (deviceId == NULL || deviceId[0] == '\0' || strlen(deviceId) >= sizeof(device_id))
        return AZT_ERR_PARAM;
    strcpy(device_id, deviceId);
    return AZT_OK;
}

/* ---------- key pair ---------- */

int UKCreateKey(int keySpec, unsigned char *pinOut, int *pinLen, unsigned char *envOut, int *envLen,
                unsigned char *pubOut, int *pubLen)
{
    unsigned char rnd[16], *der = NULL, *p;
    char pin[33], pass[512], *env = NULL, *pub = NULL;
    EVP_PKEY *k = NULL;
    BIO *b = NULL;
    BUF_MEM *mem;
    int i, n, ret = AZT_ERR_CRYPTO;

    if (pinOut == NULL || pinLen == NULL || envOut == NULL || envLen == NULL || pubOut == NULL || pubLen == NULL
            || (keySpec != 0 && keySpec != 1))
        return AZT_ERR_PARAM;
    if (device_id[0] == '\0')
        return AZT_ERR_INIT;
    k = keySpec == 1 ? EVP_PKEY_Q_keygen(NULL, NULL, "RSA", (size_t)2048) : EVP_PKEY_Q_keygen(NULL, NULL, "SM2");
    if (k == NULL || RAND_bytes(rnd, sizeof(rnd)) != 1)
        goto end;
    for (i = 0; i < (int)sizeof(rnd); i++)
        sprintf(pin + 2 * i, "%02X", rnd[i]);
    make_passphrase(pin, pass, sizeof(pass));
    if ((b = BIO_new(BIO_s_mem())) == NULL
            || !i2d_PKCS8PrivateKey_bio(b, k, EVP_aes_256_cbc(), NULL, 0, NULL, pass))
        goto end;
    BIO_get_mem_ptr(b, &mem);
    env = b64_encode((unsigned char *)mem->data, (int)mem->length);
    n = i2d_PUBKEY(k, NULL);
    if (env == NULL || n <= 0 || (der = malloc(n)) == NULL)
        goto end;
    p = der;
    i2d_PUBKEY(k, &p);
    if ((pub = b64_encode(der, n)) == NULL)
        goto end;
    if (*pinLen < (int)strlen(pin) || *envLen < (int)strlen(env) || *pubLen < (int)strlen(pub)) {
        *pinLen = (int)strlen(pin);
        *envLen = (int)strlen(env) + 16;
        *pubLen = (int)strlen(pub);
        ret = AZT_ERR_BUFFER;
        goto end;
    }
    put_out((unsigned char *)pin, (int)strlen(pin), pinOut, pinLen, AZT_ERR_BUFFER, 0);
    put_out((unsigned char *)env, (int)strlen(env), envOut, envLen, AZT_ERR_BUFFER, 0);
    put_out((unsigned char *)pub, (int)strlen(pub), pubOut, pubLen, AZT_ERR_BUFFER, 0);
    ret = AZT_OK;
end:
    OPENSSL_cleanse(pass, sizeof(pass));
    OPENSSL_cleanse(pin, sizeof(pin));
    BIO_free(b);
    free(env);
    free(pub);
    free(der);
    EVP_PKEY_free(k);
    return ret;
}

/* ---------- PKCS#10 ---------- */

static int add_entry(X509_NAME *name, const char *field, const char *value)
{
    if (value == NULL || value[0] == '\0')
        return 1;
    if (strcmp(field, "E") == 0)
        field = "emailAddress";
    return X509_NAME_add_entry_by_txt(name, field, MBSTRING_UTF8, (const unsigned char *)value, -1, -1, 0);
}

static char *trim(char *s)
{
    char *e;

    while (*s == ' ' || *s == '\t')
        s++;
    e = s + strlen(s);
    while (e > s && (e[-1] == ' ' || e[-1] == '\t'))
        *--e = '\0';
    return s;
}

/*
 * Reads a DN string "CN=a,O=b,C=CN" (',' or ';' between parts, '\' escapes the next character)
 * or "/C=CN/O=b/CN=a"; the parts are kept in the order written.
 */
static X509_NAME *parse_dn(const char *dn)
{
    X509_NAME *name = X509_NAME_new();
    size_t n = strlen(dn);
    char *item = malloc(n + 1), *eq;
    const char *p = dn;
    char sep = ',';
    size_t m = 0;
    int count = 0, ok = 1;

    if (name == NULL || item == NULL) {
        X509_NAME_free(name);
        free(item);
        return NULL;
    }
    while (*p == ' ')
        p++;
    if (*p == '/') {
        sep = '/';
        p++;
    }
    for (;; p++) {
        if (*p == '\\' && p[1] != '\0') {
            item[m++] = *++p;
            continue;
        }
        if (*p != '\0' && *p != sep && !(sep == ',' && *p == ';')) {
            item[m++] = *p;
            continue;
        }
        item[m] = '\0';
        m = 0;
        if (trim(item)[0] != '\0') {
            eq = strchr(item, '=');
            if (eq == NULL) {
                ok = 0;
                break;
            }
            *eq = '\0';
            if (!add_entry(name, trim(item), trim(eq + 1))) {
                ok = 0;
                break;
            }
            count++;
        }
        if (*p == '\0')
            break;
    }
    free(item);
    if (!ok || count == 0) {
        X509_NAME_free(name);
        return NULL;
    }
    return name;
}

/* Builds the request for the key opened from (pin, envelope), which must match pub and keySpec. */
static int make_p10(const char *pin, const char *envelope, const unsigned char *pub, int pubLen, int keySpec,
                    X509_NAME *name, unsigned char *out, int *len)
{
    EVP_PKEY *k, *pk = NULL;
    EVP_MD_CTX *mctx = NULL;
    EVP_PKEY_CTX *pctx = NULL;
    X509_REQ *req = NULL;
    unsigned char *der = NULL, *pubder = NULL;
    const unsigned char *p;
    char *text = NULL;
    int n, ret;

    if (name == NULL || pub == NULL || pubLen <= 0)
        return AZT_ERR_PARAM;
    k = open_envelope(pin, envelope, &ret);
    if (k == NULL)
        return ret;
    ret = AZT_ERR_KEY;
    pubder = b64_decode((const char *)pub, (size_t)pubLen, &n);
    p = pubder;
    if (pubder == NULL || (pk = d2i_PUBKEY(NULL, &p, n)) == NULL || EVP_PKEY_eq(k, pk) != 1 || key_spec(k) != keySpec)
        goto end;
    ret = AZT_ERR_CRYPTO;
    if ((req = X509_REQ_new()) == NULL || !X509_REQ_set_version(req, 0) || !X509_REQ_set_subject_name(req, name)
            || !X509_REQ_set_pubkey(req, k) || (mctx = EVP_MD_CTX_new()) == NULL
            || EVP_DigestSignInit(mctx, &pctx, keySpec == 1 ? EVP_sha256() : EVP_sm3(), NULL, k) != 1
            || !set_sm2_id(pctx, k) || X509_REQ_sign_ctx(req, mctx) <= 0)
        goto end;
    der = NULL;
    if ((n = i2d_X509_REQ(req, &der)) <= 0 || (text = b64_encode(der, n)) == NULL)
        goto end;
    ret = put_out((unsigned char *)text, (int)strlen(text), out, len, AZT_ERR_BUFFER, 16);
end:
    free(text);
    OPENSSL_free(der);
    free(pubder);
    X509_REQ_free(req);
    EVP_MD_CTX_free(mctx);
    EVP_PKEY_free(pk);
    EVP_PKEY_free(k);
    return ret;
}

int UKGetPKCS10(const char *pin, const char *envelope, const unsigned char *pub, int pubLen, int keySpec,
                const char *cn, const char *c, const char *o, const char *l, unsigned char *out, int *len)
{
    X509_NAME *name = X509_NAME_new();
    int ret;

    if (name == NULL || !add_entry(name, "C", c) || !add_entry(name, "O", o) || !add_entry(name, "L", l)
            || !add_entry(name, "CN", cn)) {
        X509_NAME_free(name);
        return AZT_ERR_PARAM;
    }
    ret = make_p10(pin, envelope, pub, pubLen, keySpec, name, out, len);
    X509_NAME_free(name);
    return ret;
}

int UKGetPKCS10Ex(const char *pin, const char *envelope, const unsigned char *pub, int pubLen, int keySpec,
                  const char *dn, unsigned char *out, int *len)
{
    X509_NAME *name;
    int ret;

    if (dn == NULL)
        return AZT_ERR_PARAM;
    name = parse_dn(dn);
    ret = make_p10(pin, envelope, pub, pubLen, keySpec, name, out, len);
    X509_NAME_free(name);
    return ret;
}

/* ---------- PKCS#7 signing and verifying ---------- */

/* A small DER writer: the SignedData is put together here so that every OpenSSL 3 release makes
 * the same structure and the SM2 signature can carry its user ID. */
typedef struct {
    unsigned char *p;
    size_t n;
    int err;
} Der;

static void der_raw(Der *d, const void *s, size_t n)
{
    unsigned char *q;

    if (d->err)
        return;
    if ((q = realloc(d->p, d->n + n + 1)) == NULL) {
        d->err = 1;
        return;
    }
    d->p = q;
    memcpy(d->p + d->n, s, n);
    d->n += n;
}

/* appends tag, length and the bytes of c */
static void der_tlv(Der *d, unsigned char tag, const Der *c)
{
    unsigned char h[6];
    size_t k = 0, n = c->n;
    int i, bytes;

    if (c->err) {
        d->err = 1;
        return;
    }
    h[k++] = tag;
    if (n < 0x80) {
        h[k++] = (unsigned char)n;
    } else {
        bytes = n < 0x100 ? 1 : n < 0x10000 ? 2 : n < 0x1000000 ? 3 : 4;
        h[k++] = (unsigned char)(0x80 | bytes);
        for (i = bytes - 1; i >= 0; i--)
            h[k++] = (unsigned char)(n >> (8 * i));
    }
    der_raw(d, h, k);
    der_raw(d, c->p, c->n);
}

/* appends the DER of an OpenSSL object through its i2d function */
#define DER_I2D(d, fn, x) do { \
        unsigned char *t_ = NULL; \
        int n_ = fn(x, &t_); \
        if (n_ > 0) der_raw(d, t_, (size_t)n_); else (d)->err = 1; \
        OPENSSL_free(t_); \
    } while (0)

/* DER order of SET OF members */
static int der_cmp(const Der *a, const Der *b)
{
    int c = memcmp(a->p, b->p, a->n < b->n ? a->n : b->n);

    return c != 0 ? c : (a->n > b->n) - (a->n < b->n);
}

/*
 * Detached PKCS#7 SignedData over a digest: signed attributes contentType, signingTime and
 * messageDigest, the signer's certificate included. md NULL takes the key's own: SHA-256 for RSA,
 * SM3 for SM2.
 */
static int sign_p7(const unsigned char *certBuf, int certLen, const char *pin, const char *envelope, const EVP_MD *md,
                   const unsigned char *data, int dataLen, const unsigned char *hash, int hashLen,
                   unsigned char *out, int *len)
{
    static const unsigned char version1[] = {0x02, 0x01, 0x01};
    enum { A_CT, A_TIME, A_MD, ATTRS, SET_ATTRS, SIG, DIGALG, SIGALG, ISN, ISN_SEQ, SI, SI_SEQ, SIS,
           DIGALGS, ECI, ECI_SEQ, CERT, CERTS, SD, SD_SEQ, CI, CI_SEQ, NDER };
    Der d[NDER];
    unsigned char dig[EVP_MAX_MD_SIZE], *sig = NULL;
    unsigned int digLen = 0;
    size_t sigLen = 0;
    int order[3] = {A_CT, A_TIME, A_MD}, i, j, t, sigNid = NID_rsaEncryption, ret;
    X509_ATTRIBUTE *attr[3] = {NULL, NULL, NULL};
    X509_ALGOR *digAlg = NULL, *sigAlg = NULL;
    ASN1_OCTET_STRING *mdValue = NULL;
    ASN1_TIME *now = NULL;
    EVP_MD_CTX *mctx = NULL;
    EVP_PKEY_CTX *pctx = NULL;
    EVP_PKEY *k = NULL;
    X509 *cert;

    memset(d, 0, sizeof(d));
    if (out == NULL || len == NULL)
        return AZT_ERR_PARAM;
    if ((cert = load_cert(certBuf, certLen)) == NULL)
        return AZT_ERR_CERT;
    if ((k = open_envelope(pin, envelope, &ret)) == NULL)
        goto end;
    ret = AZT_ERR_KEY;
    if (key_spec(k) < 0 || X509_check_private_key(cert, k) != 1)
        goto end;
    if (md == NULL)
        md = key_spec(k) == 1 ? EVP_sha256() : EVP_sm3();
    ret = AZT_ERR_PARAM;
    if (key_spec(k) == 0 && !OBJ_find_sigid_by_algs(&sigNid, EVP_MD_get_type(md), NID_sm2))
        goto end;
    if (data != NULL) {
        if (dataLen < 0 || EVP_Digest(data, (size_t)dataLen, dig, &digLen, md, NULL) != 1)
            goto end;
    } else {
        if (hash == NULL || hashLen != EVP_MD_get_size(md))
            goto end;
        memcpy(dig, hash, hashLen);
        digLen = (unsigned int)hashLen;
    }
    ret = AZT_ERR_CRYPTO;
    /* signed attributes */
    if ((mdValue = ASN1_OCTET_STRING_new()) == NULL || !ASN1_OCTET_STRING_set(mdValue, dig, (int)digLen)
            || (attr[0] = X509_ATTRIBUTE_create(NID_pkcs9_contentType, V_ASN1_OBJECT, OBJ_nid2obj(NID_pkcs7_data))) == NULL
            || (now = X509_gmtime_adj(NULL, 0)) == NULL
            || (attr[1] = X509_ATTRIBUTE_create(NID_pkcs9_signingTime, ASN1_STRING_type(now), now)) == NULL
            || (attr[2] = X509_ATTRIBUTE_create(NID_pkcs9_messageDigest, V_ASN1_OCTET_STRING, mdValue)) == NULL)
        goto end;
    mdValue = NULL;
    now = NULL;
    for (i = 0; i < 3; i++)
        DER_I2D(&d[A_CT + i], i2d_X509_ATTRIBUTE, attr[i]);
    if (d[A_CT].err || d[A_TIME].err || d[A_MD].err)
        goto end;
    for (i = 0; i < 3; i++)
        for (j = i + 1; j < 3; j++)
            if (der_cmp(&d[order[j]], &d[order[i]]) < 0) {
                t = order[i];
                order[i] = order[j];
                order[j] = t;
            }
    for (i = 0; i < 3; i++)
        der_raw(&d[ATTRS], d[order[i]].p, d[order[i]].n);
    der_tlv(&d[SET_ATTRS], 0x31, &d[ATTRS]);
    if (d[SET_ATTRS].err)
        goto end;
    /* signature over the DER of the attribute SET */
    if ((mctx = EVP_MD_CTX_new()) == NULL || EVP_DigestSignInit(mctx, &pctx, md, NULL, k) != 1 || !set_sm2_id(pctx, k)
            || EVP_DigestSign(mctx, NULL, &sigLen, d[SET_ATTRS].p, d[SET_ATTRS].n) != 1
            || (sig = malloc(sigLen)) == NULL
            || EVP_DigestSign(mctx, sig, &sigLen, d[SET_ATTRS].p, d[SET_ATTRS].n) != 1)
        goto end;
    der_raw(&d[SIG], sig, sigLen);
    if ((digAlg = X509_ALGOR_new()) == NULL || (sigAlg = X509_ALGOR_new()) == NULL
            || !X509_ALGOR_set0(sigAlg, OBJ_nid2obj(sigNid), sigNid == NID_rsaEncryption ? V_ASN1_NULL : V_ASN1_UNDEF, NULL))
        goto end;
    X509_ALGOR_set_md(digAlg, md);
    DER_I2D(&d[DIGALG], i2d_X509_ALGOR, digAlg);
    DER_I2D(&d[SIGALG], i2d_X509_ALGOR, sigAlg);
    /* SignerInfo */
    DER_I2D(&d[ISN], i2d_X509_NAME, X509_get_issuer_name(cert));
    DER_I2D(&d[ISN], i2d_ASN1_INTEGER, X509_get0_serialNumber(cert));
    der_tlv(&d[ISN_SEQ], 0x30, &d[ISN]);
    der_raw(&d[SI], version1, sizeof(version1));
    der_raw(&d[SI], d[ISN_SEQ].p, d[ISN_SEQ].n);
    der_raw(&d[SI], d[DIGALG].p, d[DIGALG].n);
    der_tlv(&d[SI], 0xA0, &d[ATTRS]);
    der_raw(&d[SI], d[SIGALG].p, d[SIGALG].n);
    der_tlv(&d[SI], 0x04, &d[SIG]);
    der_tlv(&d[SI_SEQ], 0x30, &d[SI]);
    /* SignedData: version, digestAlgorithms, encapContentInfo without content, certificates, signerInfos */
    der_raw(&d[SD], version1, sizeof(version1));
    der_tlv(&d[SD], 0x31, &d[DIGALG]);
    DER_I2D(&d[ECI], i2d_ASN1_OBJECT, OBJ_nid2obj(NID_pkcs7_data));
    der_tlv(&d[SD], 0x30, &d[ECI]);
    DER_I2D(&d[CERT], i2d_X509, cert);
    der_tlv(&d[SD], 0xA0, &d[CERT]);
    der_tlv(&d[SD], 0x31, &d[SI_SEQ]);
    der_tlv(&d[SD_SEQ], 0x30, &d[SD]);
    /* ContentInfo */
    DER_I2D(&d[CI], i2d_ASN1_OBJECT, OBJ_nid2obj(NID_pkcs7_signed));
    der_tlv(&d[CI], 0xA0, &d[SD_SEQ]);
    der_tlv(&d[CI_SEQ], 0x30, &d[CI]);
    if (d[CI_SEQ].err)
        goto end;
    ret = put_out(d[CI_SEQ].p, (int)d[CI_SEQ].n, out, len, AZT_ERR_SIGN_BUFFER, 16);
end:
    for (i = 0; i < NDER; i++)
        free(d[i].p);
    for (i = 0; i < 3; i++)
        X509_ATTRIBUTE_free(attr[i]);
    ASN1_OCTET_STRING_free(mdValue);
    ASN1_TIME_free(now);
    X509_ALGOR_free(digAlg);
    X509_ALGOR_free(sigAlg);
    free(sig);
    EVP_MD_CTX_free(mctx);
    EVP_PKEY_free(k);
    X509_free(cert);
    return ret;
}

int UKSignData(const unsigned char *cert, int certLen, const unsigned char *data, int dataLen, const char *pin,
               const char *envelope, unsigned char *out, int *len)
{
    if (data == NULL && dataLen == 0)
        data = (const unsigned char *)"";
    if (data == NULL)
        return AZT_ERR_PARAM;
    return sign_p7(cert, certLen, pin, envelope, NULL, data, dataLen, NULL, 0, out, len);
}

int UKSignHash(const unsigned char *cert, int certLen, const unsigned char *hash, int hashLen, int hashType,
               const char *pin, const char *envelope, unsigned char *out, int *len)
{
    const EVP_MD *md = md_of_type(hashType);

    if (md == NULL)
        return AZT_ERR_PARAM;
    return sign_p7(cert, certLen, pin, envelope, md, NULL, 0, hash, hashLen, out, len);
}

/* DER of the signed attributes as the SET OF that the signature covers, in the order received. */
static unsigned char *signed_attrs_der(CMS_SignerInfo *si, int count, int *outLen)
{
    unsigned char *buf, *p;
    int i, body = 0, hdr;

    for (i = 0; i < count; i++)
        body += i2d_X509_ATTRIBUTE(CMS_signed_get_attr(si, i), NULL);
    hdr = body < 0x80 ? 2 : body < 0x100 ? 3 : body < 0x10000 ? 4 : 5;
    if ((buf = malloc(hdr + body)) == NULL)
        return NULL;
    p = buf;
    *p++ = 0x31;
    if (hdr == 2) {
        *p++ = (unsigned char)body;
    } else {
        *p++ = (unsigned char)(0x80 | (hdr - 2));
        for (i = hdr - 3; i >= 0; i--)
            *p++ = (unsigned char)(body >> (8 * i));
    }
    for (i = 0; i < count; i++)
        i2d_X509_ATTRIBUTE(CMS_signed_get_attr(si, i), &p);
    *outLen = hdr + body;
    return buf;
}

static int verify_signer(CMS_SignerInfo *si, STACK_OF(X509) *certs, const unsigned char *data, int dataLen)
{
    unsigned char dig[EVP_MAX_MD_SIZE], *attrs = NULL;
    const unsigned char *tbs = data;
    unsigned int digLen;
    X509_ALGOR *digAlg;
    const ASN1_OBJECT *digObj;
    ASN1_OCTET_STRING *md_attr, *sig = CMS_SignerInfo_get0_signature(si);
    EVP_MD_CTX *mctx = NULL;
    EVP_PKEY_CTX *pctx = NULL;
    EVP_PKEY *pk = NULL;
    const EVP_MD *md;
    int i, count, tbsLen = dataLen, ok = 0;

    for (i = 0; i < sk_X509_num(certs) && pk == NULL; i++)
        if (CMS_SignerInfo_cert_cmp(si, sk_X509_value(certs, i)) == 0)
            pk = X509_get0_pubkey(sk_X509_value(certs, i));
    CMS_SignerInfo_get0_algs(si, NULL, NULL, &digAlg, NULL);
    X509_ALGOR_get0(&digObj, NULL, NULL, digAlg);
    md = EVP_get_digestbyobj(digObj);
    if (pk == NULL || md == NULL || sig == NULL)
        return 0;
    count = CMS_signed_get_attr_count(si);
    if (count > 0) {
        md_attr = CMS_signed_get0_data_by_OBJ(si, OBJ_nid2obj(NID_pkcs9_messageDigest), -3, V_ASN1_OCTET_STRING);
        if (md_attr == NULL || EVP_Digest(data, (size_t)dataLen, dig, &digLen, md, NULL) != 1
                || md_attr->length != (int)digLen || memcmp(md_attr->data, dig, digLen) != 0)
            return 0;
        if ((attrs = signed_attrs_der(si, count, &tbsLen)) == NULL)
            return 0;
        tbs = attrs;
    }
    if ((mctx = EVP_MD_CTX_new()) != NULL && EVP_DigestVerifyInit(mctx, &pctx, md, NULL, pk) == 1
            && set_sm2_id(pctx, pk))
        ok = EVP_DigestVerify(mctx, sig->data, (size_t)sig->length, tbs, (size_t)tbsLen) == 1;
    EVP_MD_CTX_free(mctx);
    free(attrs);
    return ok;
}

int UKVerifyData(const unsigned char *data, int dataLen, const unsigned char *p7, int p7Len)
{
    const unsigned char *p = p7;
    CMS_ContentInfo *cms;
    STACK_OF(CMS_SignerInfo) *sis;
    STACK_OF(X509) *certs;
    int i, ret = AZT_OK;

    if (p7 == NULL || p7Len <= 0 || dataLen < 0 || (data == NULL && dataLen > 0))
        return AZT_ERR_PARAM;
    if (data == NULL)
        data = (const unsigned char *)"";
    if ((cms = d2i_CMS_ContentInfo(NULL, &p, p7Len)) == NULL)
        return AZT_ERR_PARAM;
    if (OBJ_obj2nid(CMS_get0_type(cms)) != NID_pkcs7_signed) {
        CMS_ContentInfo_free(cms);
        return AZT_ERR_PARAM;
    }
    sis = CMS_get0_SignerInfos(cms);
    certs = CMS_get1_certs(cms);
    if (sk_CMS_SignerInfo_num(sis) <= 0)
        ret = AZT_ERR_VERIFY;
    for (i = 0; i < sk_CMS_SignerInfo_num(sis) && ret == AZT_OK; i++)
        if (!verify_signer(sk_CMS_SignerInfo_value(sis, i), certs, data, dataLen))
            ret = AZT_ERR_VERIFY;
    sk_X509_pop_free(certs, X509_free);
    CMS_ContentInfo_free(cms);
    return ret;
}

/* ---------- certificate info ---------- */

/* The CN of a name as UTF-8, or the whole name in one line when it has no CN. */
static char *name_text(const X509_NAME *name)
{
    int i = X509_NAME_get_index_by_NID(name, NID_commonName, -1);
    unsigned char *utf8 = NULL;
    char *s = NULL;
    BIO *b;
    BUF_MEM *mem;
    int n;

    if (i >= 0 && (n = ASN1_STRING_to_UTF8(&utf8, X509_NAME_ENTRY_get_data(X509_NAME_get_entry(name, i)))) >= 0) {
        if ((s = malloc(n + 1)) != NULL) {
            memcpy(s, utf8, n);
            s[n] = '\0';
        }
        OPENSSL_free(utf8);
        return s;
    }
    if ((b = BIO_new(BIO_s_mem())) == NULL)
        return NULL;
    X509_NAME_print_ex(b, name, 0, XN_FLAG_RFC2253 & ~ASN1_STRFLGS_ESC_MSB);
    BIO_get_mem_ptr(b, &mem);
    if ((s = malloc(mem->length + 1)) != NULL) {
        memcpy(s, mem->data, mem->length);
        s[mem->length] = '\0';
    }
    BIO_free(b);
    return s;
}

static int time_text(const ASN1_TIME *t, char *buf, size_t n)
{
    struct tm tm;

    if (t == NULL || ASN1_TIME_to_tm(t, &tm) != 1)
        return 0;
    strftime(buf, n, "%Y-%m-%d %H:%M:%S", &tm);
    return 1;
}

/*
 * Writes "serial||issuer||subject||notBefore||notAfter||alg" as UTF-8 text: serial in hex,
 * issuer and subject as their CN, times "yyyy-MM-dd HH:mm:ss" UTC, alg 1 = RSA, 2 = SM2, 0 other.
 * type (0 to 5 from the callers) does not change the answer.
 */
int UKGetCertInfo(const unsigned char *certBuf, int certLen, int type, unsigned char *out, int *len)
{
    X509 *cert = load_cert(certBuf, certLen);
    char nb[32], na[32], *issuer = NULL, *subject = NULL, *serial = NULL, *text = NULL;
    BIGNUM *bn = NULL;
    int alg, n, ret = AZT_ERR_CERT;

    (void)type;
    if (cert == NULL)
        return AZT_ERR_CERT;
    alg = key_spec(X509_get0_pubkey(cert));
    alg = alg == 1 ? 1 : alg == 0 ? 2 : 0;
    if ((bn = ASN1_INTEGER_to_BN(X509_get0_serialNumber(cert), NULL)) == NULL || (serial = BN_bn2hex(bn)) == NULL
            || (issuer = name_text(X509_get_issuer_name(cert))) == NULL
            || (subject = name_text(X509_get_subject_name(cert))) == NULL
            || !time_text(X509_get0_notBefore(cert), nb, sizeof(nb)) || !time_text(X509_get0_notAfter(cert), na, sizeof(na)))
        goto end;
    n = snprintf(NULL, 0, "%s||%s||%s||%s||%s||%d", serial, issuer, subject, nb, na, alg);
    if ((text = malloc(n + 1)) == NULL)
        goto end;
    snprintf(text, n + 1, "%s||%s||%s||%s||%s||%d", serial, issuer, subject, nb, na, alg);
    ret = put_out((unsigned char *)text, n, out, len, AZT_ERR_BUFFER, 0);
end:
    free(text);
    free(issuer);
    free(subject);
    OPENSSL_free(serial);
    BN_free(bn);
    X509_free(cert);
    return ret;
}

/* ---------- hash ---------- */

int UKGetHashData(const unsigned char *data, int dataLen, int hashType, unsigned char *out, int *len)
{
    const EVP_MD *md = md_of_type(hashType);
    unsigned char dig[EVP_MAX_MD_SIZE];
    unsigned int n;

    if (md == NULL || dataLen < 0 || (data == NULL && dataLen > 0))
        return AZT_ERR_PARAM;
    if (EVP_Digest(data == NULL ? (const unsigned char *)"" : data, (size_t)dataLen, dig, &n, md, NULL) != 1)
        return AZT_ERR_CRYPTO;
    return put_out(dig, (int)n, out, len, AZT_ERR_BUFFER, 0);
}

/* ---------- public-key encryption ---------- */

static int pk_encrypt(int spec, const unsigned char *certBuf, int certLen, const unsigned char *plain, int plainLen,
                      unsigned char *out, int *len)
{
    X509 *cert;
    EVP_PKEY *pk;
    EVP_PKEY_CTX *ctx = NULL;
    size_t n;
    int ret = AZT_ERR_CRYPTO;

    if (plain == NULL || plainLen <= 0 || out == NULL || len == NULL)
        return AZT_ERR_PARAM;
    if ((cert = load_cert(certBuf, certLen)) == NULL)
        return AZT_ERR_CERT;
    pk = X509_get0_pubkey(cert);
    if (key_spec(pk) != spec) {
        ret = AZT_ERR_CERT;
        goto end;
    }
    if ((ctx = EVP_PKEY_CTX_new(pk, NULL)) == NULL || EVP_PKEY_encrypt_init(ctx) != 1
            || (spec == 1 && EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_PADDING) != 1)
            || EVP_PKEY_encrypt(ctx, NULL, &n, plain, (size_t)plainLen) != 1)
        goto end;
    if ((size_t)*len < n) {
        *len = (int)n;
        ret = AZT_ERR_BUFFER;
        goto end;
    }
    if (EVP_PKEY_encrypt(ctx, out, &n, plain, (size_t)plainLen) != 1)
        goto end;
    *len = (int)n;
    ret = AZT_OK;
end:
    EVP_PKEY_CTX_free(ctx);
    X509_free(cert);
    return ret;
}

int UKEncryptDataRSA(const unsigned char *cert, int certLen, const unsigned char *plain, int plainLen,
                     unsigned char *out, int *len)
{
    return pk_encrypt(1, cert, certLen, plain, plainLen, out, len);
}

int UKEncryptDataSM2(const unsigned char *cert, int certLen, const unsigned char *plain, int plainLen,
                     unsigned char *out, int *len)
{
    return pk_encrypt(0, cert, certLen, plain, plainLen, out, len);
}

static int pk_decrypt(int spec, const char *pin, const char *envelope, const unsigned char *cipher, int cipherLen,
                      unsigned char *out, int *len)
{
    EVP_PKEY *k;
    EVP_PKEY_CTX *ctx = NULL;
    unsigned char *buf = NULL;
    size_t n;
    int ret;

    if (cipher == NULL || cipherLen <= 0)
        return AZT_ERR_PARAM;
    if ((k = open_envelope(pin, envelope, &ret)) == NULL)
        return ret;
    ret = AZT_ERR_KEY;
    if (key_spec(k) != spec)
        goto end;
    ret = AZT_ERR_CRYPTO;
    if ((ctx = EVP_PKEY_CTX_new(k, NULL)) == NULL || EVP_PKEY_decrypt_init(ctx) != 1
            || (spec == 1 && EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_PADDING) != 1)
            || EVP_PKEY_decrypt(ctx, NULL, &n, cipher, (size_t)cipherLen) != 1
            || (buf = malloc(n)) == NULL || EVP_PKEY_decrypt(ctx, buf, &n, cipher, (size_t)cipherLen) != 1)
        goto end;
    ret = put_out(buf, (int)n, out, len, AZT_ERR_BUFFER, 0);
end:
    if (buf != NULL)
        OPENSSL_cleanse(buf, n);
    free(buf);
    EVP_PKEY_CTX_free(ctx);
    EVP_PKEY_free(k);
    return ret;
}

int UKDecryptDataRSA(const char *pin, const char *envelope, const unsigned char *cipher, int cipherLen,
                     unsigned char *out, int *len)
{
    return pk_decrypt(1, pin, envelope, cipher, cipherLen, out, len);
}

int UKDecryptDataSM2(const char *pin, const char *envelope, const unsigned char *cipher, int cipherLen,
                     unsigned char *out, int *len)
{
    return pk_decrypt(0, pin, envelope, cipher, cipherLen, out, len);
}

/* ---------- symmetric ---------- */

static int sym_crypt(const EVP_CIPHER *c, const unsigned char *key, const unsigned char *iv, const unsigned char *in,
                     int inLen, unsigned char *out, int *len, int enc)
{
    int bs = EVP_CIPHER_get_block_size(c), n1 = 0, n2 = 0, ret = AZT_ERR_CRYPTO;
    int need = enc ? (inLen / bs + 1) * bs : inLen;
    EVP_CIPHER_CTX *ctx;
    unsigned char *buf;

    if (key == NULL || iv == NULL || inLen < 0 || (in == NULL && inLen > 0) || out == NULL || len == NULL
            || (!enc && (inLen == 0 || inLen % bs != 0)))
        return AZT_ERR_PARAM;
    if (*len < need) {
        *len = need;
        return AZT_ERR_BUFFER;
    }
    if ((buf = malloc(inLen + bs)) == NULL)
        return AZT_ERR_CRYPTO;
    if ((ctx = EVP_CIPHER_CTX_new()) != NULL && EVP_CipherInit_ex(ctx, c, NULL, key, iv, enc) == 1
            && EVP_CipherUpdate(ctx, buf, &n1, in == NULL ? (const unsigned char *)"" : in, inLen) == 1
            && EVP_CipherFinal_ex(ctx, buf + n1, &n2) == 1)
        ret = put_out(buf, n1 + n2, out, len, AZT_ERR_BUFFER, 0);
    EVP_CIPHER_CTX_free(ctx);
    OPENSSL_cleanse(buf, inLen + bs);
    free(buf);
    return ret;
}

/* AES-256-CBC with PKCS#7 padding: 32-byte key, 16-byte IV. */
int UKEncryptAES(const unsigned char *key, const unsigned char *iv, const unsigned char *in, int inLen,
                 unsigned char *out, int *len)
{
    return sym_crypt(EVP_aes_256_cbc(), key, iv, in, inLen, out, len, 1);
}

int UKDecryptAES(const unsigned char *key, const unsigned char *iv, const unsigned char *in, int inLen,
                 unsigned char *out, int *len)
{
    return sym_crypt(EVP_aes_256_cbc(), key, iv, in, inLen, out, len, 0);
}

/* 3DES (DES-EDE3-CBC) with PKCS#7 padding: three 8-byte keys, 8-byte IV. */
static int des3(const unsigned char *k1, const unsigned char *k2, const unsigned char *k3, const unsigned char *iv,
                const unsigned char *in, int inLen, unsigned char *out, int *len, int enc)
{
    unsigned char key[24];
    int ret;

    if (k1 == NULL || k2 == NULL || k3 == NULL)
        return AZT_ERR_PARAM;
    memcpy(key, k1, 8);
    memcpy(key + 8, k2, 8);
    memcpy(key + 16, k3, 8);
    ret = sym_crypt(EVP_des_ede3_cbc(), key, iv, in, inLen, out, len, enc);
    OPENSSL_cleanse(key, sizeof(key));
    return ret;
}

int UKEncrypt3DES(const unsigned char *k1, const unsigned char *k2, const unsigned char *k3, const unsigned char *iv,
                  const unsigned char *in, int inLen, unsigned char *out, int *len)
{
    return des3(k1, k2, k3, iv, in, inLen, out, len, 1);
}

int UKDecrypt3DES(const unsigned char *k1, const unsigned char *k2, const unsigned char *k3, const unsigned char *iv,
                  const unsigned char *in, int inLen, unsigned char *out, int *len)
{
    return des3(k1, k2, k3, iv, in, inLen, out, len, 0);
}
