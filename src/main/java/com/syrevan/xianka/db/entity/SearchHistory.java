/*
 * An ObjectBox entity for one search history string, with a public field plus a getter and setter
 * for the same value.
 */
package com.syrevan.xianka.db.entity;

import io.objectbox.annotation.Entity;

@Entity
public class SearchHistory {
    public long id;
    public String history;

    public SearchHistory() {
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }
}
