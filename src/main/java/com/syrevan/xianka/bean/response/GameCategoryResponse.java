/*
 * Holds one game's five text fields as a Serializable bean with plain accessors, with values
 * coming from setters or from the one-name constructor.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

public class GameCategoryResponse implements Serializable {

    private String Gameid;
    private String Gamename;
    private String Gameicon;
    private String Gametop;
    private String Gamedesc;

    /**
     * Leaves all five fields null.
     */
    public GameCategoryResponse() {
    }

    /**
     * Sets only Gamename from name; Gameid, Gameicon, Gametop and Gamedesc stay null until their
     * setters run.
     */
    public GameCategoryResponse(String name) {
        this.Gamename = name;
    }

    public String getGameid() {
        return Gameid;
    }

    /**
     * this. is required since the parameter shares the field's name.
     */
    public void setGameid(String Gameid) {
        this.Gameid = Gameid;
    }

    public String getGamename() {
        return Gamename;
    }

    public void setGamename(String Gamename) {
        this.Gamename = Gamename;
    }

    public String getGameicon() {
        return Gameicon;
    }

    public void setGameicon(String Gameicon) {
        this.Gameicon = Gameicon;
    }

    public String getGametop() {
        return Gametop;
    }

    public void setGametop(String Gametop) {
        this.Gametop = Gametop;
    }

    public String getGamedesc() {
        return Gamedesc;
    }

    public void setGamedesc(String Gamedesc) {
        this.Gamedesc = Gamedesc;
    }
}
