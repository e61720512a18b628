/*
 * Draws the view's text itself with both edges aligned. onDraw walks the lines of the TextView's
 * own layout and left-aligns lines that end in a newline, as well as the last line. Every other
 * wrapped line goes to drawJustifiedLine, which spreads the leftover width evenly between
 * characters after drawing a two-space indent when hasIndent finds one. The currentY field carries
 * the baseline from onDraw into drawJustifiedLine, so onDraw must set it before each such call.
 */
package com.oblator.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐显示文字的 TextView
 */
public class SpeechTextView extends TextView {
    public SpeechTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpeechTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeechTextView(Context context) {
        super(context);
    }

    private int measuredWidth;
    private int currentY;

    /**
     * 这个方法是关键，重载它实现我们自定义的样式
     */
    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        //保持和TextView一样的文字颜色
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        measuredWidth = getMeasuredWidth();

        String text = getText().toString();
        // The first baseline sits one text size below the top, and each later line moves down by
        // getLineHeight.
        currentY = 0;
        currentY += getTextSize();

        Layout layout = getLayout();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            String line = text.substring(lineStart, lineEnd);
            float width = StaticLayout.getDesiredWidth(text, lineStart,
                    lineEnd, getPaint());
            // A line with no trailing newline counts as wrapped by the layout; an empty line
            // counts as not wrapped and is drawn as it is.
            if (isSoftWrapped(line)) {
                // 如果是系统自动换行的，则将此行拉伸占满全行；
                if (i == layout.getLineCount() - 1) {
                    // 如果此行是整个textView的最后一行，则不需要拉伸，左对齐就行
                    canvas.drawText(line, 0, currentY, paint);
                } else {
                    drawJustifiedLine(canvas, lineStart, line, width);
                }
            } else {
                // 如果是手动回车换行的，则按照原来的状态即可
                canvas.drawText(line, 0, currentY, paint);
            }
            currentY += getLineHeight();
            System.out.println("lineHeight---"+getLineHeight());
        }
    }

    /**
     * 拉伸一行
     */
    private void drawJustifiedLine(Canvas canvas, int lineStart, String line,
                                   float lineWidth) {
        boolean hasIndent = hasIndent(lineStart, line);

        float start = 0;
        if (hasIndent) {
            // 如果有缩进，则adjustedLine是去掉了缩进的line
            String adjustedLine = line.substring(2);
            String indent = "  ";
            canvas.drawText(indent, start, currentY, getPaint());
            start += StaticLayout.getDesiredWidth(indent, getPaint());
            line = adjustedLine;
        }

        // The leftover width is shared among the gaps between characters; e.g. a measured width of
        // 300, a line width of 280 and 11 characters give 20 / 10 = 2 extra pixels after each
        // character.
        float space = (measuredWidth - lineWidth) / (line.length() - 1);
        for (int i = 0; i < line.length(); i++) {
            String character = String.valueOf(line.charAt(i));
            float characterWidth = StaticLayout.getDesiredWidth(character,
                    getPaint());
           canvas.drawText(character, start, currentY, getPaint());
            start += characterWidth;

            start += space;

        }
    }
    /**
     * 是否是两个空格开始缩进的段落，缩进了后后面才需要拉伸处理
     */
    private boolean hasIndent(int lineStart, String line) {
        // A line counts as indented only if it is longer than three characters and its first two
        // characters are spaces.
        return line.length() > 3 && line.charAt(0) == ' '
                && line.charAt(1) == ' ';
    }

    private boolean isSoftWrapped(String line) {
        if (line.length() == 0) {
            return false;
        }
        // 如果是一行的最后一个字符不是回车符，则说明此行一定是系统自动换的行
        return line.charAt(line.length() - 1) != '\n';
    }
}
