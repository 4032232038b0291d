/*
 * Describes one outliner edit as an int status code plus an optional array of item ids. The status
 * constants are distinct powers of two from 2 to 8192, so each occupies its own bit and several
 * could be OR-ed into one status and tested with a bitwise AND. The array constructor is the only
 * path that fills the ids, and it sets the status to adddiigoitems at the same time. The
 * no-argument constructor leaves status at 0, which matches none of the constants, until setStatus
 * is called.
 */
package com.garsalor.diigomodule.ui.event;

public class OutlinerEditEvent {
    private long[] addItems;

    public final static int cursorUp=2;
    public final static int cursorDown=4;
    public final static int addDes=8;
    public final static int fontBold=16;
    public final static int fontStrike=32;
    public final static int fontItalic=64;
    public final static int hideDes=128;
    public final static int adddiigoitems=256;
    public final static int updateOutliner=512;
    public final static int indentAction=1024;
    public final static int outdentAction=2048;
    public final static int cursorLeft=4096;
    public final static int cursorRight=8192;
    private int status;
    public OutlinerEditEvent(){}
    public OutlinerEditEvent(long[] addItems){
        this.addItems=addItems;
        status=adddiigoitems;
    }
    public long[] getAddItems(){
        return addItems;
    }

    /**
     * Accepts any int without checking it against the constants.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus(){
        return status;
    }
}
