/*
 * Pairs a value of any type with a tag string. Both fields are public and mutable, so the getters
 * and setters are only one of two ways to reach them.
 */
package com.syrevan.xianka.bean;

/**
 * Tag实体类
 */

public class TagSelect<T> {
    public T t;
    public String tagStr;


    public TagSelect(T t, String tagStr) {
        this.t = t;
        this.tagStr = tagStr;
    }

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }

    public String getTagStr() {
        return tagStr;
    }

    public void setTagStr(String tagStr) {
        this.tagStr = tagStr;
    }
}
