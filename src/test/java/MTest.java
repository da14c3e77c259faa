/*
 * Drives FW and M end to end on MicroEmulator's headless device and checks what frames draw. Each
 * test fixes the weekday and time with clock, which swaps the JVM default time zone, then calls
 * show, which launches the MIDlet if it is not running and returns one recorded Frame. The Frame
 * stands in for M.G for one whole frame, so tests read its strings and progress bar width. The
 * running MIDlet and static fields carry over between tests, so later tests reuse the app unless
 * it has closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;

/**
 * Runs FW and M on MicroEmulator's headless phone. The phone's clock is the JVM's, so each test
 * picks the weekday and time it needs through the default time zone.
 */
public class MTest
{
    static final long DAY = 24L * 60 * 60 * 1000;
    static final String LECTURE = "До конца лекции: ";

    /** What one whole frame of M.R draws: from one clearing of the screen to the next. */
    static class Frame extends Graphics
    {
        /**
         * Counts fillRect calls; volatile because the MIDlet's thread increments it while await
         * polls it from the test thread.
         */
        volatile int clears = 0;
        List<String> strings = new ArrayList<String>();
        /**
         * Width of the last filled round rectangle in the recorded frame, or -1 if none was drawn.
         */
        int bar = -1;

        public void fillRect(int x, int y, int width, int height) { clears++; }
        /**
         * Only calls between the first and second clear are kept, so a frame already half drawn
         * when the Frame is installed is skipped.
         */
        public void drawString(String str, int x, int y, int anchor) { if (clears == 1) strings.add(str); }
        public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) { if (clears == 1) bar = width; }
        public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) { }
        public void setColor(int rgb) { }
        public void setFont(Font font) { }

        /** The string drawn right after the given one, or null. */
        String after(String label)
        {
            int i = strings.indexOf(label);
            // Null when the label was not drawn or was the last string.
            return i < 0 || i + 1 >= strings.size() ? null : strings.get(i + 1);
        }
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException
    {
        // Polls at most 100 times, 50 ms apart, giving the condition about 5 s before the final
        // check fails the test.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(what, done.getAsBoolean());
    }

    /** Sets the phone's clock so that now is the given weekday (Calendar.SUNDAY is 1) and time. */
    static void clock(int dayofweek, int h, int m, int s)
    {
        // 4.1.1970, three days after the epoch, was a Sunday.
        long inweek = (System.currentTimeMillis() - 3 * DAY) % (7 * DAY);
        // Target time in the week minus the current one; a zone with this offset makes local time
        // read the target. Example: Monday 10:05:20 is 122,720,000 ms into the week, so if inweek
        // is Wednesday midnight, 259,200,000, the offset is -136,480,000.
        long offset = (dayofweek - 1) * DAY + ((h * 60 + m) * 60 + s) * 1000L - inweek;
        // Folding into plus or minus half a week picks the nearest such weekday, keeping the
        // phone's date within four days of the real one.
        if (offset > 7 * DAY / 2) offset -= 7 * DAY;
        if (offset < -7 * DAY / 2) offset += 7 * DAY;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "phone"));
    }

    static boolean running()
    {
        return MIDletBridge.getCurrentMIDlet() instanceof FW;
    }

    /** Sets the clock, starts the MIDlet if it is not running and returns the next whole frame. */
    static Frame show(int dayofweek, int h, int m, int s) throws InterruptedException
    {
        clock(dayofweek, h, m, s);
        if (!running())
        {
            // Remembered so the wait below holds out for the canvas of this launch, not one left
            // from a closed run.
            final M old = M.T;
            Headless.main(new String[] {"--usesystemclassloader", "FW"});
            await("MIDlet started", () -> M.T != old && Display.getDisplay(FW.fw).getCurrent() == M.T);
        }
        final Frame frame = new Frame();
        // M.G is swapped for the Frame only until two clears are seen, then the image's graphics
        // are put back for later frames.
        Graphics g = M.G;
        M.G = frame;
        await("a whole frame drawn", () -> frame.clears >= 2);
        M.G = g;
        return frame;
    }

    @Test
    public void startOpensFullScreenAndRedrawsThreeTimesASecond() throws Exception
    {
        show(Calendar.MONDAY, 10, 5, 20);
        DeviceDisplay screen = DeviceFactory.getDevice().getDeviceDisplay();
        assertSame(M.T, Display.getDisplay(FW.fw).getCurrent());
        assertEquals(screen.getFullWidth(), M.T.getWidth());
        assertEquals(screen.getFullHeight(), M.T.getHeight());
        assertEquals(M.T.getHeight(), M.I.getHeight());

        // M.k is read as a frame counter; at three frames a second, 2 s gives about six, and 4 to
        // 7 leaves room for scheduling.
        int k = M.k;
        Thread.sleep(2000);
        int frames = M.k - k;
        assertTrue(frames + " frames in 2 s", frames >= 4 && frames <= 7);
    }

    @Test
    public void headerShowsDateWeekdayClockAndCopyright() throws Exception
    {
        Frame frame = show(Calendar.THURSDAY, 10, 5, 20);
        Calendar now = Calendar.getInstance();
        // Built from Calendar under the swapped default zone, so it matches the phone's shifted
        // date, with no zero padding.
        String date = now.get(Calendar.DAY_OF_MONTH) + "." + (now.get(Calendar.MONTH) + 1) + "." + now.get(Calendar.YEAR);
        assertTrue(frame.strings.toString(), frame.strings.contains(date));
        assertTrue(frame.strings.contains("Четверг"));
        assertTrue(frame.strings.contains("(c) John Sample, 2007"));

        List<String> clocks = new ArrayList<String>();
        for (String str : frame.strings)
            if (str.startsWith("10:5:"))
                clocks.add(str);
        assertEquals("clock and its shadow", 2, clocks.size());
        assertEquals(clocks.get(0), clocks.get(1));
    }

    @Test
    public void lectureCountdownShowsTimeLeftAndProgress() throws Exception
    {
        Frame frame = show(Calendar.MONDAY, 9, 10, 20);
        // 9:10:20 with the lecture ending at 10:35 leaves 1 h 24 min 40 s, and whole minutes are
        // shown first.
        assertTrue(frame.after(LECTURE), frame.after(LECTURE).startsWith("1 ч 24 мин "));
        assertTrue(frame.strings.contains("10 % выполнено"));
        assertEquals(11, frame.bar);

        assertTrue(show(Calendar.MONDAY, 10, 5, 20).after(LECTURE).startsWith("29 мин "));

        String seconds = show(Calendar.MONDAY, 10, 34, 10).after(LECTURE);
        assertTrue(seconds, seconds.endsWith(" сек") && !seconds.contains("мин"));
    }

    @Test
    public void countdownEndsEachLectureOnTime() throws Exception
    {
        // Each row is hour, minute and expected prefix at 20 s past the minute; 11:19:20 plus 1 h
        // 0 min 40 s is 12:20, and the rows put lecture ends at 12:20, 14:35, 16:20 and 18:05.
        Object[][] cases = {
            {11, 19, "1 ч 0 мин "}, {10, 50, "1 ч 29 мин "}, {12, 10, "9 мин "},
            {13, 30, "1 ч 4 мин "}, {14, 30, "4 мин "}, {14, 50, "1 ч 29 мин "},
            {15, 30, "49 мин "}, {16, 10, "9 мин "}, {16, 40, "1 ч 24 мин "},
            {17, 30, "34 мин "}, {18, 3, "1 мин "},
        };
        for (Object[] c : cases)
        {
            String left = show(Calendar.TUESDAY, (Integer) c[0], (Integer) c[1], 20).after(LECTURE);
            assertTrue(c[0] + ":" + c[1] + " shows " + left, left.startsWith((String) c[2]));
        }
    }

    @Test
    public void statusLinesTakeTheCountdownsPlace() throws Exception
    {
        for (int day : new int[] {Calendar.SATURDAY, Calendar.SUNDAY})
        {
            Frame dayoff = show(day, 10, 5, 20);
            assertTrue(dayoff.strings.contains("Выходной! Гыгы)"));
            assertFalse(dayoff.strings.contains(LECTURE));
        }

        // 10:40 falls between the lecture ending at 10:35 and the one running at 10:50.
        assertTrue(show(Calendar.MONDAY, 10, 40, 20).strings.contains("Перерыв!"));

        Frame early = show(Calendar.MONDAY, 8, 30, 20);
        assertTrue(early.strings.contains("Какой нафиг универ! "));
        assertTrue(early.strings.contains("Рано ещё!"));

        Frame late = show(Calendar.MONDAY, 18, 7, 20);
        assertTrue(late.strings.contains("Давно пора домой!"));
        assertFalse(late.strings.contains(LECTURE));
    }

    @Test
    public void lunchLineCountsDownToTwelveTwenty() throws Exception
    {
        // 10:05:20 plus 2 h 14 min 40 s is 12:20.
        assertTrue(show(Calendar.WEDNESDAY, 10, 5, 20).after("До обеда:").startsWith("2 ч 14 мин "));
        assertTrue(show(Calendar.WEDNESDAY, 11, 30, 20).after("До обеда:").startsWith("49 мин "));
        assertTrue(show(Calendar.WEDNESDAY, 12, 10, 20).after("До обеда: ").startsWith("9 мин "));
        assertTrue(show(Calendar.WEDNESDAY, 12, 30, 20).strings.contains("Обед!"));
        assertTrue(show(Calendar.WEDNESDAY, 13, 30, 20).strings.contains("Обед уже был. ((("));

        // Weekends and a weekday evening after the last lecture draw no lunch line at all.
        for (Frame none : new Frame[] {show(Calendar.SATURDAY, 10, 5, 20), show(Calendar.SUNDAY, 10, 5, 20),
                show(Calendar.WEDNESDAY, 18, 2, 20)})
            for (String str : none.strings)
                assertFalse(str, str.startsWith("До обеда") || str.startsWith("Обед"));
    }

    @Test
    public void dayOverClosesTheMidlet() throws Exception
    {
        show(Calendar.FRIDAY, 18, 9, 20);
        int k = M.k;
        show(Calendar.FRIDAY, 18, 9, 21);
        assertTrue("runs on at 18:09", running() && M.k > k);

        // Only the clock moves here, without show, so closing after 18:10 is left to the app
        // itself.
        clock(Calendar.FRIDAY, 18, 10, 5);
        await("closed at 18:10", () -> !running());

        // show relaunches the closed app, then a time before 8:00 must close it too.
        show(Calendar.FRIDAY, 8, 30, 20);
        clock(Calendar.FRIDAY, 7, 59, 20);
        await("closed before 8:00", () -> !running());
    }
}
