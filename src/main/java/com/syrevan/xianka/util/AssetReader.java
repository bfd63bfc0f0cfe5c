/*
 * Reads a file from the app's bundled assets into one string; read or close failures are printed
 * and swallowed, so the caller gets whatever text was read before the failure, or an empty string.
 */
package com.syrevan.xianka.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 读取assets文件夹下的文件
 */
public class AssetReader {
    public String readAssetFile(Context context, String filename) {

        StringBuilder buf=new StringBuilder();
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(assetManager.open(filename)));
            String line;
            // readLine drops line terminators and nothing replaces them, so "a\nb" comes back as
            // "ab".
            while ((line = bf.readLine()) != null)
                buf.append(line);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buf.toString();
    }
}
