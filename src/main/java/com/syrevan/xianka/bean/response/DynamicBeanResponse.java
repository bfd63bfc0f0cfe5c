/*
 * Holds one page of entries as plain data: three int counters and a list of DynamicBean entries,
 * each nesting one user, one skill and a list of content items. Every type here only stores and
 * returns values through its accessors and never validates, copies or computes anything, so a
 * getter returns the reference or number last set, or null, 0 or false when nothing was set. All
 * types are Serializable with no serialVersionUID declared, so Java computes one from each class's
 * shape, and adding, removing or renaming members changes it and stops older serialized forms from
 * being read back.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class DynamicBeanResponse implements Serializable {

    /**
     * Total, Offset and Count are ints, so they read 0 when the data never set them; nothing here
     * checks that Offset plus Count stays within Total.
     */
    private int Total;
    private int Offset;
    private int Count;
    /**
     * The field shares its name with java.util.List; Java reads List as the type in declarations
     * such as this one and as the field in expressions such as return List, so both uses compile
     * side by side.
     */
    private List<DynamicBean> List;

    public int getTotal() {
        return Total;
    }

    /**
     * The parameter is lower case, so the bare assignment reaches the field without this.
     */
    public void setTotal(int total) {
        Total = total;
    }

    public int getOffset() {
        return Offset;
    }

    public void setOffset(int offset) {
        Offset = offset;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing through it changes this
     * response; it is null if setList was never called.
     */
    public List<DynamicBean> getList() {
        return List;
    }

    public void setList(List<DynamicBean> list) {
        List = list;
    }

    /**
     * Static nested, so an entry holds no reference to an outer response and can be built, kept or
     * serialized on its own.
     */
    public static class DynamicBean implements Serializable {
        // Display-only flags, not part of the serialized data
        private transient boolean isShowYear;

        /**
         * Because the backing field is transient, an entry rebuilt by Java deserialization reads
         * false here until setShowYear is called again.
         */
        public boolean isShowYear() {
            return isShowYear;
        }

        public void setShowYear(boolean showYear) {
            isShowYear = showYear;
        }

        public boolean isShowDay() {
            return isShowDay;
        }

        public void setShowDay(boolean showDay) {
            isShowDay = showDay;
        }

        /**
         * Declared after its accessors, which Java allows since field order does not matter; like
         * isShowYear it is transient, so serialization skips it and it reads false afterwards.
         */
        private transient boolean isShowDay;

        private String Id;
        private String Title;
        private String Type;
        /**
         * Each entry has exactly one UserinfoBean and one SkillinfoBean, unlike the list-valued
         * Contentinfo below.
         */
        private UserinfoBean Userinfo;
        private SkillinfoBean Skillinfo;
        private String Location;
        private String Topic;
        /**
         * Likes, Islike and Isfollow are kept as text, so any count or yes/no test must parse or
         * compare the string, and null means the value was never set.
         */
        private String Likes;
        /**
         * Lnglat and Datetime are stored as unparsed text; any conversion is left to the caller.
         */
        private String Lnglat;
        private String Islike;
        private String Isfollow;
        private String Datetime;
        /**
         * Content items in list order; this is null if never set, so callers iterate only after a
         * null check.
         */
        private List<ContentinfoBean> Contentinfo;

        public String getId() {
            return Id;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public String getType() {
            return Type;
        }

        public void setType(String Type) {
            this.Type = Type;
        }

        public UserinfoBean getUserinfo() {
            return Userinfo;
        }

        public void setUserinfo(UserinfoBean Userinfo) {
            this.Userinfo = Userinfo;
        }

        public SkillinfoBean getSkillinfo() {
            return Skillinfo;
        }

        public void setSkillinfo(SkillinfoBean Skillinfo) {
            this.Skillinfo = Skillinfo;
        }

        public String getLocation() {
            return Location;
        }

        public void setLocation(String Location) {
            this.Location = Location;
        }

        public String getTopic() {
            return Topic;
        }

        public void setTopic(String Topic) {
            this.Topic = Topic;
        }

        public String getLikes() {
            return Likes;
        }

        public void setLikes(String Likes) {
            this.Likes = Likes;
        }

        public String getLnglat() {
            return Lnglat;
        }

        public void setLnglat(String Lnglat) {
            this.Lnglat = Lnglat;
        }

        public String getIslike() {
            return Islike;
        }

        public void setIslike(String Islike) {
            this.Islike = Islike;
        }

        public String getIsfollow() {
            return Isfollow;
        }

        public void setIsfollow(String Isfollow) {
            this.Isfollow = Isfollow;
        }

        public String getDatetime() {
            return Datetime;
        }

        public void setDatetime(String Datetime) {
            this.Datetime = Datetime;
        }

        public List<ContentinfoBean> getContentinfo() {
            return Contentinfo;
        }

        public void setContentinfo(List<ContentinfoBean> Contentinfo) {
            this.Contentinfo = Contentinfo;
        }

        /**
         * Every field is a String, including age and the isauth and isvip flags, so a check on
         * them compares text rather than numbers or booleans.
         */
        public static class UserinfoBean implements Serializable {

            private String userid;
            private String icon;
            private String nickname;
            private String age;
            private String sex;
            private String isauth;
            private String isvip;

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

            public String getAge() {
                return age;
            }

            public void setAge(String age) {
                this.age = age;
            }

            public String getSex() {
                return sex;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }

            public String getIsauth() {
                return isauth;
            }

            public void setIsauth(String isauth) {
                this.isauth = isauth;
            }

            public String getIsvip() {
                return isvip;
            }

            public void setIsvip(String isvip) {
                this.isvip = isvip;
            }
        }

        /**
         * Holds the one skill of an entry; gameprice is a String, so pricing math needs parsing
         * first.
         */
        public static class SkillinfoBean implements Serializable {

            private String skillid;
            private String gamename;
            private String gameprice;
            private String gameicon;

            public String getSkillid() {
                return skillid;
            }

            public void setSkillid(String skillid) {
                this.skillid = skillid;
            }

            public String getGamename() {
                return gamename;
            }

            public void setGamename(String gamename) {
                this.gamename = gamename;
            }

            public String getGameprice() {
                return gameprice;
            }

            public void setGameprice(String gameprice) {
                this.gameprice = gameprice;
            }

            public String getGameicon() {
                return gameicon;
            }

            public void setGameicon(String gameicon) {
                this.gameicon = gameicon;
            }
        }

        /**
         * id is an int and reads 0 when unset, while original and thumbnail are strings; each
         * instance is one element of Contentinfo.
         */
        public static class ContentinfoBean implements Serializable {

            private int id;
            private String original;
            private String thumbnail;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getOriginal() {
                return original;
            }

            public void setOriginal(String original) {
                this.original = original;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public void setThumbnail(String thumbnail) {
                this.thumbnail = thumbnail;
            }
        }
    }
}
