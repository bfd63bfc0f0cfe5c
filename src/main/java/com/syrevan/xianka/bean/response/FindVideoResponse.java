/*
 * Serializable response type; both it and its nested ListBean declare no fields.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

public class FindVideoResponse implements Serializable {

    public static class ListBean implements Serializable {
    }
}
