/*
 * Immutable-by-convention holder pairing comment text with the numeric annotation id it belongs
 * to.
 */
package com.garsalor.diigomodule.ui.event;

public class InlineCommentEvent {
    public String comment;
    public long annId;
    public InlineCommentEvent(String comment,long annId){
        this.comment=comment;
        this.annId=annId;
    }
}
