/*
 * A serializable letter list: Realize is an int and List holds entries with an id, a privacy
 * string and a Userinfo that keeps only an icon.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class LetterResponse implements Serializable {

    private int Realize;
    /**
     * A field named List does not clash with the type java.util.List, because Java keeps field
     * names and type names apart, so List<ListBean> still names the collection type.
     */
    private List<ListBean> List;

    public int getRealize() {
        return Realize;
    }

    public List<ListBean> getList() {
        return List;
    }

    public static class ListBean implements Serializable {

        private String Id;
        private String Privacy;
        private UserinfoBean Userinfo;

        public String getId() {
            return Id;
        }

        public String getPrivacy() {
            return Privacy;
        }

        public UserinfoBean getUserinfo() {
            return Userinfo;
        }

        public static class UserinfoBean implements Serializable {

            private String Icon;

            public String getIcon() {
                return Icon;
            }
        }
    }
}
