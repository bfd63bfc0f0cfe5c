/*
 * An ObjectBox entity holding one keyword; the public no-argument constructor lets the store build
 * instances when reading.
 */
package com.syrevan.xianka.db.entity;

import io.objectbox.annotation.Entity;

@Entity
public class Filter {
    public long id;
    public String keyword;

    public Filter() {
    }

    public Filter(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
