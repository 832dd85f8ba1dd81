package com.zaldemex.iautolink3.nfc.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One product of raw/theme.xml: its model, the product numbers it covers and its themes.
 */
public class ThemeGroup {

    private String model;

    private List<Integer> nums = new ArrayList<Integer>();

    private List<Theme> themes = new ArrayList<Theme>();

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public List<Integer> getNums() {
        return nums;
    }

    public void setNums(List<Integer> nums) {
        this.nums = nums;
    }

    public List<Theme> getThemes() {
        return themes;
    }

    public void setThemes(List<Theme> themes) {
        this.themes = themes;
    }

    /**
     * @param index the theme's index as given in the xml, not its place in the list
     * @return the theme with that index, or null when there is none
     */
    public Theme getTheme(int index) {
        for (Theme theme : themes) {
            if (theme.getIndex() == index) {
                return theme;
            }
        }
        return null;
    }

    public static class Theme {

        private int index;

        private String name;

        /**
         * Drawable names of the theme's preview pictures.
         */
        private List<String> resIds = new ArrayList<String>();

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getResIds() {
            return resIds;
        }

        public void setResIds(List<String> resIds) {
            this.resIds = resIds;
        }
    }
}
