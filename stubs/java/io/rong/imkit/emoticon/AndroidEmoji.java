// Stands in for RongCloud's IM SDK (not served): emoji text; the platform draws emoji itself, so text is kept as it is.
package io.rong.imkit.emoticon;

public class AndroidEmoji {

    public static CharSequence ensure(String input) {
        return input;
    }
}
