/*
 * Serializable holder of six string fields, five named with an auth prefix and one usercredit,
 * each exposed by a plain getter and setter. The values stay as received strings. Nothing here
 * interprets or validates them, so any flag or number meaning belongs to the code that reads them.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

public class AuthStatusResponse implements Serializable {

    private String authcontact;
    private String authcredit;
    private String authface;
    /**
     * The field and its accessors are all spelled authidentiy, and renaming any one of them
     * changes the bean property name.
     */
    private String authidentiy;
    private String authinfo;
    private String usercredit;

    public String getAuthinfo() {
        return authinfo;
    }

    public void setAuthinfo(String authinfo) {
        this.authinfo = authinfo;
    }

    public String getAuthface() {
        return authface;
    }

    public void setAuthface(String authface) {
        this.authface = authface;
    }

    public String getAuthidentiy() {
        return authidentiy;
    }

    public void setAuthidentiy(String authidentiy) {
        this.authidentiy = authidentiy;
    }

    public String getAuthcredit() {
        return authcredit;
    }

    public void setAuthcredit(String authcredit) {
        this.authcredit = authcredit;
    }

    public String getAuthcontact() {
        return authcontact;
    }

    public void setAuthcontact(String authcontact) {
        this.authcontact = authcontact;
    }

    public String getUsercredit() {
        return usercredit;
    }

    public void setUsercredit(String usercredit) {
        this.usercredit = usercredit;
    }
}
