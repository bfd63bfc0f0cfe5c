/*
 * Serializable wrapper around one list of entries, each holding three strings: Cid, Cname and
 * Cnumber.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class ContactResponse implements Serializable {

    /**
     * This is the only field, and it is null until setList is called, so readers of getList must
     * handle null.
     */
    private List<ListBean> List;

    public List<ListBean> getList() {
        return List;
    }

    public void setList(List<ListBean> List) {
        this.List = List;
    }

    /**
     * The nested entries are Serializable as well, so that serializing the outer object does not
     * fail on its list elements.
     */
    public static class ListBean implements Serializable {
        private String Cid;
        private String Cname;
        private String Cnumber;

        public String getCid() {
            return Cid;
        }

        public void setCid(String Cid) {
            this.Cid = Cid;
        }

        public String getCname() {
            return Cname;
        }

        public void setCname(String Cname) {
            this.Cname = Cname;
        }

        public String getCnumber() {
            return Cnumber;
        }

        public void setCnumber(String Cnumber) {
            this.Cnumber = Cnumber;
        }
    }
}
