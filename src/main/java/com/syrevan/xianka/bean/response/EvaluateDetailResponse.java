/*
 * Carries two separately typed groups of rating text, Xiadanpj and Jiedanpj, as plain Serializable
 * beans whose accessors only store and return values. The first group has six fields and the
 * second three, with Anonym, Servelevel and Contnet in both; either group is null when it was not
 * set.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

public class EvaluateDetailResponse implements Serializable {

    private XiadanpjBean Xiadanpj;
    private JiedanpjBean Jiedanpj;

    public XiadanpjBean getXiadanpj() {
        return Xiadanpj;
    }

    /**
     * The parameter shadows the field, so this. is what makes the assignment reach the field;
     * without it the parameter would be assigned to itself.
     */
    public void setXiadanpj(XiadanpjBean Xiadanpj) {
        this.Xiadanpj = Xiadanpj;
    }

    public JiedanpjBean getJiedanpj() {
        return Jiedanpj;
    }

    public void setJiedanpj(JiedanpjBean Jiedanpj) {
        this.Jiedanpj = Jiedanpj;
    }

    /**
     * All levels are stored as String, so comparing or averaging them needs parsing; an unset
     * level is null, not zero.
     */
    public static class XiadanpjBean implements Serializable {

        private String Anonym;
        private String Servelevel;
        private String Techlevel;
        private String Chatlevel;
        private String Reslevel;
        private String Contnet;

        public String getAnonym() {
            return Anonym;
        }

        public void setAnonym(String Anonym) {
            this.Anonym = Anonym;
        }

        public String getServelevel() {
            return Servelevel;
        }

        public void setServelevel(String Servelevel) {
            this.Servelevel = Servelevel;
        }

        public String getTechlevel() {
            return Techlevel;
        }

        public void setTechlevel(String Techlevel) {
            this.Techlevel = Techlevel;
        }

        public String getChatlevel() {
            return Chatlevel;
        }

        public void setChatlevel(String Chatlevel) {
            this.Chatlevel = Chatlevel;
        }

        public String getReslevel() {
            return Reslevel;
        }

        public void setReslevel(String Reslevel) {
            this.Reslevel = Reslevel;
        }

        public String getContnet() {
            return Contnet;
        }

        public void setContnet(String Contnet) {
            this.Contnet = Contnet;
        }
    }

    /**
     * A separate class from XiadanpjBean even for the three shared fields, so a value of one type
     * cannot be passed where the other is expected.
     */
    public static class JiedanpjBean implements Serializable {

        private String Anonym;
        private String Servelevel;
        private String Contnet;

        public String getAnonym() {
            return Anonym;
        }

        public void setAnonym(String Anonym) {
            this.Anonym = Anonym;
        }

        public String getServelevel() {
            return Servelevel;
        }

        public void setServelevel(String Servelevel) {
            this.Servelevel = Servelevel;
        }

        public String getContnet() {
            return Contnet;
        }

        public void setContnet(String Contnet) {
            this.Contnet = Contnet;
        }
    }
}
