// Stands in for RongCloud's IM SDK (not served): a typing status (the backend carries none, so none arrive).
package io.rong.imlib.typingmessage;

public class TypingStatus {
    private final String typingContentType;

    public TypingStatus(String typingContentType) {
        this.typingContentType = typingContentType;
    }

    /** The object name of what is being typed, e.g. "RC:TxtMsg". */
    public String getTypingContentType() {
        return typingContentType;
    }
}
