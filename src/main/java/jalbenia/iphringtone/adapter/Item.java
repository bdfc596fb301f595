package jalbenia.iphringtone.adapter;

import java.util.List;

/**
 * One row of the expandable lists: a HEADER (type 0) or its CHILD (type 1). A header keeps its
 * children in invisibleChildren while it is closed, and null while they are shown.
 */
public class Item {
    public int type;
    public String dText_llc;
    public String fileName;
    public List<Item> invisibleChildren;

    public Item(int type, String dText_llc, String fileName) {
        this.type = type;
        this.dText_llc = dText_llc;
        this.fileName = fileName;
    }
}
