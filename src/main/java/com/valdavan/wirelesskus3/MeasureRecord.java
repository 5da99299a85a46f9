/*
 * Serializable holder for one saved measurement: a label, a note, a timestamp and an integer
 * value. The constructor starts with empty strings, zero and the creation time, so the getters
 * return non-null values unless a setter is passed null.
 */
package com.valdavan.wirelesskus3;

import java.io.Serializable;
import java.util.Date;

public class MeasureRecord implements Serializable {
    protected String note;
    protected String label;
    protected Date date;
    protected int value;

    public MeasureRecord(){
        label = "";
        note = "";
        date = new Date();
        value = 0;
    }

    public Date getDate(){
        return date;
    }

    public void setValue(int v){
        value = v;
    }

    public void setNote(String n){
        note = n;
    }

    public void setDate(Date d){
        date = d;
    }

    public String getNote(){
        return note;
    }

    public void setLabel(String l){
        label = l;
    }

    public String getLabel(){
        return label;
    }

    public int getValue(){
        return value;
    }
}
