/*
 * Stores search history strings and finds or deletes an entry by its text; delete relies on
 * findById, which despite its name queries the history text.
 */
package com.syrevan.xianka.db.Dao;

import com.syrevan.xianka.db.entity.SearchHistory;
import com.syrevan.xianka.db.entity.SearchHistory_;

import io.objectbox.Box;

import java.util.List;

public class SearchHistoryDao {
    private Box<SearchHistory> mSearchHistoryDao;

    public SearchHistoryDao(Box<SearchHistory> searchHistoryDao) {
        this.mSearchHistoryDao = searchHistoryDao;
    }

    /**
     * No duplicate check is made, so storing the same text twice creates two entries.
     */
    public long addHistory(SearchHistory searchHistory) {
        return mSearchHistoryDao.put(searchHistory);
    }

    public SearchHistory findById(String history) {
        // Exact match on history; returns the first result, or null when none matches.
        List<SearchHistory> results = mSearchHistoryDao.query().equal(SearchHistory_.history,history ).build().find();
        if (results != null && results.size() > 0) {
            return results.get(0);
        }
        return null;
    }

    public List<SearchHistory> loadAll(){
        // An unfiltered, unordered query, so every stored entry comes back.
        return mSearchHistoryDao.query().build().find();
    }

    public void delete(String historyText){
        // Only the first entry with this text is removed, so a duplicate made by addHistory
        // survives one delete; unknown text does nothing.
        SearchHistory history = findById(historyText);
        if (history != null) {
            mSearchHistoryDao.remove(history);
        }
    }

}
