package com.syrevan.xianka.db.entity;

import io.objectbox.a.a;
import io.objectbox.a.b;
import io.objectbox.c_2;
import io.objectbox.h;

/**
 * Describes the User entity: its name, its number 5, seventeen properties, how to read an object's
 * id and how to create cursors for it.
 */
public final class User_ implements c_2<User> {
    public static final String __DB_NAME = "User";
    public static final int __ENTITY_ID = 5;
    public static final String __ENTITY_NAME = "User";
    public static final Class<User> __ENTITY_CLASS = User.class;
    public static final a<User> __CURSOR_FACTORY = new UserCursor.Factory();
    static final UserIdGetter __ID_GETTER = new UserIdGetter();
    /**
     * Must stay above the property fields, which take __INSTANCE. Static fields initialize in
     * textual order, so placing this lower would give them null.
     */
    public static final User_ __INSTANCE = new User_();
    public static final h<User> id = new h(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");
    public static final h<User> userid = new h(__INSTANCE, 1, 2, String.class, "userid");
    public static final h<User> Status = new h(__INSTANCE, 2, 3, String.class, "Status");
    public static final h<User> Icon = new h(__INSTANCE, 3, 4, String.class, "Icon");
    public static final h<User> Nickname = new h(__INSTANCE, 4, 5, String.class, "Nickname");
    public static final h<User> Sex = new h(__INSTANCE, 5, 6, String.class, "Sex");
    public static final h<User> Age = new h(__INSTANCE, 6, 7, String.class, "Age");
    public static final h<User> Virates = new h(__INSTANCE, 7, 8, String.class, "Virates");
    public static final h<User> Vistatus = new h(__INSTANCE, 8, 9, String.class, "Vistatus");
    /**
     * From here the two numbers part ways. Positions 9, 10 and 14 carry 16, 17 and 18, while
     * Isauth through Secretvideo carry 10 to 14 without 13 for Ismaster. Neither number follows
     * from the other, so keep each pair exactly as it is.
     */
    public static final h<User> Vorates = new h(__INSTANCE, 9, 16, String.class, "Vorates");
    public static final h<User> Vostatus = new h(__INSTANCE, 10, 17, String.class, "Vostatus");
    public static final h<User> Isauth = new h(__INSTANCE, 11, 10, String.class, "Isauth");
    public static final h<User> Isfollow = new h(__INSTANCE, 12, 11, String.class, "Isfollow");
    public static final h<User> Isvip = new h(__INSTANCE, 13, 12, String.class, "Isvip");
    public static final h<User> Ismaster = new h(__INSTANCE, 14, 18, String.class, "Ismaster");
    public static final h<User> Secretphoto = new h(__INSTANCE, 15, 13, String.class, "Secretphoto");
    public static final h<User> Secretvideo = new h(__INSTANCE, 16, 14, String.class, "Secretvideo");
    public static final h<User>[] __ALL_PROPERTIES;
    public static final h<User> __ID_PROPERTY;

    public User_() {
    }

    public Class<User> getEntityClass() {
        return __ENTITY_CLASS;
    }

    public h<User>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public h<User> getIdProperty() {
        return __ID_PROPERTY;
    }

    public b<User> getIdGetter() {
        return __ID_GETTER;
    }

    public a<User> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Repeats __DB_NAME, and getEntityId repeats __ENTITY_ID. Change both places together.
     */
    public String getDbName() {
        return "User";
    }

    public int getEntityId() {
        return 5;
    }

    public String getEntityName() {
        return "User";
    }

    static {
        // Built after every property field above is set. The array order matches each property's
        // first number, 0 to 16. A new property must also be added to UserCursor.put.
        h[] properties = new h[]{id, userid, Status, Icon, Nickname, Sex, Age, Virates, Vistatus, Vorates, Vostatus, Isauth, Isfollow, Isvip, Ismaster, Secretphoto, Secretvideo};
        __ALL_PROPERTIES = properties;
        __ID_PROPERTY = id;
    }

    static final class UserIdGetter implements b<User> {
        UserIdGetter() {
        }

        public long getId(User object) {
            return object.id;
        }
    }
}
