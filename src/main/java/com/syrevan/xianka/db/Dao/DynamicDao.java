/*
 * Stores Dynamic entities and looks one up by its dynamicid string through the box supplied at
 * construction.
 */
package com.syrevan.xianka.db.Dao;

import com.syrevan.xianka.db.entity.Dynamic;
import com.syrevan.xianka.db.entity.Dynamic_;

import io.objectbox.Box;

import java.util.List;

public class DynamicDao {
    private Box<Dynamic> dynamicBox;

    public DynamicDao(Box<Dynamic> dynamicBox) {
        this.dynamicBox = dynamicBox;
    }

    public long addDynamic(Dynamic dynamic) {
        return dynamicBox.put(dynamic);
    }

    public Dynamic findById(String id) {
        // Matches dynamicid exactly. If several entities share it, only the first result is
        // returned, and because no order is set, which one that is isn't fixed. No match gives
        // null.
        List<Dynamic> results = dynamicBox.query().equal(Dynamic_.dynamicid, id).build().find();
        if (results != null && results.size() > 0) {
            return results.get(0);
        }
        return null;
    }
}
