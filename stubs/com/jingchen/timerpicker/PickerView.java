// Stand-in for com.jingchen.timerpicker.PickerView (outside code that no registry serves): a view that shows
// a list of texts with the selected one in the middle and its neighbours above and below.
package com.jingchen.timerpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PickerView extends View {
    private final List<String> data = new ArrayList<String>();
    private int selected;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        this.data.clear();
        this.data.addAll(data);
        selected = 0;
        invalidate();
    }

    public void setSelected(int selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = data.size();
        if (size == 0) {
            return;
        }
        float rowHeight = getHeight() / 3f;
        float x = getWidth() / 2f;
        for (int row = -1; row <= 1; row++) {
            String text = data.get(((selected + row) % size + size) % size);
            paint.setTextSize(row == 0 ? rowHeight * 0.8f : rowHeight * 0.5f);
            paint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
            float y = rowHeight * (row + 1.5f) - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text, x, y, paint);
        }
    }
}
