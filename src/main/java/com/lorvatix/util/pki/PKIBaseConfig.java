/*
 * Reads PKI settings once, when the class is initialized, and serves them through static getters.
 * The static block looks for pkibase.ini in the working directory and then in ./config. It reads
 * global switches from the PKIBASE section and uses the DeviceID value as the name of a second
 * section, which holds library paths, key values and PKCS#11 options. If that section's
 * P11ConfigFile names an existing file, the block then loads it as Java properties for the PKCS#11
 * provider settings. Two flags record what was found, exists1 for the INI and exists2 for the
 * properties file, and most getters throw PKIException code 8599 when their flag is false. Nothing
 * is reloaded after initialization.
 */
package com.lorvatix.util.pki;

import com.lorvatix.util.ini.ProFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class PKIBaseConfig {
    /**
     * DeviceID, VerifyP10Signature, ReverseDN and X509CertZHEncode are read from this section;
     * every other INI key is read from the section named by the DeviceID value.
     */
    private static final String  PKIBASE            = "PKIBASE";
    private static final String  DeviceID           = "DeviceID";
    private static final String  VERIFY_P10         = "VerifyP10Signature";
    private static final String  REVERSE_DN         = "ReverseDN";
    private static final String  CERT_ZH_ENCODE     = "X509CertZHEncode";

    private static final String  JNI_LIB_FILE       = "JNILibFile";
    private static final String  P11_LIB_FILE       = "P11LibFile";
    private static final String  P11_CONFIG_FILE    = "P11ConfigFile";
    private static final String  MASTERKEY_ENC      = "MasterKeyEnc";
    private static final String  MASTERKEY_TYPE     = "MasterKeyType";
    private static final String  MASTERKEY_VALUE    = "MasterKeyValue";
    private static final String  NOEXPORT_RSA_KEYTYPE = "NoExportRSAKeyType";
    private static final String  NOEXPORT_RSA_PUBKEYVALUE = "NoExportRSAPubKeyValue";
    private static final String  NOEXPORT_RSA_PRVKEYVALUE = "NoExportRSAPriKeyValue";
    private static final String  NOEXPORT_ECC_PUBKEYVALUE = "NoExportECCPubKeyValue";
    private static final String  NOEXPORT_ECC_PRVKEYVALUE = "NoExportECCPriKeyValue";
    private static final String  NOEXPORT_RSA_KEYVALUE = "NoExportRSAKeyValue";
    private static final String  P11_PASSWORD       = "P11Password";
    private static final String  ISNOTENCEXP        = "IsNotEncExp";
    private static final String  ISNOTEXPORTGENKEY  = "IsNotExportGenKey";

    /**
     * Keys looked up in the properties file named by P11ConfigFile; they match the attribute names
     * of a SunPKCS11 provider configuration.
     */
    private static final String  P11_CFG_NAME       = "name";
    private static final String  P11_CFG_LIBRARY    = "library";
    private static final String  P11_CFG_DESCRIPTION = "description";
    private static final String  P11_CFG_SLOTLISTINDEX = "slotListIndex";

    /**
     * Cleared only when neither INI location exists; checked by every getter that returns an INI
     * value.
     */
    private static boolean exists1 = true;
    /**
     * These three defaults hold when no INI is found or when the matching key does not carry the
     * one value that flips it.
     */
    private static boolean verifyP10Signature = false;
    private static boolean reverseDN = true;
    private static boolean useUTF8String = true;
    /**
     * The default survives only when no INI is found; otherwise it is replaced by whatever the
     * PKIBASE section returns for DeviceID.
     */
    private static String  deviceID = "Device1";
    private static String  jniLibFile = null;
    private static String  p11File = null;
    private static String  p11Config = null;
    private static String  masterKeyEnc = null;
    private static String  masterKeyType = null;
    private static String  masterKeyValue = null;
    private static String noExportRSAKeyType = null;
    private static String noExportRSAPubKeyValue = null;
    private static String noExportRSAPriKeyValue = null;
    private static String noExportECCPubKeyValue = null;
    private static String noExportECCPriKeyValue = null;
    private static String noExportRSAKeyValue = null;
    private static String p11Password = null;
    private static String p11IsNotEncExp = null;
    private static String p11IsNotExportGenKey = null;
    /**
     * Starts true and is cleared only inside the INI branch, when P11ConfigFile is unset or names
     * no existing file; the provider getters and isReLoaded check it.
     */
    private static boolean exists2 = true;
    private static String  p11ProviderName = null;
    /**
     * Starts as an empty string; once the properties file loads, it takes the library value, which
     * is null when that key is absent.
     */
    private static String  p11Library = "";
    private static String  p11Description = null;
    private static String  p11SlotListIndex = null;

    static {
        String ini = null;
        // The working directory is checked first, so ./pkibase.ini wins when both files exist.
        boolean isRootIni = new File("./pkibase.ini").exists();
        if (isRootIni) {
            ini = "./pkibase.ini";
        } else {
            boolean isConfigIni = new File("./config/pkibase.ini").exists();
            if (isConfigIni) {
                ini = "./config/pkibase.ini";
            } else {
                exists1 = false;
            }
        }

        if (exists1) {
            ProFile profile = new ProFile();
            if (isRootIni) {
                profile.load(ini);
            } else {
                profile.load(ini);
            }

            // Only a case-insensitive "true" turns verification on; any other value, or none,
            // keeps the default false.
            String str = profile.getValue(PKIBASE, VERIFY_P10);
            if ("true".equalsIgnoreCase(str)) {
                verifyP10Signature = true;
            }

            // Mirror of the rule above: only "false" turns DN reversal off.
            str = profile.getValue(PKIBASE, REVERSE_DN);
            if ("false".equalsIgnoreCase(str)) {
                reverseDN = false;
            }

            str = profile.getValue(PKIBASE, CERT_ZH_ENCODE);
            // Any value other than "UTF8String" (case-insensitive) turns UTF8String off; a missing
            // value keeps the default true.
            if(str != null && false == str.equalsIgnoreCase("UTF8String")) {
                useUTF8String = false;
            }

            // The value read here is then used as a section name, so one INI can hold several
            // device sections and this key picks the active one.
            deviceID = profile.getValue(PKIBASE, DeviceID);

            jniLibFile = profile.getValue(deviceID, JNI_LIB_FILE);
            if (jniLibFile != null) {
                // The regex matches a single backslash, so a path such as C:\pki\jni.dll becomes
                // C:/pki/jni.dll. P11LibFile and the properties library entry get the same
                // treatment, which lets isReLoaded compare them.
                jniLibFile = jniLibFile.replaceAll("\\\\", "/");
            }

            p11File = profile.getValue(deviceID, P11_LIB_FILE);
            if (p11File != null) {
                p11File = p11File.replaceAll("\\\\", "/");
            }

            // Unlike the two library paths, P11ConfigFile is used as written, without backslash
            // conversion.
            p11Config = profile.getValue(deviceID, P11_CONFIG_FILE);
            masterKeyEnc = profile.getValue(deviceID, MASTERKEY_ENC);
            masterKeyType = profile.getValue(deviceID, MASTERKEY_TYPE);
            masterKeyValue = profile.getValue(deviceID, MASTERKEY_VALUE);
            noExportRSAKeyType = profile.getValue(deviceID, NOEXPORT_RSA_KEYTYPE);
            noExportRSAPubKeyValue = profile.getValue(deviceID, NOEXPORT_RSA_PUBKEYVALUE);
            noExportRSAPriKeyValue = profile.getValue(deviceID, NOEXPORT_RSA_PRVKEYVALUE);
            noExportECCPubKeyValue = profile.getValue(deviceID, NOEXPORT_ECC_PUBKEYVALUE);
            noExportECCPriKeyValue = profile.getValue(deviceID, NOEXPORT_ECC_PRVKEYVALUE);
            noExportRSAKeyValue = profile.getValue(deviceID, NOEXPORT_RSA_KEYVALUE);
            p11Password = profile.getValue(deviceID, P11_PASSWORD);
            p11IsNotEncExp = profile.getValue(deviceID, ISNOTENCEXP);
            p11IsNotExportGenKey = profile.getValue(deviceID, ISNOTEXPORTGENKEY);

            // The properties file is optional; without it the INI values stay available and only
            // the getters guarded by exists2 throw.
            if (p11Config == null || !new File(p11Config).exists()) {
                exists2 = false;
            }

            if (exists2) {
                Properties properties = new Properties();
                // try-with-resources closes the stream. An IOException is caught with no action,
                // so exists2 stays true and the provider fields keep their prior values, for
                // example p11Library stays empty.
                try (FileInputStream in = new FileInputStream(p11Config)) {
                    properties.load(in);
                    p11ProviderName = properties.getProperty(P11_CFG_NAME);
                    p11Library = properties.getProperty(P11_CFG_LIBRARY);
                    p11Description = properties.getProperty(P11_CFG_DESCRIPTION);
                    p11SlotListIndex = properties.getProperty(P11_CFG_SLOTLISTINDEX);
                    if (p11Library != null) {
                        p11Library = p11Library.replaceAll("\\\\", "/");
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Each INI-backed getter has this shape: throw PKIException code 8599 when no INI was found,
     * otherwise return the value captured during class initialization.
     */
    public static String getJniLibFile() throws PKIException {
        if (!exists1) {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        } else {
            return jniLibFile;
        }
    }

    /**
     * Unlike the other getters, this returns the device ID without checking exists1, so it yields
     * the default Device1 when no INI was found.
     */
    public static String getJniUse() {
        return deviceID;
    }

    public static String getMasterKeyEnc() throws PKIException {
        if (!exists1) {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        } else {
            return masterKeyEnc;
        }
    }

    public static String getMasterKeyType() throws PKIException {
        if (!exists1) {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        } else {
            return masterKeyType;
        }
    }

    public static String getMasterKeyValue() throws PKIException {
        if (!exists1) {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        } else {
            return masterKeyValue;
        }
    }

    public static String getNoExportRSAKeyType() throws PKIException {
        if (!exists1) {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        } else {
            return noExportRSAKeyType;
        }
    }

    public static String getNoExportRSAPubKeyValue() throws PKIException {
        if (!exists1) {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        } else {
            return noExportRSAPubKeyValue;
        }
    }

    public static String getNoExportRSAPriKeyValue() throws PKIException {
        if (!exists1) {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        } else {
            return noExportRSAPriKeyValue;
        }
    }

    public static String getNoExportECCPubKeyValue() throws PKIException {
        if (!exists1) {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        } else {
            return noExportECCPubKeyValue;
        }
    }

    public static String getNoExportECCPriKeyValue() throws PKIException {
        if (!exists1) {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        } else {
            return noExportECCPriKeyValue;
        }
    }

    public static String getNoExportRSAKeyValue() throws PKIException {
        if (!exists1) {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        } else {
            return noExportRSAKeyValue;
        }
    }

    /**
     * Appends the number by string concatenation, e.g. a stored value rsakey with i = 2 gives
     * rsakey2; a null stored value gives null2.
     */
    public static String getNoExportRSAKey(int i) throws PKIException {
        if (!exists1) {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        } else {
            return noExportRSAKeyValue + i;
        }
    }

    /**
     * Guarded by exists2 rather than exists1; the error message embeds p11Config, which prints as
     * null when that key was missing.
     */
    public static String getP11Library() throws PKIException {
        if (!exists2) {
            throw new PKIException("8599", "couldn't find '" + p11Config + "' file");
        } else {
            return p11Library;
        }
    }

    public static String getP11Password() throws PKIException {
        if (!exists1) {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        } else {
            return p11Password;
        }
    }

    public static String getP11IsNotEncExp() throws PKIException {
        if (!exists1) {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        } else {
            return p11IsNotEncExp;
        }
    }

    public static String getP11IsNotExportGenKey() throws PKIException {
        if (!exists1) {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        } else {
            return p11IsNotExportGenKey;
        }
    }

    public static String getP11File() throws PKIException {
        if (!exists1) {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        } else {
            return p11File;
        }
    }

    public static String getP11Config() throws PKIException {
        if (!exists1) {
            throw new PKIException("8599", "couldn't find 'pkibase.ini' file");
        } else {
            return p11Config;
        }
    }

    /**
     * Prefixes the configured name the way SunPKCS11 names its provider instances, e.g. name=HSM
     * gives SunPKCS11-HSM; a missing name key gives SunPKCS11-null.
     */
    public static String getP11ProviderName() throws PKIException {
        if (!exists2) {
            throw new PKIException("8599", "couldn't find '" + p11Config + "' file");
        } else {
            return new StringBuilder().append("SunPKCS11-").append(p11ProviderName).toString();
        }
    }

    public static String getP11Description() throws PKIException {
        if (!exists2) {
            throw new PKIException("8599", "couldn't find '" + p11Config + "' file");
        } else {
            return p11Description;
        }
    }

    public static String getP11SlotListIndex() throws PKIException {
        if (!exists2) {
            throw new PKIException("8599", "couldn't find '" + p11Config + "' file");
        } else {
            return p11SlotListIndex;
        }
    }

    /**
     * Checks exists1 before exists2, so a missing INI is reported first. It returns true only when
     * the properties library entry equals P11LibFile after both had backslashes turned into
     * slashes, e.g. C:\p11\lib.dll in both places gives true.
     */
    public static boolean isReLoaded() throws PKIException {
        if (!exists1) {
            throw  new PKIException("8599", "couldn't find 'pkibase.ini' file");
        } else if (!exists2) {
            throw new PKIException("8599", "couldn't find '" + p11Config + "' file");
        } else {
            return p11Library != null && p11Library.equals(p11File);
        }
    }

    /**
     * The three switches never throw and return their defaults when no INI was found.
     */
    public static boolean isVerifyP10Signature() {
        return verifyP10Signature;
    }

    public static boolean isReverseDN() {
        return reverseDN;
    }

    public static boolean isUseUTF8String() {
        return useUTF8String;
    }
}
