package com.garbenia.booking.utils;

import com.garbenia.booking.tools.InputCapLowerToUpper;

/**
 * 航班号输入显示为大写: the same transformation as tools.InputCapLowerToUpper.
 */
public class TransInformation extends InputCapLowerToUpper {
}
