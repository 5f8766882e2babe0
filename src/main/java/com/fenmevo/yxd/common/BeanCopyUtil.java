/*
 * Copies same-named properties between two objects by reflection, pairing each field declared on
 * the source class with the getter and setter whose names are derived from it. A getter that
 * cannot be found or called yields null. A setter that cannot be found or called leaves that
 * target property untouched.
 */
package com.fenmevo.yxd.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BeanCopyUtil {
    /**
     * 完成对象间相同属性的复制
     *
     * @param targetObj
     *            要复制进的对象（此参数常为实体VO）
     * @param sourceObj
     *            要从哪个对象里复制（此参数常为实体DO）
     * @param noneNull
     *            是否不复制空值
     */
    public static Object copy(Object targetObj, Object sourceObj, boolean noneNull) {
        // getDeclaredFields covers only the source's own class, so inherited fields are not
        // copied; the target must declare the same field itself for lookup to succeed.
        Field[] fs = sourceObj.getClass().getDeclaredFields();
        for (Field sourceField : fs) {
            String fName = sourceField.getName();
            Object value = getProperty(sourceObj, fName);
            // With noneNull, a value is written only where the target's getter returns null, so
            // existing target values win; e.g. target name "a" and source name "b" keeps "a".
            // Without it, every source value, null included, goes through the setter.
            if (noneNull) {
                Object targetValue = getProperty(targetObj, fName);
                if (targetValue == null && value != null) {
                    setProperty(targetObj, fName, value);
                }
            } else {
                setProperty(targetObj, fName, value);
            }
        }
        return targetObj;
    }

    /**
     * 通过getXXX()方法获取某一个对象里的某个属性值
     *
     */
    private static Object getProperty(Object obj, String fieldName) {
        Class cla = obj.getClass();
        try {
            Field field = cla.getDeclaredField(fieldName);
            fieldName = field.getName();
            Method met = cla.getDeclaredMethod(getGetterName(fieldName));
            return met.invoke(obj);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 通过setXXX()方法将值赋予某一对象里的某个属性
     *
     */
    private static Object setProperty(Object obj, String fieldName, Object valObj) {
        Class cla = obj.getClass();
        try {
            Field field = cla.getDeclaredField(fieldName);
            fieldName = field.getName();
            // The setter is looked up with the field's exact declared type, so a setter whose
            // parameter type differs from the field type is not found.
            Method metHod = cla.getDeclaredMethod(getSetterName(fieldName), field.getType());
            return metHod.invoke(obj, valObj);
        } catch (Exception e) {
            return null;
        }
    }

    // 获得getXXX()名
    private static String getGetterName(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("get");
        // For example, field "userName" gives "getUserName"; the method must be declared on the
        // object's own class.
        sb.append(str.substring(0, 1).toUpperCase());// 首字母大写
        sb.append(str.substring(1, str.length()));
        return sb.toString();
    }

    // 获得setXXX()名
    private static String getSetterName(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("set");
        sb.append(str.substring(0, 1).toUpperCase());// 首字母大写
        sb.append(str.substring(1, str.length()));
        return sb.toString();
    }


}
