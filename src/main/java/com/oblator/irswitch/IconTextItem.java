/*
 * Immutable pair of a drawable resource id and a caption, read by IconTextAdapter when it fills a
 * row.
 */
package com.oblator.irswitch;

public class IconTextItem {
    
    private int imageRes = 0;
    private String text = null;
    
    public IconTextItem(int imageRes, String text) {
        this.imageRes = imageRes;
        this.text = text;
    }
    
    public int getImageRes() {
        return imageRes;
    }

    public String getText() {
        return text;
    }

}
