/*
 * One news entry, a title and its text, fixed once built.
 */
package com.MitaFen.Model;

public class ItemNews {

    public final String title;
    public final String text;

    public ItemNews(String title, String text) {
        this.title = title;
        this.text = text;
    }
}
