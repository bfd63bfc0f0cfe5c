/*
 * Loads the school list from a text asset into SchoolBean objects and returns it sorted by pinyin,
 * the order that the list adapter's section search and the section decoration rely on. Each call
 * opens and parses the asset again; nothing is cached.
 */
package com.syrevan.xianka.wdiget.CityPicker.db;

import android.content.Context;
import android.util.Log;

import com.syrevan.xianka.wdiget.CityPicker.model.SchoolBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the schools from the asset schools.txt: one "name,pinyin" per line, "#" starts a
 * comment line.
 */
public class SchoolDBManager {
    private static final String TAG = "SchoolDBManager";
    private static final String ASSET = "schools.txt";

    private final Context context;

    public SchoolDBManager(Context context) {
        // Keeping the application context when there is one means the manager does not keep an
        // Activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * All schools sorted by pinyin; an empty list if the asset cannot be read.
     */
    public List<SchoolBean> getAllSchools() {
        List<SchoolBean> schools = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET), Charset.forName("UTF-8")));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Only the first two comma-separated fields count: "a,b,c" gives name "a" and
                // pinyin "b", and a line with no comma is skipped.
                String[] fields = line.split(",");
                if (fields.length >= 2) {
                    schools.add(new SchoolBean(fields[0].trim(), fields[1].trim()));
                }
            }
        } catch (IOException e) {
            // A failure part-way keeps the schools read so far; they are still sorted and
            // returned.
            Log.w(TAG, "cannot read " + ASSET, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        Collections.sort(schools, new Comparator<SchoolBean>() {
            @Override
            public int compare(SchoolBean o1, SchoolBean o2) {
                // Case is ignored, and Collections.sort is stable, so schools with equal pinyin
                // keep their order from the file.
                return o1.getPinyin().compareToIgnoreCase(o2.getPinyin());
            }
        });
        return schools;
    }
}
