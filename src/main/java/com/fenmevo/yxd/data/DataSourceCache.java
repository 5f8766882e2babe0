package com.fenmevo.yxd.data;

import com.fenmevo.yxd.bean.CreatSealBean;

/**
 * In-memory counts shown on the home pages: unread contract and system messages (both "0" means
 * no badge) and the certificate and seal counts of the "my" page.
 */
public class DataSourceCache {

    public static String contractNumber = "0";
    public static String sysNumber = "0";

    /** Which entrance opened the new-application flow (1: the app center). */
    public static int entranceNum;

    /** Set when the seals changed elsewhere, so the seal assistant reloads its list on return. */
    public static boolean sealIsRefresh;

    public static String my_fragment_org_cert_number = "0";
    public static String my_fragment_org_seal_number = "0";
    public static String my_fragment_cert_number = "0";
    public static String my_fragment_seal_number = "0";

    /** The new seal application being filled in, and the price of its package. */
    public static CreatSealBean creatSealBean;
    public static double payPrice;
}
