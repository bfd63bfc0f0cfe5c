/*
 * Holds one user's id, nickname and icon together with three game values as plain Serializable
 * text fields, read and written only through accessors; every field is null until set.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

public class FastMatchBannerResponse implements Serializable {

    /**
     * All six values are Strings, including Gamenumber, so numeric use needs parsing; each setter
     * uses this. because its parameter shadows the field.
     */
    private String Userid;
    private String Nickname;
    private String Usericon;
    private String Gamename;
    private String Gamearea;
    private String Gamenumber;

    public String getUserid() {
        return Userid;
    }

    public void setUserid(String Userid) {
        this.Userid = Userid;
    }

    public String getNickname() {
        return Nickname;
    }

    public void setNickname(String Nickname) {
        this.Nickname = Nickname;
    }

    public String getUsericon() {
        return Usericon;
    }

    public void setUsericon(String Usericon) {
        this.Usericon = Usericon;
    }

    public String getGamename() {
        return Gamename;
    }

    public void setGamename(String Gamename) {
        this.Gamename = Gamename;
    }

    public String getGamearea() {
        return Gamearea;
    }

    public void setGamearea(String Gamearea) {
        this.Gamearea = Gamearea;
    }

    public String getGamenumber() {
        return Gamenumber;
    }

    public void setGamenumber(String Gamenumber) {
        this.Gamenumber = Gamenumber;
    }
}
