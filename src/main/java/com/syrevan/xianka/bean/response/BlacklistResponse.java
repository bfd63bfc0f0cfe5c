/*
 * Serializable page of entries, with Offset and Count as ints and a list of BlackBean records,
 * each holding an id, a user id, a nickname and an icon as strings.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class BlacklistResponse implements Serializable {

    /**
     * Total is a String here, unlike the int Total in the other paged responses, so comparing it
     * with Offset or Count needs parsing first.
     */
    private String Total;
    private int Offset;
    private int Count;
    private List<BlackBean> List;

    public String getTotal() {
        return Total;
    }

    public void setTotal(String Total) {
        this.Total = Total;
    }

    public int getOffset() {
        return Offset;
    }

    public void setOffset(int Offset) {
        this.Offset = Offset;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int Count) {
        this.Count = Count;
    }

    /**
     * Returns the stored list reference, which is null until setList is called.
     */
    public List<BlackBean> getList() {
        return List;
    }

    public void setList(List<BlackBean> List) {
        this.List = List;
    }

    public static class BlackBean implements Serializable {

        private String Id;
        private String Userid;
        private String Nickname;
        private String Icon;

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            // The parameter id differs from the field Id only in case, so the unqualified
            // assignment writes the field.
            Id = id;
        }

        public String getUserid() {
            return Userid;
        }

        public void setUserid(String Userid) {
            this.Userid = Userid;
        }

        public String getIcon() {
            return Icon;
        }

        public void setIcon(String Icon) {
            this.Icon = Icon;
        }

        public String getNickname() {
            return Nickname;
        }

        public void setNickname(String Nickname) {
            this.Nickname = Nickname;
        }
    }
}
