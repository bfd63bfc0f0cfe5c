// Stands in for RongCloud's IM SDK (not served): the answer to ConversationListFragment.getConversationList.
package io.rong.imkit.fragment;

public interface IHistoryDataResultCallback<T> {
    void onResult(T data);

    void onError();
}
