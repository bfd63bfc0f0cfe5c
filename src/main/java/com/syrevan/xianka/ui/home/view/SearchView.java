/*
 * Callbacks for a search screen: paged search results with their page number, a list of history
 * strings, errors, and result text tagged by an int code.
 */
package com.syrevan.xianka.ui.home.view;

import com.syrevan.xianka.bean.response.SearchResponse;
import com.syrevan.xianka.common.base.BaseView;

import java.util.List;

public interface SearchView extends BaseView {
void showError(String error);
    /**
     * 搜索结果
     * @param response
     * @param pagnum
     */
    void showSearchResult(SearchResponse response, int pagnum);

    void showResult(String content, int forwhat);

    void showHistory(List<String> strings);


}
