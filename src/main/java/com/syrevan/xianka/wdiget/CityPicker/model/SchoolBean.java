package com.syrevan.xianka.wdiget.CityPicker.model;

/**
 * A school of the school list, sorted and grouped by its pinyin.
 */
public class SchoolBean {
    private final String name;
    private final String pinyin;

    public SchoolBean(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    /**
     * The upper-case first letter of the pinyin, or "#" when it does not start with a letter.
     */
    public String getSection() {
        if (pinyin != null && pinyin.length() > 0) {
            char first = Character.toUpperCase(pinyin.charAt(0));
            if (first >= 'A' && first <= 'Z') {
                return String.valueOf(first);
            }
        }
        return "#";
    }
}
