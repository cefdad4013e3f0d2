/*
 * Sorts four CityBean entries with PinyinComparator and expects them ordered by the first letter
 * of their spelling, with the entry whose spelling is blank first.
 */
package com.garbenia.booking.utils;

import static org.junit.Assert.assertEquals;

import com.garbenia.booking.bean.CityBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinyinComparatorTest {

    @Test
    public void citiesSortByFirstLetterOfSpellWithUnspelledFirst() {
        List<CityBean> cities = new ArrayList<>(Arrays.asList(
                new CityBean("上海", "shanghai", "SHA"),
                new CityBean("北京", "beijing", "PEK"),
                new CityBean("未知", " ", "XXX"),
                new CityBean("成都", "Chengdu", "CTU")));
        Collections.sort(cities, new PinyinComparator());
        assertEquals("XXX", cities.get(0).getCode());
        // "Chengdu" is capitalised but is expected after "beijing", so the order must ignore
        // letter case, unlike plain String order, which puts 'C' before 'b'.
        assertEquals("PEK", cities.get(1).getCode());
        assertEquals("CTU", cities.get(2).getCode());
        assertEquals("SHA", cities.get(3).getCode());
    }
}
