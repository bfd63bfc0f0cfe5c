/*
 * Holds one page of rating entries: three int counters and a list in which each ListBean pairs a
 * UserinfoBean with a CommentBean. The types only store and return values through accessors and
 * implement Serializable, with static nesting so each level can exist apart from its parent.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class EvaluateResponse implements Serializable {

    /**
     * Unset counters read 0; no rule here links Total, Offset and Count to the list's size.
     */
    private int Total;
    private int Offset;
    private int Count;
    private List<ListBean> List;

    public int getTotal() {
        return Total;
    }

    /**
     * Parameter and field share the name Total, so this.Total is required; a bare Total = Total
     * would leave the field unchanged.
     */
    public void setTotal(int Total) {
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
     * Returns the stored list itself, so changes through it show in this response; it is null
     * until setList is called.
     */
    public List<ListBean> getList() {
        return List;
    }

    public void setList(List<ListBean> List) {
        this.List = List;
    }

    public static class ListBean implements Serializable{

        private UserinfoBean Userinfo;
        private CommentBean Comment;

        public UserinfoBean getUserinfo() {
            return Userinfo;
        }

        public void setUserinfo(UserinfoBean Userinfo) {
            this.Userinfo = Userinfo;
        }

        public CommentBean getComment() {
            return Comment;
        }

        public void setComment(CommentBean Comment) {
            this.Comment = Comment;
        }

        /**
         * A type of its own, distinct from the UserinfoBean classes nested in other responses,
         * with four String fields including anonym.
         */
        public static class UserinfoBean implements Serializable{

            private String userid;
            private String icon;
            private String nickname;
            private String anonym;

            public String getUserid() {
                return userid;
            }

            public void setUserid(String userid) {
                this.userid = userid;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAnonym() {
                return anonym;
            }

            public void setAnonym(String anonym) {
                this.anonym = anonym;
            }
        }

        /**
         * addtime and servelevel are unparsed strings, so sorting by time or level needs
         * conversion by the caller.
         */
        public static class CommentBean implements Serializable{

            private String servelevel;
            private String comment;
            private String addtime;

            public String getServelevel() {
                return servelevel;
            }

            public void setServelevel(String servelevel) {
                this.servelevel = servelevel;
            }

            public String getComment() {
                return comment;
            }

            public void setComment(String comment) {
                this.comment = comment;
            }

            public String getAddtime() {
                return addtime;
            }

            public void setAddtime(String addtime) {
                this.addtime = addtime;
            }
        }
    }
}
