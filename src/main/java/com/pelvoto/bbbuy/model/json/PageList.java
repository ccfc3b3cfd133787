package com.pelvoto.bbbuy.model.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a backend list, with the count of all entries.
 */
public class PageList<T> implements Serializable {

    private List<T> List = new ArrayList<T>();
    private int TotalCount;

    public List<T> getList() {
        return List;
    }

    public int getTotalCount() {
        return TotalCount;
    }
}
