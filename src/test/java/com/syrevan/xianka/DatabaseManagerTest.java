/*
 * Checks that the search history keeps at most ten words, oldest first, and that a repeated word
 * is stored once, at the end. The test calls Stores.assumeObjectBox, then initialises
 * DatabaseManager with the Robolectric application before using its single instance.
 */
package com.syrevan.xianka;

import static org.junit.Assert.assertEquals;

import com.syrevan.xianka.db.entity.SearchHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void searchHistoryKeepsTheLastTenWithoutRepeats() {
        Stores.assumeObjectBox();
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        DatabaseManager db = DatabaseManager.getInstance();
        for (int i = 0; i < 12; i++) {
            db.addSearchHistory("k" + i);
        }
        db.addSearchHistory("k5");
        List<String> words = new ArrayList<>();
        for (SearchHistory h : db.getSearchHistory()) {
            words.add(h.getHistory());
        }
        assertEquals(10, words.size());
        // Twelve words k0 to k11 leave k2 to k11 once trimmed to ten. Adding k5 again takes out
        // its earlier entry and appends it, giving k2, k3, k4, k6 … k11, k5. That list still has
        // ten words, with k2 first and k5 last.
        assertEquals("k2", words.get(0));
        assertEquals("k5", words.get(9));
        assertEquals(1, java.util.Collections.frequency(words, "k5"));
    }
}
