package com.android.myvolley;

public class VolleyError extends Exception {
    private final int flag;

    public VolleyError(String message) {
        this(message, 0);
    }

    public VolleyError(String message, int flag) {
        super(message);
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
