package com.brilalor.audiomanagervault.secretvault.notes;

/** One row of the "note" table; the dates are epoch milliseconds as text. */
public class Note {
    public int id;
    public String name;
    public String addedDate;
    public String modifiedDate;
    /** The note's text, stored in the msg column. */
    public String body;
    public int isFake;
    public int status;

    public void setFake(int isFake) {
        this.isFake = isFake;
    }
}
