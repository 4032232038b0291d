/*
 * Event carrying a comment string together with an annId value.
 */
package com.garsalor.android.event;

public class InlineCommentEvent {
    public String  comment;
    public long  annId;
    public InlineCommentEvent(String comment,long annId){
        this.comment=comment;
        this.annId=annId;
    }
}
