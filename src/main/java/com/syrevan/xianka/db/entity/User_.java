/*
 * Gives ObjectBox the metadata for User: its names, entity id 5, seventeen Property descriptors,
 * the id property and getter, and the factory that builds UserCursor. UserCursor copies each
 * descriptor's id in its static block to tag values during put. Static fields initialize in order,
 * so __INSTANCE is created before the descriptors that point at it, and the static block runs last
 * to fill the array and the id property.
 */
package com.syrevan.xianka.db.entity;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.EntityInfo;
import io.objectbox.Property;

public final class User_ implements EntityInfo<User> {
    public static final String __DB_NAME = "User";
    public static final int __ENTITY_ID = 5;
    public static final String __ENTITY_NAME = "User";
    public static final Class<User> __ENTITY_CLASS = User.class;
    public static final CursorFactory<User> __CURSOR_FACTORY = new UserCursor.Factory();
    static final UserIdGetter __ID_GETTER = new UserIdGetter();
    public static final User_ __INSTANCE = new User_();
    /**
     * The second and third arguments are ordinal and property id. The id equals the ordinal plus
     * one up to Vistatus (8 and 9); after that they diverge, for example Vorates is ordinal 9 with
     * id 16 and Isauth is ordinal 11 with id 10. Writes must therefore use .id rather than
     * position.
     */
    public static final Property<User> id = new Property(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");
    public static final Property<User> userid = new Property(__INSTANCE, 1, 2, String.class, "userid");
    public static final Property<User> Status = new Property(__INSTANCE, 2, 3, String.class, "Status");
    public static final Property<User> Icon = new Property(__INSTANCE, 3, 4, String.class, "Icon");
    public static final Property<User> Nickname = new Property(__INSTANCE, 4, 5, String.class, "Nickname");
    public static final Property<User> Sex = new Property(__INSTANCE, 5, 6, String.class, "Sex");
    public static final Property<User> Age = new Property(__INSTANCE, 6, 7, String.class, "Age");
    public static final Property<User> Virates = new Property(__INSTANCE, 7, 8, String.class, "Virates");
    public static final Property<User> Vistatus = new Property(__INSTANCE, 8, 9, String.class, "Vistatus");
    public static final Property<User> Vorates = new Property(__INSTANCE, 9, 16, String.class, "Vorates");
    public static final Property<User> Vostatus = new Property(__INSTANCE, 10, 17, String.class, "Vostatus");
    public static final Property<User> Isauth = new Property(__INSTANCE, 11, 10, String.class, "Isauth");
    public static final Property<User> Isfollow = new Property(__INSTANCE, 12, 11, String.class, "Isfollow");
    public static final Property<User> Isvip = new Property(__INSTANCE, 13, 12, String.class, "Isvip");
    public static final Property<User> Ismaster = new Property(__INSTANCE, 14, 18, String.class, "Ismaster");
    public static final Property<User> Secretphoto = new Property(__INSTANCE, 15, 13, String.class, "Secretphoto");
    public static final Property<User> Secretvideo = new Property(__INSTANCE, 16, 14, String.class, "Secretvideo");
    public static final Property<User>[] __ALL_PROPERTIES;
    public static final Property<User> __ID_PROPERTY;

    public User_() {
    }

    public Class<User> getEntityClass() {
        return __ENTITY_CLASS;
    }

    public Property<User>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<User> getIdProperty() {
        return __ID_PROPERTY;
    }

    public IdGetter<User> getIdGetter() {
        return __ID_GETTER;
    }

    public CursorFactory<User> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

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
        // Each array index matches the property's ordinal, from 0 for id to 16 for Secretvideo;
        // reordering this list would break that match.
        Property[] properties = new Property[]{id, userid, Status, Icon, Nickname, Sex, Age, Virates, Vistatus, Vorates, Vostatus, Isauth, Isfollow, Isvip, Ismaster, Secretphoto, Secretvideo};
        __ALL_PROPERTIES = properties;
        __ID_PROPERTY = id;
    }

    static final class UserIdGetter implements IdGetter<User> {
        UserIdGetter() {
        }

        /**
         * Returns the raw field, which is 0 for an object that has never been put.
         */
        public long getId(User object) {
            return object.id;
        }
    }
}
