/*
 * A plain holder for one parsed feed row, with every field as text behind a getter and setter.
 * Which kind of row it is follows only from whether link is empty.
 */
package com.bravira.barcelonatransfer.model;

/**
 * One row of a news list: a headline, or a time-slot heading, which has only its content.
 */
public class BreakingNew {

    /** The headline's link; empty or null on a heading row. */
    private String link;
    /** The headline's text, or the heading's. */
    private String content;
    /**
     * The outlet named under the headline; BreakingAdapter shows it only on headline rows, and it
     * may be empty.
     */
    private String source;
    /** The feed's data-time: Unix seconds. */
    private String time;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
