/*
 * Holds the notes of one lyric line as parallel lists. The same index in notesStartTimes,
 * notesEndTimes and notes describes one note: its start time, end time and name. NotesView reads
 * the lists by that shared index, so the time lists must be at least as long as notes. The getters
 * return the live lists, and the setters replace them without copying.
 */
package com.valnovio.gsharpaudition.utils;

import java.io.Serializable;
import java.util.ArrayList;

public class LineNotes implements Serializable {

    ArrayList<Integer> notesStartIndexes;
    ArrayList<Long> notesStartTimes;
    ArrayList<Long> notesEndTimes;
    ArrayList<String> notes;


    public LineNotes() {
        this.notesStartIndexes = new ArrayList<>();
        this.notesStartTimes = new ArrayList<>();
        this.notesEndTimes = new ArrayList<>();
        this.notes = new ArrayList<>();
    }

    public ArrayList<Integer> getNotesStartIndexList() {
        return this.notesStartIndexes;
    }

    public void setNotesStartIndexList(ArrayList<Integer> list) {
        this.notesStartIndexes = list;
    }

    public ArrayList<Long> getNotesStartTime() {
        return this.notesStartTimes;
    }

    public void setNotesStartTime(ArrayList<Long> list) {
        this.notesStartTimes = list;
    }

    public ArrayList<Long> getNotesEndTime() {
        return this.notesEndTimes;
    }

    public void setNotesEndTime(ArrayList<Long> list) {
        this.notesEndTimes = list;
    }

    public ArrayList<String> getNote() {
        return this.notes;
    }

    public void setNote(ArrayList<String> list) {
        this.notes = list;
    }


}
