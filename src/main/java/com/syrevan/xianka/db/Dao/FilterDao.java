/*
 * Keeps the filter keyword list in ObjectBox: addFilters replaces the whole stored set, and
 * findFilters reads it back, with null standing for none.
 */
package com.syrevan.xianka.db.Dao;

import com.syrevan.xianka.db.entity.Filter;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

public class FilterDao {
    private Box<Filter> mFilterDao;

    public FilterDao(Box<Filter> filterDao) {
        this.mFilterDao = filterDao;
    }

    public void addFilters(List<String> filters) {
        // Everything stored is removed first, so each call replaces the set rather than extending
        // it; an empty input list leaves no filters at all.
        mFilterDao.removeAll();
        List<Filter> list = new ArrayList<>();
        for (String filter : filters) {
            Filter entity = new Filter(filter);
            list.add(entity);
        }
        // Skips the put when there is nothing to store.
        if(list.size()>0)
            mFilterDao.put(list);
    }

    public List<Filter> findFilters() {
        List<Filter> results = null;
        try {
            results = mFilterDao.getAll();
        } catch (Exception e){
            e.printStackTrace();
        }

        // An empty box yields null rather than an empty list, so callers must check for null.
        if (results != null && results.size() > 0) {
            return results;
        }
        return null;
    }
}
