package com.garbenia.booking.bean;

import java.util.List;

/**
 * One page of the member's orders. Only the list's presence is read; page.total is the number
 * of all orders that match.
 */
public class OderListBean {

    private boolean ok;
    private List<Object> orders;
    private PageBean page;

    public boolean isOk() {
        return ok;
    }

    public List<Object> getOrders() {
        return orders;
    }

    public PageBean getPage() {
        return page;
    }


    public static class PageBean {

        private int total;

        public int getTotal() {
            return total;
        }
    }
}
