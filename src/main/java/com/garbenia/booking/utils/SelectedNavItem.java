package com.garbenia.booking.utils;

public class SelectedNavItem
{
    public static final int TODO = 0;
    public static final int DATEEVENT = 1;
    private static int selectedNavItem;

    public static int getSelectedNavItem()
    {
        return selectedNavItem;
    }

    public static void setSelectedNavItem(int selectedNavItem)
    {
        SelectedNavItem.selectedNavItem = selectedNavItem;
    }
}
