/*
 * A serializable share payload with title, picture, content and URL strings. Unlike the other
 * response types here it has setters, so a caller can replace any part after receiving it.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

public class ShareResponse implements Serializable {

    private String Sharetitle;
    private String Sharepic;
    private String Sharecontent;
    private String Shareurl;

    public String getSharetitle() {
        return Sharetitle;
    }

    /**
     * Each setter stores its argument as given, including null, and the matching getter returns
     * that same value.
     */
    public void setSharetitle(String Sharetitle) {
        this.Sharetitle = Sharetitle;
    }

    public String getSharepic() {
        return Sharepic;
    }

    public void setSharepic(String Sharepic) {
        this.Sharepic = Sharepic;
    }

    public String getSharecontent() {
        return Sharecontent;
    }

    public void setSharecontent(String Sharecontent) {
        this.Sharecontent = Sharecontent;
    }

    public String getShareurl() {
        return Shareurl;
    }

    public void setShareurl(String Shareurl) {
        this.Shareurl = Shareurl;
    }
}
