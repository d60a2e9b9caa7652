/*
 * Holds one term's name with a flat list in which course names and their grades alternate, so
 * entries come in pairs. The getter returns the stored list itself.
 */
package com.ralrevia.nwpufindseats.baseData;

import java.util.ArrayList;

/**
 * 一个学期的及格成绩：学期名和课程名、成绩交替排列的列表
 */
public class AllGrade {

    private String term;

    private ArrayList<String> gradeList;

    public AllGrade(String term, ArrayList<String> gradeList) {
        this.term = term;
        this.gradeList = gradeList;
    }

    public String getTerm() {
        return term;
    }

    public ArrayList<String> getGradeList() {
        return gradeList;
    }
}
