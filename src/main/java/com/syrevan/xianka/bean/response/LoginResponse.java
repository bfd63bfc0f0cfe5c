/*
 * Holds the login result as one serializable tree: session strings (Users, Token, Imuserid,
 * Imtoken, Isfull, Isbind), a SystemBean of server settings and an IconBean of five icon strings.
 * No class in the tree has setters, so the values are read through getters only. The nested beans
 * are static, so each can be built and serialized on its own.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class LoginResponse implements Serializable {

    private String Users;
    private String Token;
    private String Imuserid;
    private String Imtoken;
    /**
     * Isfull and Isbind are strings, not booleans, so checks compare text, and a value that was
     * never set reads as null.
     */
    private String Isfull;
    private String Isbind;
    /**
     * This field hides java.lang.System inside LoginResponse and its nested classes, so System.out
     * or System.currentTimeMillis() written here resolves to the field and fails to compile; write
     * java.lang.System in full instead.
     */
    private SystemBean System;
    private IconBean Icon;

    public String getUsers() {
        return Users;
    }

    public String getToken() {
        return Token;
    }

    public String getImuserid() {
        return Imuserid;
    }

    public String getImtoken() {
        return Imtoken;
    }

    public String getIsfull() {
        return Isfull;
    }

    public String getIsbind() {
        return Isbind;
    }

    public SystemBean getSystem() {
        return System;
    }

    public IconBean getIcon() {
        return Icon;
    }

    public static class SystemBean implements Serializable {

        /**
         * Moneyrate is an int, so when it is never set it reads as 0; guard any division by it.
         */
        private int Moneyrate;
        private List<ChattipsBean> Chattips;
        private PiccheckBean Piccheck;
        /**
         * Keywords is one string, not a list, so the caller has to split it into words.
         */
        private String Keywords;

        public int getMoneyrate() {
            return Moneyrate;
        }

        public List<ChattipsBean> getChattips() {
            return Chattips;
        }

        public PiccheckBean getPiccheck() {
            return Piccheck;
        }

        public String getKeywords() {
            return Keywords;
        }

        public static class ChattipsBean implements Serializable {

            private String Txt;
            private String Name;
            private String Target;

            public String getTxt() {
                return Txt;
            }

            public String getName() {
                return Name;
            }

            public String getTarget() {
                return Target;
            }
        }

        /**
         * Because the class is Serializable, Secretid and Secretkey are written out with Status,
         * Imageid and Textid whenever a LoginResponse is serialized.
         */
        public static class PiccheckBean implements Serializable {

            private String Status;
            private String Secretid;
            private String Secretkey;
            private String Imageid;
            private String Textid;

            public String getStatus() {
                return Status;
            }

            public String getSecretid() {
                return Secretid;
            }

            public String getSecretkey() {
                return Secretkey;
            }

            public String getImageid() {
                return Imageid;
            }

            public String getTextid() {
                return Textid;
            }
        }
    }

    /**
     * One to Five are separate fields, not an indexed list, so choosing an icon by number needs
     * its own mapping, e.g. 3 to getThree().
     */
    public static class IconBean implements Serializable {

        private String One;
        private String Two;
        private String Three;
        private String Four;
        private String Five;

        public String getOne() {
            return One;
        }

        public String getTwo() {
            return Two;
        }

        public String getThree() {
            return Three;
        }

        public String getFour() {
            return Four;
        }

        public String getFive() {
            return Five;
        }
    }
}
