/*
 * Gives model objects a long id that defaults to -1, and adds list helpers that match on id alone.
 * findIndexByID scans linearly for the first match, and containsByID and mergeListsByID both build
 * on that scan. Two objects that have not yet been assigned an id share -1 and therefore count as
 * equal.
 */
package com.dorsatix.albaranesplus.model;

import java.util.ArrayList;

// Abstracto para definir el id
public abstract class modelObjectID extends modelObjectBasic {
    /**
     * Public and not final: changing it affects only objects created afterwards.
     */
    public static long defaultID = -1;
    private long id = defaultID;

    public modelObjectID() {
    }

    /**
     * Calls this() first so that any setup in the no-argument constructor also runs before the id
     * is overwritten.
     */
    public modelObjectID(long nid) {
        this();
        id = nid;
    }

    public long getId() {
        return id;
    }

    public void setId(long nid) {
        id = nid;
    }

    /**
     * Compares ids only; the other fields are ignored.
     */
    public boolean equalID(modelObjectID obj) {
        return this.getId() == obj.getId();
    }

    /**
     * Returns the first matching index, or -1 if there is none.
     */
    public static int findIndexByID(ArrayList<modelObjectID> lista, long id) {
        int res = -1;
        for (int i = 0; i < lista.size(); i++) {
            if (lista.get(i).getId() == id) {
                res = i;
                break;
            }
        }
        return res;
    }

    public static boolean containsByID(ArrayList<modelObjectID> lista, long id) {
        return findIndexByID(lista, id) != -1;
    }

    /**
     * Appends in place to result, keeping toMerge's order. Each check runs against the growing
     * result, so repeats inside toMerge are also dropped. For example, result {1,2} merged with
     * toMerge {2,3,3} becomes {1,2,3}. The cost grows with the product of the two list sizes.
     */
    public static void mergeListsByID(ArrayList<modelObjectID> result, ArrayList<modelObjectID> toMerge) {
        for (int i = 0; i < toMerge.size(); i++) {
            final modelObjectID newObject = toMerge.get(i);
            if (!containsByID(result, newObject.getId())) {
                result.add(newObject);
            }
        }
    }


}
