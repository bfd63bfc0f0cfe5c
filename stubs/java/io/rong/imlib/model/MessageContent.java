// Stands in for RongCloud's IM SDK (not served): the base of every message content.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A content class is named by its {@link io.rong.imlib.MessageTag}, writes itself with encode() (its own JSON)
 * and is read back through its (byte[]) constructor. The sender's UserInfo travels in the JSON as "user"
 * (added on the way out when encode() leaves it out, read back when the constructor leaves it unset).
 */
public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    public MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }
}
