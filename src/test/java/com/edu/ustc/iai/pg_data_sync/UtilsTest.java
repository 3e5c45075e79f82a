/*
 * Checks the util helpers only through their outputs. CalcIF's calorie, intensity and IF results
 * are compared with hand-worked numbers, TimeUtils' whole-year age counting is tested on either
 * side of a birthday, ListUtils splits one ten-element list by group size and by group count, and
 * MockUtils' single device is checked. The tests share no state, and sizes reduces a split to its
 * group lengths so that only the shape is compared.
 */
package com.edu.ustc.iai.pg_data_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.edu.ustc.iai.pg_data_sync.network.dto.Device;
import com.edu.ustc.iai.pg_data_sync.util.CalcIF;
import com.edu.ustc.iai.pg_data_sync.util.ListUtils;
import com.edu.ustc.iai.pg_data_sync.util.MockUtils;
import com.edu.ustc.iai.pg_data_sync.util.TimeUtils;

import org.junit.Test;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** The utility calls, as their comments describe them. */
public class UtilsTest {

    @Test
    public void calcIFGivesCalorieIntensityAndIF() {
        // 600 s, hr 150, 50 kg, age 12: 42.45 x 10 / 4.184
        assertEquals(101.5, CalcIF.calcCalorie(600, 150.0, 50f, 12, 0), 0.1);
        // The fractional part of the duration makes no difference: 600.4 s gives exactly the same
        // calories as 600 s.
        assertEquals(CalcIF.calcCalorie(600, 150.0, 50f, 12, 0), CalcIF.calcCalorie(600.4, 150.0, 50f, 12, 0), 1e-9);
        // a negative result is floored at 0; a null argument gives 0
        assertEquals(0, CalcIF.calcCalorie(600, 40.0, 50f, 12, 1), 0);
        assertEquals(0, CalcIF.calcCalorie(600, null, 50f, 12, 0), 0);
        assertEquals(75, CalcIF.calcIntensity(150.0, 20), 1e-9);
        assertEquals(0, CalcIF.calcIntensity(null, 20), 0);
        // only PAR depends on sex: 0.358 against 0.179
        double kcal = CalcIF.calcCalorie(600, 150.0, 50f, 12, 0);
        double bmr = 3.6145 - 0.0367 * 50 / Math.pow(150, 2) - 0.0038 * 12;
        // The expected IF is kcal × 3650 × (bmr + 0.358) ÷ (600 × 50 × 3.5) ÷ 25, and the 0.358
        // here is the PAR for sex 0.
        assertEquals(kcal * 3650 * (bmr + 0.358) / (600 * 50 * 3.5) / 25, CalcIF.calcIF(600, 150.0, 150f, 50f, 12, 0), 1e-9);
        // A zero duration produces NaN rather than an exception, so callers have to test with
        // isNaN.
        assertTrue(Double.isNaN(CalcIF.calcIF(0, 150.0, 150f, 50f, 12, 0)));
    }

    @Test
    public void timeUtilsCountsCalendarYears() {
        // a day after the fortieth birthday, and a day before it
        assertEquals(40, TimeUtils.getYearDuration(ZonedDateTime.now().minusYears(40).minusDays(1).toInstant()));
        // Only whole calendar years count: 40 years plus one day gives 40, and one day short of 40
        // years gives 39.
        assertEquals(39, TimeUtils.getYearDuration(ZonedDateTime.now().minusYears(40).plusDays(1).toInstant()));
        // A minute before the instant that getBirth(12) returns is already a full 12 years ago.
        assertEquals(12, TimeUtils.getYearDuration(TimeUtils.getBirth(12).minusSeconds(60)));
        assertEquals(0, Duration.between(TimeUtils.getBirth(40), ZonedDateTime.now().minusYears(40)).toDays());
    }

    @Test
    public void listUtilsSplitsBySizeAndByCount() {
        List<Integer> ten = IntStream.range(0, 10).boxed().collect(Collectors.toList());
        assertEquals(Arrays.asList(3, 3, 3, 1), sizes(ListUtils.splitListByGroupSize(ten, 3)));
        assertEquals(Arrays.asList(9), ListUtils.splitListByGroupSize(ten, 3).get(3));
        // A group size of 0 behaves like 1 and gives ten single-element groups.
        assertEquals(Arrays.asList(1, 1, 1, 1, 1, 1, 1, 1, 1, 1), sizes(ListUtils.splitListByGroupSize(ten, 0)));
        // When the group size equals the list length, the result holds the same list object, not a
        // copy.
        assertSame(ten, ListUtils.splitListByGroupSize(ten, 10).get(0));
        assertTrue(ListUtils.splitListByGroupSize(null, 3).isEmpty());
        // Splitting 10 by a count of 3 puts the remainder in the first group, giving 4, 3, 3.
        assertEquals(Arrays.asList(4, 3, 3), sizes(ListUtils.splitListByGroupCount(ten, 3)));
        // With more groups asked for than there are elements, there is one group per element and
        // none is empty.
        assertEquals(10, ListUtils.splitListByGroupCount(ten, 20).size());
        // A count of 1 also hands back the original list itself.
        assertSame(ten, ListUtils.splitListByGroupCount(ten, 1).get(0));
    }

    @Test
    public void mockDevicesHoldsOneWristband() {
        List<Device> devices = MockUtils.mockDevices();
        assertEquals(1, devices.size());
        assertEquals("C2:3B:FD:91:75:B5", devices.get(0).getDeviceMac());
        assertEquals("", devices.get(0).getDeviceName());
    }

    private static List<Integer> sizes(List<? extends List<?>> groups) {
        return groups.stream().map(List::size).collect(Collectors.toList());
    }
}
