/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package com.garbenia.booking.view;

public class TestView
{
}
