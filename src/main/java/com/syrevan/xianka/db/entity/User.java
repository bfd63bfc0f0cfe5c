/*
 * Holds one user record as an ObjectBox entity, with a long id and sixteen nullable String fields
 * behind plain getters and setters. UserCursor.put reads each field through its getter, except id
 * and userid, which it reads as fields. It then writes the assigned id back into id.
 */
package com.syrevan.xianka.db.entity;

import io.objectbox.annotation.Entity;

@Entity
public class User {
    /**
     * Object id, where 0 marks an object not yet stored; after a put it holds the id the store
     * used. It is public because User_.UserIdGetter and UserCursor read and write it directly.
     */
    public long id;

    /**
     * Public like id, since UserCursor.put reads it without the getter; a null value is left out
     * of the stored record.
     */
    public String userid;
    private String Status;
    private String Icon;
    private String Nickname;
    private String Sex;
    /**
     * Stored as text like the other non-id fields, so no numeric check or range is applied on the
     * way in.
     */
    private String Age;
    private String Virates;
    private String Vistatus;
    private String Vorates;
    private String Vostatus;
    private String Isauth;
    private String Isfollow;
    private String Isvip;
    private String Ismaster;

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserid() {
        return this.userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String icon) {
        Icon = icon;
    }

    public String getNickname() {
        return Nickname;
    }

    public void setNickname(String nickname) {
        Nickname = nickname;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getAge() {
        return Age;
    }

    public void setAge(String age) {
        Age = age;
    }

    public String getVirates() {
        return Virates;
    }

    public void setVirates(String virates) {
        Virates = virates;
    }

    public String getVistatus() {
        return Vistatus;
    }

    public void setVistatus(String vistatus) {
        Vistatus = vistatus;
    }

    public String getIsauth() {
        return Isauth;
    }

    public void setIsauth(String isauth) {
        Isauth = isauth;
    }

    public String getIsfollow() {
        return Isfollow;
    }

    public void setIsfollow(String isfollow) {
        Isfollow = isfollow;
    }

    public String getIsvip() {
        return Isvip;
    }

    public void setIsvip(String isvip) {
        Isvip = isvip;
    }

    public String getSecretphoto() {
        return Secretphoto;
    }

    public void setSecretphoto(String secretphoto) {
        Secretphoto = secretphoto;
    }

    public String getSecretvideo() {
        return Secretvideo;
    }

    public void setSecretvideo(String secretvideo) {
        Secretvideo = secretvideo;
    }

    /**
     * Declared after their accessors, which Java allows; their stored position comes from the
     * ordinals in User_ (15 and 16), not from where they sit here.
     */
    private String Secretphoto;
    private String Secretvideo;

    public String getVorates() {
        return Vorates;
    }

    public void setVorates(String vorates) {
        Vorates = vorates;
    }

    public String getVostatus() {
        return Vostatus;
    }

    public void setVostatus(String vostatus) {
        Vostatus = vostatus;
    }

    public String getIsmaster() {
        return Ismaster;
    }

    public void setIsmaster(String ismaster) {
        Ismaster = ismaster;
    }
}
