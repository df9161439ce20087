/*
 * Plain holder for the label and drawable resource id of one bottom sheet row.
 */
package com.aliyun.svideo.base.bottomSheet;

public class BottomSheetItem {

    //Text shown for the item
    private String itemName;
    //Drawable ID for the image
    private int drawableId;

    /**
     * Arguments come image first, then text, the reverse of the field order.
     */
    public BottomSheetItem(int drawableId, String itemName) {
        this.drawableId = drawableId;
        this.itemName = itemName;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
