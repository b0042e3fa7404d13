/*
 * Checks how CustomNoteParser turns merchant notes, given as a list of maps, into notes with
 * PaymentType categories, and which entries it drops.
 */
package com.payu.checkoutpro.parser.utils

import com.payu.base.models.PaymentType
import org.junit.Assert.assertEquals
import org.junit.Test

class CustomNoteParserTest {
    @Test
    fun merchantNotesGetTheirCategories() {
        val notes = CustomNoteParser.INSTANCE.parseCustomNotes(arrayListOf(
            hashMapOf("custom_note" to "No cost EMI today", "custom_note_category" to arrayListOf("EMI", "CARD")),
            null,
            hashMapOf("custom_note_category" to arrayListOf("NB")),
            hashMapOf("custom_note" to "Any mode", "custom_note_category" to "UPI")
        ))
        // The null entry and the map with no "custom_note" produce nothing, so four inputs give
        // two notes, kept in input order.
        assertEquals(listOf("No cost EMI today", "Any mode"), notes.map { it.customNote })
        // A category given as a plain string instead of a list yields an empty category list,
        // while "EMI" and "CARD" map to their PaymentType values.
        assertEquals(listOf(listOf(PaymentType.EMI, PaymentType.CARD), emptyList()), notes.map { it.customNoteCategory })
    }
}
