package com.fenmevo.yxd.bean;

import e.j.b.j_2;

import java.io.Serializable;

/**
 * Public fields with no accessors. code, message and data start as null.
 */
public class DataBean implements Serializable {

    public j_2 data;
    public String code;
    public String message;
}
