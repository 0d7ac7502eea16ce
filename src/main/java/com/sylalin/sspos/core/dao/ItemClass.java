/*
 * Describes one item category by number, name, parent category number and picture. The
 * three-argument constructor leaves item_clspic null.
 */
package com.sylalin.sspos.core.dao;

public class ItemClass {
    public String item_clsno;
    public String item_clsname;
    public String cls_parent;
    public String item_clspic;

    public ItemClass() {

    }

    public ItemClass(String no, String name, String parent) {
        this.item_clsno = no;
        this.item_clsname = name;
        this.cls_parent = parent;
    }
}
