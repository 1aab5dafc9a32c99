/*
 * Draws 27 index labels (A to Z, then "#") evenly down the view's height and turns touches on them
 * into scrolls of an attached ListView. The y of a touch picks a label, and getMinDistancePosition
 * looks that label up in the index list from setAlphaIndexer. The matching row number goes to
 * ListView.setSelection, and the label is drawn highlighted until the finger lifts. Touches move
 * nothing until setListView and setAlphaIndexer have been called.
 */
package ixrenix.quarora.workreports.recipient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ixrenix.quarora.workreports.recipient.Node;
import ixrenix.quarora.workreports.recipient.model.RecipientBean;

/**
 * The A-Z bar beside the recipient list: touching a letter scrolls the list to the first person whose
 * name starts with it.
 */
public class FirstAlphaBar extends View {
    /**
     * The order of this array fixes both the drawing order and which horizontal band of the view
     * maps to which letter.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private ArrayList<Map<String, String>> indexer;
    private List<Node<RecipientBean>> newContactlist;
    /**
     * The index into LETTERS of the highlighted label, or -1 when none is highlighted.
     */
    private int choose = -1;

    public FirstAlphaBar(Context context) {
        super(context);
    }

    public FirstAlphaBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(View root) {
        // Paint text sizes are raw pixels, so the labels are 22 px whatever the screen density.
        paint.setTextSize(22);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setAlphaIndexer(ArrayList<Map<String, String>> indexer) {
        this.indexer = indexer;
    }

    public void setNewContactlist(List<Node<RecipientBean>> newContactlist) {
        this.newContactlist = newContactlist;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each band is height / 27 px. With a height of 540, bands are 20 px, and y = 45 gives 45
        // / 20 = 2.25, truncated to 2, which is "C". Math.max keeps the divisor at 1 when the view
        // is shorter than 27 px. A touch in the leftover pixels under the last band gives 27 or
        // more and is ignored by the range check.
        int c = (int) (event.getY() / Math.max(1, getHeight() / LETTERS.length));
        if (c >= 0 && c < LETTERS.length) {
            int position = getMinDistancePosition(LETTERS[c]);
            // When no index entry matches the letter, position is -1 and the list stays where it
            // is, but the highlight below still moves to the touched label.
            if (position >= 0 && listView != null) listView.setSelection(position);
            choose = event.getAction() == MotionEvent.ACTION_UP ? -1 : c;
            invalidate();
        }
        // Returning true consumes every touch, even one outside the bands, so the view keeps
        // receiving the move and up events of the gesture.
        return true;
    }

    /**
     * A linear scan that returns the first position whose "firstalpha" value starts with the
     * letter. The position is used directly as a list row, so the indexer must hold one entry per
     * row in the list's order. With the values ["A", "A", "C"], "C" gives 2 and "B" gives -1.
     */
    public int getMinDistancePosition(String letter) {
        if (indexer == null) return -1;
        for (int i = 0; i < indexer.size(); i++) {
            String first = indexer.get(i).get("firstalpha");
            if (first != null && first.startsWith(letter)) return i;
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the same integer band as onTouchEvent, so drawn labels line up with touch bands.
        // Each label's baseline sits at the bottom of its band: with a height of 540, "A" is drawn
        // at y 20 and "#" at y 540.
        int single = getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#417AE7") : Color.parseColor("#8C8C8C"));
            // Half the measured width is subtracted to centre each label horizontally.
            canvas.drawText(LETTERS[i], getWidth() / 2f - paint.measureText(LETTERS[i]) / 2, single * (i + 1), paint);
        }
    }
}
