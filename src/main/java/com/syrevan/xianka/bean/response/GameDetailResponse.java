/*
 * Holds one game's details as six String fields and five lists of strings in a Serializable bean
 * whose accessors only store and return values; every field is null until set.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class GameDetailResponse implements Serializable {

    private String Gameid;
    private String Gamename;
    /**
     * Gamecharge, Gametop, Gamehelp and Gameshow are kept as text; none is parsed or checked here.
     */
    private String Gamecharge;
    private String Gametop;
    private String Gamehelp;
    private String Gameshow;
    /**
     * Each list getter returns the stored list itself, so edits through it change this object; a
     * list may be null or empty.
     */
    private List<String> Gameskilllabel;
    /**
     * Gamegoodrole is a list here, while FindRecommendResponse keeps a single Gameoodrole string
     * per skill, so values from one do not map straight onto the other.
     */
    private List<String> Gamegoodrole;
    private List<String> Gameskill;
    private List<String> Gamearea;
    private List<String> Gamegrading;

    public String getGameid() {
        return Gameid;
    }

    /**
     * The parameter shadows the field, so this. is what stores the value.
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

    public String getGamecharge() {
        return Gamecharge;
    }

    public void setGamecharge(String Gamecharge) {
        this.Gamecharge = Gamecharge;
    }

    public String getGametop() {
        return Gametop;
    }

    public void setGametop(String Gametop) {
        this.Gametop = Gametop;
    }

    public String getGamehelp() {
        return Gamehelp;
    }

    public void setGamehelp(String Gamehelp) {
        this.Gamehelp = Gamehelp;
    }

    public String getGameshow() {
        return Gameshow;
    }

    public void setGameshow(String Gameshow) {
        this.Gameshow = Gameshow;
    }

    public List<String> getGameskilllabel() {
        return Gameskilllabel;
    }

    public void setGameskilllabel(List<String> Gameskilllabel) {
        this.Gameskilllabel = Gameskilllabel;
    }

    public List<String> getGamegoodrole() {
        return Gamegoodrole;
    }

    public void setGamegoodrole(List<String> Gamegoodrole) {
        this.Gamegoodrole = Gamegoodrole;
    }

    public List<String> getGameskill() {
        return Gameskill;
    }

    public void setGameskill(List<String> Gameskill) {
        this.Gameskill = Gameskill;
    }

    public List<String> getGamearea() {
        return Gamearea;
    }

    public void setGamearea(List<String> Gamearea) {
        this.Gamearea = Gamearea;
    }

    public List<String> getGamegrading() {
        return Gamegrading;
    }

    public void setGamegrading(List<String> Gamegrading) {
        this.Gamegrading = Gamegrading;
    }
}
