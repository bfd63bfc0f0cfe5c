/*
 * A serializable pair of game id and game name, both strings, with getters only.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

public class GameTagResponse implements Serializable {

    private String Gameid;
    private String Gamename;

    public String getGameid() {
        return Gameid;
    }

    public String getGamename() {
        return Gamename;
    }
}
