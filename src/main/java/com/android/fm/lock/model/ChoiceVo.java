/*
 * Serializable holder for a list of ChoiceItemVo entries, exposed both as a public field and
 * through a getter and setter.
 */
package com.android.fm.lock.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChoiceVo implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * Starts empty; setItemVos replaces the reference itself.
     */
    public List<ChoiceItemVo> itemVos = new ArrayList<ChoiceItemVo>();

    public List<ChoiceItemVo> getItemVos() {
        return itemVos;
    }

    public void setItemVos(List<ChoiceItemVo> itemVos) {
        this.itemVos = itemVos;
    }
}
