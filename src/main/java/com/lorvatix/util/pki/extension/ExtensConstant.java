/*
 * Gives each supported certificate and CRL extension a fixed text name and builds two lookup
 * tables between those names and the dotted identifier strings taken from X509Extensions. The
 * static initializer fills oidAndName first, keeping each DERObjectIdentifier in a local variable.
 * It then reads the same locals again to fill nameAndOid, so the two tables hold the same pairs in
 * opposite directions. Both tables are complete once the class has been initialized, which happens
 * before any code can read them.
 */
package com.lorvatix.util.pki.extension;

import com.lorvatix.util.pki.asn1.DERObjectIdentifier;
import com.lorvatix.util.pki.asn1.x509.X509Extensions;

import java.util.Hashtable;

/**
 *用以替换x509扩展的常量类
 */
public class ExtensConstant {
    /**
     *权威信息访问
     */
    public static final String AUTHORITY_INFO_ACCESS="AuthorityInfoAccess";
    /**
     *认证主体密钥标识符
     */
    public static final String AUTHORITY_KEY_IDENTIFIER="AuthorityKeyIdentifier";
    /**
     *基本约束
     */
    public static final String BASIC_CONSTRAINTS="BasicConstraints";
    /**
     *证书发布者
     */
    public static final String CERTIFICATE_ISSUER="CertificateIssuer";
    /**
     *证书策略
     */
    public static final String CERTIFICATE_POLICIES="CertificatePolicies";
    /**
     *CRL分布点
     */
    public static final String CRL_DISTRIBUTION_POINTS="CRLDistributionPoints";

    /**
     *CRL序列码
     */
    public static final String CRL_NUMBER="CRLNumber";
    /**
     *增量CRL标识
     */
    public static final String DELTA_CRL_INDICATOR="DeltaCRLIndicator";
    /**
     *扩展密钥用法
     */
    public static final String EXTENDED_KEY_USAGE="ExtendedKeyUsage";
    /**
     *使用者候补名
     */
    public static final String SUBJECT_ALTERNATIVE_NAME="SubjectAlternativeName";
    /**
     *工商登记号
     */
    public static final String ICREGISTRATION_NUMBER="ICRegistrationNumber";
    /**
     *个人标识码
     */
    public static final String IDENTIFY_CODE="IdentifyCode";
    /**
     *禁止安全策略
     */
    public static final String INHIBIT_ANY_POLICY="InhibitAnyPolicy";
    /**
     *证书撤销失效指示码
     */
    public static final String INSTRUCTION_CODE="InstructionCode";
    /**
     *保险号
     */
    public static final String INSURANCE_NUMBER="InsuranceNumber";
    /**
     *CRL失效日期
     */
    public static final String INVALIDITY_DATE="InvalidityDate";

    /**
     *颁发者候补名
     */
    public static final String ISSUER_ALTERNATIVE_NAME="IssuerAlternativeName";
    /**
     *CRL分布点格式
     */
    public static final String ISSUING_DISTRIBUTION_POINT="IssuingDistributionPoint";
    /**
     *密钥用法
     */
    public static final String KEY_USAGE="KeyUsage";
    /**
     *名称约束
     */
    public static final String NAME_CONSTRAINTS="NameConstraints";
    /**
     *网景安全扩展
     */
    public static final String NETSCAPE_CERT_TYPE="NetscapeCertType";
    /**
     *组织机构代码
     */
    public static final String ORGANIZATION_CODE="OrganizationCode";
    /**
     *策略约束
     */
    public static final String POLICY_CONSTRAINTS="PolicyConstraints";
    /**
     *策略映射
     */
    public static final String POLICY_MAPPINGS="PolicyMappings";
    /**
     *私钥使用期间
     */
    public static final String PRIVATEKEY_USAGE_PERIOD="PrivateKeyUsagePeriod";
    /**
     *证书撤销原因码
     */
    public static final String REASON_CODE="ReasonCode";
    /**
     * Name for the entry keyed by X509Extensions.StationCode; like every name here it is matched
     * with case-sensitive String equality, so a lookup with "stationcode" finds nothing.
     */
    public static final String STATION_CODE="StationCode";
    /**
     *子公司代码
     */
    public static final String CASTE_CODE="CasteCode";
    /**
     *拥有者目录属性
     */
    public static final String SUBJECT_DIRECTRY_ATTRIBUTES="SubjectDirectoryAttributes";
    /**
     *拥有者密钥标识符
     */
    public static final String SUBJECT_KEY_IDENTIFIER="SubjectKeyIdentifier";
    /**
     *纳税证号
     */
    public static final String TAXATION_NUMBER="TaxationNumber";

    /**
     * Maps the String returned by getId() to one of the name constants above. The key is that
     * String, not the DERObjectIdentifier, so look up with id.getId(). Hashtable.get returns null
     * for an identifier with no entry and throws NullPointerException for a null key.
     */
    public  static final Hashtable oidAndName =new Hashtable();
    /**
     * Reverse of oidAndName, mapping a name constant to an identifier String; for example
     * get(KEY_USAGE) returns the same String that X509Extensions.KeyUsage.getId() returned here.
     * Both fields are final only as references, so put and remove on them still change what every
     * reader sees.
     */
    public  static final Hashtable nameAndOid =new Hashtable();
    static {
        /**
         * oid and name
         */
        DERObjectIdentifier identifycode = X509Extensions.IdentifyCode;
        // Each put reads getId() on a static field of X509Extensions. If one of them were null,
        // the call would throw inside the static initializer, the class would fail with
        // ExceptionInInitializerError, and later uses would get NoClassDefFoundError.
        oidAndName.put(identifycode.getId(),IDENTIFY_CODE);
        DERObjectIdentifier insurancenumber = X509Extensions.InsuranceNumber;
        oidAndName.put(insurancenumber.getId(), INSURANCE_NUMBER);

        // The local variables declared here stay in scope only within this static block, which is
        // why the reverse entries further down are added in the same block rather than a separate
        // one.
        DERObjectIdentifier iCRegistrationNumber = X509Extensions.ICRegistrationNumber;
        oidAndName.put(iCRegistrationNumber.getId(), ICREGISTRATION_NUMBER);
        DERObjectIdentifier OrganizationCode = X509Extensions.OrganizationCode;
        oidAndName.put(OrganizationCode.getId(), ORGANIZATION_CODE);
        DERObjectIdentifier TaxationNumber = X509Extensions.TaxationNumber;
        oidAndName.put(TaxationNumber.getId(), TAXATION_NUMBER);
        DERObjectIdentifier StationCode = X509Extensions.StationCode;
        oidAndName.put(StationCode.getId(),STATION_CODE);
        DERObjectIdentifier CasteCode = X509Extensions.CasteCode;
        oidAndName.put(CasteCode.getId(),CASTE_CODE);
        DERObjectIdentifier SubjectKeyIdentifier = X509Extensions.SubjectKeyIdentifier;
        oidAndName.put(SubjectKeyIdentifier.getId(),SUBJECT_KEY_IDENTIFIER);
        DERObjectIdentifier KeyUsage = X509Extensions.KeyUsage;
        oidAndName.put(KeyUsage.getId(),KEY_USAGE);
        DERObjectIdentifier PrivateKeyUsagePeriod = X509Extensions.PrivateKeyUsagePeriod;
        oidAndName.put(PrivateKeyUsagePeriod.getId(),PRIVATEKEY_USAGE_PERIOD);
        DERObjectIdentifier SubjectAlternativeName = X509Extensions.SubjectAlternativeName;
        oidAndName.put(SubjectAlternativeName.getId(),SUBJECT_ALTERNATIVE_NAME);
        DERObjectIdentifier IssuerAlternativeName = X509Extensions .IssuerAlternativeName;
        oidAndName.put( IssuerAlternativeName.getId(),  ISSUER_ALTERNATIVE_NAME);
        DERObjectIdentifier BasicConstraints= X509Extensions.BasicConstraints;
        oidAndName.put(BasicConstraints.getId(), BASIC_CONSTRAINTS);
        // If two identifiers returned the same String, the later put would replace the earlier
        // name, and oidAndName would then hold fewer entries than nameAndOid.
        DERObjectIdentifier CRLNumber= X509Extensions.CRLNumber;
        oidAndName.put(CRLNumber.getId(), CRL_NUMBER);
        DERObjectIdentifier ReasonCode= X509Extensions.ReasonCode;
        oidAndName.put(ReasonCode.getId(), REASON_CODE);
        DERObjectIdentifier instructionCode= X509Extensions.InstructionCode;
        oidAndName.put(instructionCode.getId(), INSTRUCTION_CODE);
        DERObjectIdentifier invalidityDate= X509Extensions.InvalidityDate;
        oidAndName.put(invalidityDate.getId(), INVALIDITY_DATE);
        DERObjectIdentifier DeltaCRLIndicator= X509Extensions.DeltaCRLIndicator;
        oidAndName.put(DeltaCRLIndicator.getId(), DELTA_CRL_INDICATOR);
        DERObjectIdentifier IssuingDistributionPoint= X509Extensions.IssuingDistributionPoint;
        oidAndName.put(IssuingDistributionPoint.getId(), ISSUING_DISTRIBUTION_POINT);
        // CRLNumbe holds X509Extensions.CertificateIssuer, not CRLNumber; the reverse entry for
        // CERTIFICATE_ISSUER reads this same variable, so both tables agree.
        DERObjectIdentifier CRLNumbe= X509Extensions.CertificateIssuer;
        oidAndName.put(CRLNumbe.getId(), CERTIFICATE_ISSUER);
        DERObjectIdentifier NameConstraints= X509Extensions.NameConstraints;
        oidAndName.put(NameConstraints.getId(), NAME_CONSTRAINTS);
        DERObjectIdentifier CRLDistributionPoints= X509Extensions.CRLDistributionPoints;
        oidAndName.put(CRLDistributionPoints.getId(), CRL_DISTRIBUTION_POINTS);
        DERObjectIdentifier CertificatePolicies= X509Extensions.CertificatePolicies;
        oidAndName.put(CertificatePolicies.getId(), CERTIFICATE_POLICIES);
        DERObjectIdentifier PolicyMappings= X509Extensions.PolicyMappings;
        oidAndName.put(PolicyMappings.getId(), POLICY_MAPPINGS);
        DERObjectIdentifier AuthorityKeyIdentifier= X509Extensions.AuthorityKeyIdentifier;
        oidAndName.put(AuthorityKeyIdentifier.getId(), AUTHORITY_KEY_IDENTIFIER);
        DERObjectIdentifier PolicyConstraints= X509Extensions.PolicyConstraints;
        oidAndName.put(PolicyConstraints.getId(), POLICY_CONSTRAINTS);
        DERObjectIdentifier ExtendedKeyUsage= X509Extensions.ExtendedKeyUsage;
        oidAndName.put(ExtendedKeyUsage.getId(),   EXTENDED_KEY_USAGE);
        DERObjectIdentifier InhibitAnyPolicy= X509Extensions.InhibitAnyPolicy;
        oidAndName.put(InhibitAnyPolicy.getId(), INHIBIT_ANY_POLICY);
        DERObjectIdentifier SubjectDirectoryAttributes= X509Extensions.SubjectDirectoryAttributes;
        oidAndName.put(SubjectDirectoryAttributes.getId(), SUBJECT_DIRECTRY_ATTRIBUTES);
        DERObjectIdentifier AuthorityInformationAccess= X509Extensions.AuthorityInformationAccess;
        oidAndName.put(AuthorityInformationAccess.getId(),  AUTHORITY_INFO_ACCESS);
        DERObjectIdentifier NetscapeCertType= X509Extensions.NetscapeCertType;
        // Hashtable rejects null values as well as null keys, so each name constant put here must
        // be non-null; all of them are string literals.
        oidAndName.put(NetscapeCertType.getId(), NETSCAPE_CERT_TYPE);

        /**
         *name and oid
         */
        nameAndOid.put(IDENTIFY_CODE,identifycode.getId());
        // Every extension added above needs a matching put in this section, built from the same
        // local variable, or nameAndOid will lack a name that oidAndName can return.
        nameAndOid.put(INSURANCE_NUMBER,insurancenumber.getId());
        nameAndOid.put(ICREGISTRATION_NUMBER,iCRegistrationNumber.getId());
        nameAndOid.put(ORGANIZATION_CODE,OrganizationCode.getId());
        nameAndOid.put( TAXATION_NUMBER,TaxationNumber.getId());
        nameAndOid.put(STATION_CODE,StationCode.getId());
        nameAndOid.put(CASTE_CODE,CasteCode.getId());
        nameAndOid.put(SUBJECT_KEY_IDENTIFIER,SubjectKeyIdentifier.getId());
        nameAndOid.put(KEY_USAGE,KeyUsage.getId());

        nameAndOid.put(PRIVATEKEY_USAGE_PERIOD,PrivateKeyUsagePeriod.getId());
        nameAndOid.put(SUBJECT_ALTERNATIVE_NAME,SubjectAlternativeName.getId());
        nameAndOid.put(ISSUER_ALTERNATIVE_NAME,IssuerAlternativeName.getId());
        // Unlike in oidAndName, the keys of this table are the class's own constants, and every
        // one of those name strings is distinct, so no entry here replaces another.
        nameAndOid.put(BASIC_CONSTRAINTS,BasicConstraints.getId());
        nameAndOid.put(CRL_NUMBER,CRLNumber.getId());
        nameAndOid.put(REASON_CODE,ReasonCode.getId());
        nameAndOid.put(INSTRUCTION_CODE,instructionCode.getId());
        nameAndOid.put(INVALIDITY_DATE,invalidityDate.getId());
        nameAndOid.put( DELTA_CRL_INDICATOR,DeltaCRLIndicator.getId());
        nameAndOid.put(ISSUING_DISTRIBUTION_POINT,IssuingDistributionPoint.getId());
        // Pairs CERTIFICATE_ISSUER with the identifier held in CRLNumbe, which is
        // X509Extensions.CertificateIssuer; CRL_NUMBER gets its identifier from the CRLNumber
        // variable above.
        nameAndOid.put(CERTIFICATE_ISSUER,CRLNumbe.getId());
        nameAndOid.put(NAME_CONSTRAINTS,NameConstraints.getId());
        nameAndOid.put(CRL_DISTRIBUTION_POINTS,CRLDistributionPoints.getId());

        nameAndOid.put( CERTIFICATE_POLICIES,CertificatePolicies.getId());
        nameAndOid.put( POLICY_MAPPINGS,PolicyMappings.getId());
        nameAndOid.put( AUTHORITY_KEY_IDENTIFIER,AuthorityKeyIdentifier.getId());
        nameAndOid.put(POLICY_CONSTRAINTS,PolicyConstraints.getId());
        nameAndOid.put(EXTENDED_KEY_USAGE,ExtendedKeyUsage.getId());
        nameAndOid.put(INHIBIT_ANY_POLICY,InhibitAnyPolicy.getId());
        nameAndOid.put( SUBJECT_DIRECTRY_ATTRIBUTES,SubjectDirectoryAttributes.getId());
        nameAndOid.put( AUTHORITY_INFO_ACCESS,AuthorityInformationAccess.getId());
        // Round trip: with id = X509Extensions.NetscapeCertType.getId(), oidAndName.get(id) gives
        // NETSCAPE_CERT_TYPE and nameAndOid.get(NETSCAPE_CERT_TYPE) gives id back. The same holds
        // for each pair unless another identifier shares its String.
        nameAndOid.put(  NETSCAPE_CERT_TYPE,NetscapeCertType.getId());

    }

}
