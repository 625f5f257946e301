/*
 * Plain data holder for one database row: ID, word, author and decompressed picture text.
 */
package com.garbevan.guessdraw;

public class Question {
    public long game_id;
    public String word;
    public String author;
    public String picture;
}
