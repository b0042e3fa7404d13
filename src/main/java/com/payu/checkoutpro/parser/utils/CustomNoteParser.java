package com.payu.checkoutpro.parser.utils;

import com.payu.base.models.CustomNote;
import com.payu.base.models.PaymentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;

/**
 * The `CustomNoteParser` class is responsible for parsing custom note data from
 * an `ArrayList<HashMap<String, Object>>` and converting them into a list of
 * `CustomNote` objects.
 *
 * Each `CustomNote` contains a custom message and a list of associated payment categories.
 */
public final class CustomNoteParser {
    /**
     * Holds no state, so one shared instance serves all callers.
     */
    public static final CustomNoteParser INSTANCE = new CustomNoteParser();

    /**
     * Parses a list of custom note data into a list of `CustomNote` objects.
     * Each note is associated with one or more payment categories.
     *
     * @param customNoteData The list of custom note data to be parsed.
     * @return An `ArrayList<CustomNote>` containing the parsed custom notes.
     */
    public final ArrayList<CustomNote> parseCustomNotes(ArrayList<HashMap<String, Object>> customNoteData) {
        // Create a list to hold the parsed custom notes
        ArrayList<CustomNote> customNotes = new ArrayList<>();

        // Loop through each item in the customNoteData list
        Iterator<HashMap<String, Object>> iterator = CollectionsKt.filterNotNull(customNoteData).iterator();
        // Items keep the input order, and each item yields at most one note.
        while (iterator.hasNext()) {

            // Get the current item (a HashMap containing custom note data)
            HashMap<String, Object> customNoteItem = iterator.next();

            // Retrieve the custom note from the HashMap
            Object customNoteObject = customNoteItem.get("custom_note");

            // Initialize variables to hold the custom note and its associated categories
            String customNote = null;
            // This stays null only for items that are skipped, so every CustomNote added gets a
            // non-null list.
            ArrayList<PaymentType> customNoteCategories = null;

            // Check if the custom note is a valid String
            if (customNoteObject instanceof String) {
                // An item whose note is missing or not a String is skipped entirely, whatever
                // categories it has.
                customNote = (String) customNoteObject;
            }

            // If the custom note is valid (not null), proceed to extract categories
            if (customNote != null) {
                // Create a new list to hold the payment types (categories) for this custom note
                customNoteCategories = new ArrayList<>();

                // Retrieve the list of categories associated with this custom note
                Object categoriesObject = customNoteItem.get("custom_note_category");
                ArrayList<String> categoryNames = null;
                // A missing or non-ArrayList category value gives the note an empty category list.
                if (categoriesObject instanceof ArrayList) {
                    categoryNames = (ArrayList<String>) categoriesObject;
                }

                // If categories exist, convert them from String to PaymentType enum
                if (categoryNames != null) {

                    // Loop through each category (represented as a string) and convert it to PaymentType
                    Iterator<String> categoryIterator = categoryNames.iterator();
                    while (categoryIterator.hasNext()) {
                        // The cast is unchecked, so a non-String element fails here with
                        // ClassCastException.
                        String category = categoryIterator.next();
                        // A name that doesn't match a PaymentType constant exactly, including
                        // case, throws IllegalArgumentException. That aborts the whole parse, not
                        // just this item.
                        customNoteCategories.add(PaymentType.valueOf(category));
                    }
                }
                // Create a new CustomNote object with the note and its categories, and add it to the list
                customNotes.add(new CustomNote(customNote, customNoteCategories));
            }
        }

        // Return the list of parsed custom notes
        return customNotes;
    }
}
