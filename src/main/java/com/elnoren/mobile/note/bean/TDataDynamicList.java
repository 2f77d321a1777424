package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.group.TDynamicRecommendData;
import com.gartetor.to.TDynamicList;

/**
 * A feed page reply: the page and, on the first page, the recommendation block.
 */
public class TDataDynamicList<T> {
    private TDynamicList<T> data;
    private TDynamicRecommendData tDynamicRecommendData;

    public TDynamicList<T> getData() {
        return data;
    }

    public void setData(TDynamicList<T> data) {
        this.data = data;
    }

    public TDynamicRecommendData gettDynamicRecommendData() {
        return tDynamicRecommendData;
    }

    public void settDynamicRecommendData(TDynamicRecommendData tDynamicRecommendData) {
        this.tDynamicRecommendData = tDynamicRecommendData;
    }
}
