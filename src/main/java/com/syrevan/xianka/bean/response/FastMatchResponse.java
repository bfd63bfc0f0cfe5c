/*
 * Describes one game by id and name along with two lists of strings, Gamearea and Gamegrading, as
 * a Serializable bean with plain accessors.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class FastMatchResponse implements Serializable {

    private String Gameid;
    private String Gamename;
    private List<String> Gamearea;
    private List<String> Gamegrading;

    public String getGameid() {
        return Gameid;
    }

    public void setGameid(String Gameid) {
        this.Gameid = Gameid;
    }

    public String getGamename() {
        return Gamename;
    }

    public void setGamename(String Gamename) {
        this.Gamename = Gamename;
    }

    /**
     * Returns the stored list, not a copy, so edits through it change this object; it is null
     * until set.
     */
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
