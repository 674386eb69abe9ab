/*
 * Unit tests for IdCardUtil. isCorrect returns OK, WRONG_FORMAT, WRONG_DATE or WRONG_CHECK for 18-
 * and 15-character numbers, and getYear reads the birth year.
 */
package net.quamebex.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IdCardUtilTest {

    @Test
    public void checksTheFormTheBirthDateAndTheCheckCharacter() {
        // A lowercase x is accepted as the check character; changing the last digit of a valid
        // number gives WRONG_CHECK.
        assertEquals(IdCardUtil.OK, new IdCardUtil("11010519491231002x").isCorrect());
        assertEquals(IdCardUtil.OK, new IdCardUtil("350102199003071234").isCorrect());
        assertEquals(IdCardUtil.WRONG_CHECK, new IdCardUtil("350102199003071235").isCorrect());
        // An impossible day and a birth year far in the future are both date errors; seventeen
        // characters, or a letter before the last place, are format errors.
        assertEquals(IdCardUtil.WRONG_DATE, new IdCardUtil("350102199002301234").isCorrect());
        assertEquals(IdCardUtil.WRONG_DATE, new IdCardUtil("350102299001011234").isCorrect());
        assertEquals(IdCardUtil.WRONG_FORMAT, new IdCardUtil("35010219900307123").isCorrect());
        assertEquals(IdCardUtil.WRONG_FORMAT, new IdCardUtil("3501021990030712X4").isCorrect());
    }

    @Test
    public void readsTheBirthYearOfBothLengths() {
        IdCardUtil id = new IdCardUtil("");
        id.setIdCardNum("350102199003071234");
        assertEquals("1990", id.getYear());
        // The 15-character form has a two-digit year, read as 1990; month 13 in that form is a
        // date error.
        id.setIdCardNum("350102900307123");
        assertEquals(IdCardUtil.OK, id.isCorrect());
        assertEquals("1990", id.getYear());
        id.setIdCardNum("350102901307123");
        assertEquals(IdCardUtil.WRONG_DATE, id.isCorrect());
    }
}
