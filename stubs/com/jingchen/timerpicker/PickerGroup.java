// Stand-in for the timerpicker's three-digit driver: spin(listener) spins the hundreds, tens and single pickers,
// stops them one after another on a random value and calls back; getValue() gives the picked value.
package com.jingchen.timerpicker;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PickerGroup {
    private static final int SPIN_STEPS = 20;
    private static final long STEP_DELAY = 50L;

    private final PickerView[] pickers;
    private final int[] digits = new int[3];
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private boolean spinning;

    public PickerGroup(PickerView hundreds, PickerView tens, PickerView single) {
        pickers = new PickerView[]{hundreds, tens, single};
        List<String> numbers = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            numbers.add(String.valueOf(i));
        }
        for (PickerView picker : pickers) {
            picker.setData(numbers);
        }
    }

    public void spin(final OnPickListener listener) {
        if (spinning) {
            return;
        }
        spinning = true;
        int value = random.nextInt(200) % 191 + 10;
        final int[] target = {value / 100, value / 10 % 10, value % 10};
        handler.post(new Runnable() {
            private int step;

            @Override
            public void run() {
                step++;
                for (int i = 0; i < pickers.length; i++) {
                    digits[i] = step < SPIN_STEPS * (i + 1) ? (digits[i] + 1) % 10 : target[i];
                    pickers[i].setSelected(digits[i]);
                }
                if (step < SPIN_STEPS * pickers.length) {
                    handler.postDelayed(this, STEP_DELAY);
                } else {
                    spinning = false;
                    listener.onPicked();
                }
            }
        });
    }

    public int getValue() {
        return digits[0] * 100 + digits[1] * 10 + digits[2];
    }
}
