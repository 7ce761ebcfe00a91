package com.home.qori;

import static org.junit.Assert.assertEquals;

import com.home.qori.business.Ultils;

import org.junit.Test;

/** The rules that the player's seek bar, the lists' lengths and the stored titles rest on. */
public class RulesTest {

    @Test
    public void seekBarConvertsBetweenMillisecondsAndPercent() {
        assertEquals(0, Ultils.getProgressPercentage(0, 240000));
        assertEquals(25, Ultils.getProgressPercentage(60000, 240000));
        assertEquals(99, Ultils.getProgressPercentage(239999, 240000));
        assertEquals(100, Ultils.getProgressPercentage(240000, 240000));
        assertEquals(0, Ultils.getProgressPercentage(5000, 0));       // length not known yet
        assertEquals(0, Ultils.progressToTimer(0, 240000));
        assertEquals(60000, Ultils.progressToTimer(25, 240000));
        assertEquals(240000, Ultils.progressToTimer(100, 240000));
        assertEquals(0, Ultils.progressToTimer(50, 0));
        // A drag to a position seeks to the time that the bar then shows again.
        assertEquals(37, Ultils.getProgressPercentage(Ultils.progressToTimer(37, 3725000), 3725000));
    }

    @Test
    public void timerShowsMinutesAndSecondsWithHoursOnlyPastAnHour() {
        assertEquals("00:00", Ultils.Timer(0));
        assertEquals("00:59", Ultils.Timer(59999));
        assertEquals("01:05", Ultils.Timer(65000));
        assertEquals("59:59", Ultils.Timer(3599000));
        assertEquals("01:00:00", Ultils.Timer(3600000));
        assertEquals("01:02:05", Ultils.Timer(3725000));
    }

    @Test
    public void capitalizedsCapitalisesEveryWord() {
        assertEquals("Al Fatihah", Ultils.capitalizeds("al fatihah"));
        assertEquals("Nasyid  Al Huda", Ultils.capitalizeds("nasyid  al huda"));
        assertEquals("", Ultils.capitalizeds(""));
    }
}
