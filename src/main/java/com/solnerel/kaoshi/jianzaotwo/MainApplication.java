/*
 * Application subclass that holds one shared list of QuestionBank items through getItems and
 * setItems; the list is null until setItems is called.
 */
package com.solnerel.kaoshi.jianzaotwo;

import android.annotation.SuppressLint;
import android.app.Application;

import java.util.List;

import data.QuestionBank;

@SuppressLint("NewApi")
public class MainApplication extends Application {

    public List<QuestionBank> items = null;

    public List<QuestionBank> getItems() {
        return items;
    }

    public void setItems(List<QuestionBank> items) {
        this.items = items;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
