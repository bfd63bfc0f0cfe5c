/*
 * Writes User objects into an ObjectBox store. put gathers the sixteen String fields in four
 * batches of four, each paired with its property id from User_. The last batch carries the object
 * id and returns the id the store kept, which is copied back into the entity. Property ids are
 * read once in the static block from the User_ descriptors.
 */
package com.syrevan.xianka.db.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class UserCursor extends Cursor<User> {
    private static final User_.UserIdGetter ID_GETTER = User_.__ID_GETTER;
    /**
     * These hold property ids, not ordinals; for example __ID_Vorates ends up 16 although Vorates
     * sits at ordinal 9.
     */
    private static final int __ID_userid;
    private static final int __ID_Status;
    private static final int __ID_Icon;
    private static final int __ID_Nickname;
    private static final int __ID_Sex;
    private static final int __ID_Age;
    private static final int __ID_Virates;
    private static final int __ID_Vistatus;
    private static final int __ID_Vorates;
    private static final int __ID_Vostatus;
    private static final int __ID_Isauth;
    private static final int __ID_Isfollow;
    private static final int __ID_Isvip;
    private static final int __ID_Ismaster;
    private static final int __ID_Secretphoto;
    private static final int __ID_Secretvideo;

    public UserCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, User_.__INSTANCE, boxStore);
    }

    public final long getId(User entity) {
        return ID_GETTER.getId(entity);
    }

    public final long put(User entity) {
        String userid = entity.userid;
        // A null string gets property id 0 in place of its real id, so the store skips it and only
        // non-null values are written.
        int __id1 = userid != null ? __ID_userid : 0;
        String status = entity.getStatus();
        int __id2 = status != null ? __ID_Status : 0;
        String icon = entity.getIcon();
        int __id3 = icon != null ? __ID_Icon : 0;
        String nickname = entity.getNickname();
        int __id4 = nickname != null ? __ID_Nickname : 0;
        // Flag 1 starts a new record; the object id is only passed on the closing call, and the
        // two middle calls use flag 0 to add values.
        collect400000(this.cursor, 0L, (short) 1, __id1, userid, __id2, status, __id3, icon, __id4, nickname);
        String sex = entity.getSex();
        // The locals __id1 and __id5 to __id7 are reused for each batch, so each must be
        // reassigned before its collect call.
        __id1 = sex != null ? __ID_Sex : 0;
        String age = entity.getAge();
        int __id5 = age != null ? __ID_Age : 0;
        String virates = entity.getVirates();
        int __id6 = virates != null ? __ID_Virates : 0;
        String vistatus = entity.getVistatus();
        int __id7 = vistatus != null ? __ID_Vistatus : 0;
        collect400000(this.cursor, 0L, (short) 0, __id1, sex, __id5, age, __id6, virates, __id7, vistatus);
        String vorates = entity.getVorates();
        __id1 = vorates != null ? __ID_Vorates : 0;
        String vostatus = entity.getVostatus();
        __id5 = vostatus != null ? __ID_Vostatus : 0;
        String isauth = entity.getIsauth();
        __id6 = isauth != null ? __ID_Isauth : 0;
        String isfollow = entity.getIsfollow();
        __id7 = isfollow != null ? __ID_Isfollow : 0;
        collect400000(this.cursor, 0L, (short) 0, __id1, vorates, __id5, vostatus, __id6, isauth, __id7, isfollow);
        String isvip = entity.getIsvip();
        __id1 = isvip != null ? __ID_Isvip : 0;
        String ismaster = entity.getIsmaster();
        __id5 = ismaster != null ? __ID_Ismaster : 0;
        String secretphoto = entity.getSecretphoto();
        __id6 = secretphoto != null ? __ID_Secretphoto : 0;
        String secretvideo = entity.getSecretvideo();
        __id7 = secretvideo != null ? __ID_Secretvideo : 0;
        // Flag 2 completes the record with entity.id; an id of 0 makes the store pick a new one,
        // and the id actually used is returned.
        long __insertedId = collect400000(this.cursor, entity.id, (short) 2, __id1, isvip, __id5, ismaster, __id6, secretphoto, __id7, secretvideo);
        // Written back so that a later put of the same object updates it instead of adding a copy.
        entity.id = __insertedId;
        return __insertedId;
    }

    static {
        // Each value is the third Property argument in User_; for example, Ismaster gives 18.
        __ID_userid = User_.userid.id;
        __ID_Status = User_.Status.id;
        __ID_Icon = User_.Icon.id;
        __ID_Nickname = User_.Nickname.id;
        __ID_Sex = User_.Sex.id;
        __ID_Age = User_.Age.id;
        __ID_Virates = User_.Virates.id;
        __ID_Vistatus = User_.Vistatus.id;
        __ID_Vorates = User_.Vorates.id;
        __ID_Vostatus = User_.Vostatus.id;
        __ID_Isauth = User_.Isauth.id;
        __ID_Isfollow = User_.Isfollow.id;
        __ID_Isvip = User_.Isvip.id;
        __ID_Ismaster = User_.Ismaster.id;
        __ID_Secretphoto = User_.Secretphoto.id;
        __ID_Secretvideo = User_.Secretvideo.id;
    }

    static final class Factory implements CursorFactory<User> {
        Factory() {
        }

        public Cursor<User> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UserCursor(tx, cursor, boxStore);
        }
    }
}
