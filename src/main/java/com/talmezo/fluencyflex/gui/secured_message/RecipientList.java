package com.talmezo.fluencyflex.gui.secured_message;

import android.util.Pair;

import com.talmezo.fluencyflex.beans.Physician;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reduces physicians to (user id, display name) pairs, kept in list order; the activity serializes
 * this object with Gson for the recipients extra. Each pair is also printed to standard output.
 */
public class  RecipientList implements Serializable {
    private List<Pair<String, String>> data;

    public RecipientList(List<Physician> physicians) {
        data = new ArrayList<Pair<String, String>>();
        for(Physician physician:physicians) {
            Pair<String, String> pair = new Pair<>(physician.getUserId(), physician.getDisplayName());

            System.out.println("adding each item to the pair" + pair.first + " " + pair.second);
            data.add(pair);
        }
    }

    public List<Pair<String, String>> getRecipientUsers() {

        return data;

    }
}
