package com.fenmevo.yxd.activity.lifecycle;

/**
 * Value of {@link AztViewModel#modelData}; a change of it is the signal, it carries no data.
 */
public class Model {
}
