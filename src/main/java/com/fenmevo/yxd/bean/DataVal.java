/*
 * Two public String fields, HASH256 and HASHSM3, with no accessors or checks.
 */
package com.fenmevo.yxd.bean;

import java.io.Serializable;

public class DataVal implements Serializable {
    public String HASH256;
    public String HASHSM3;
}
