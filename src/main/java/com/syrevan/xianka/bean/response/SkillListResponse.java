/*
 * Serializable response type; it and its nested ListBean declare no fields.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

public class SkillListResponse implements Serializable {

    public static class ListBean implements Serializable {
    }
}
