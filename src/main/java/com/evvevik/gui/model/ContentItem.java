package com.evvevik.gui.model;

/**
 * A piece of text content that a page hands to the tab host to show.
 */
public final class ContentItem {
    private final String title;
    private final String text;

    public ContentItem(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
