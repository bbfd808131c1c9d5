/*
 * Checks the single text field the engine lays over the draw view. It covers placement from
 * fractions of the draw view's size, text, hint, text size, input type, colours, enabled and
 * visible states, and removal. The field is taken as child 1 of mOverView, and the draw view as
 * child 0 of the content frame. Each field call queues UI work counted by getRequestUICount, so
 * the tests idle the main looper and then expect that count back at 0.
 */
package jp.zalvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the engine's text field over the draw view. */
@RunWith(RobolectricTestRunner.class)
public class TextFieldTest {
    private IzActivity activity;
    private View drawView;

    @Before
    public void setUp() {
        activity = Host.launch().get();
        drawView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field() {
        return (EditText) activity.mOverView.getChildAt(1);
    }

    @Test
    public void fieldComesUpWhereAskedAndItsTextRoundTrips() {
        activity.textFieldAdd(0.1f, 0.2f, 0.5f, 0.1f, 20, "start", "hint", 8, true);
        activity.textFieldSetPosition(0.1f, 0.2f);
        // The two calls leave two UI requests pending until the looper runs.
        assertEquals(2, activity.getRequestUICount());
        idle();
        assertEquals(0, activity.getRequestUICount());

        float width = drawView.getWidth();
        float height = drawView.getHeight() - activity.getmStatusBarHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) field().getLayoutParams();
        // x and width are fractions of the draw view's width; y and height are fractions of its
        // height less the status bar, with the bar added back to y. For an 800 px tall view with
        // no bar, y 0.2 gives 160.
        assertEquals((int) (0.1f * width), params.leftMargin);
        assertEquals((int) (0.2f * height + activity.getmStatusBarHeight()), params.topMargin);
        assertEquals((int) (0.5f * width), params.width);
        assertEquals((int) (0.1f * height), params.height);
        // A positive size is used as the text size in pixels: 20 gives 20 px.
        assertEquals(20f, field().getTextSize(), 0f);
        assertEquals("hint", field().getHint().toString());
        assertEquals("start", activity.textFieldGetText());

        activity.textFieldSetText("abc");
        idle();
        // Text typed into the field is read back live, not only the text that was set.
        field().getText().append("d");
        assertEquals("abcd", activity.textFieldGetText());
        activity.textFieldSetText("");
        idle();
        assertEquals("", activity.textFieldGetText());
        assertEquals(0, activity.getRequestUICount());
    }

    @Test
    public void enableVisibleColorsAndDelete() {
        activity.textFieldAdd(0, 0, 1, 0.1f, 20, "", "", 0, true);
        activity.textFieldSetEnable(false);
        activity.textFieldSetVisible(false);
        idle();
        assertFalse(field().isEnabled());
        assertEquals(View.INVISIBLE, field().getVisibility());
        activity.textFieldSetEnable(true);
        activity.textFieldSetVisible(true);
        idle();
        assertTrue(field().isEnabled());
        assertEquals(View.VISIBLE, field().getVisibility());

        activity.setEditTextBackColor(Color.BLUE);
        // A font colour with zero alpha hides the cursor, and an opaque colour shows it again.
        activity.setEditTextFontColor(0x00FF0000);
        idle();
        assertEquals(Color.BLUE, ((ColorDrawable) field().getBackground()).getColor());
        assertFalse(field().isCursorVisible());
        activity.setEditTextFontColor(Color.RED);
        idle();
        assertEquals(Color.RED, field().getCurrentTextColor());
        assertTrue(field().isCursorVisible());

        EditText field = field();
        activity.textFieldDelete();
        idle();
        // textFieldDelete takes the field out of its parent and leaves no UI requests pending.
        assertNull(field.getParent());
        assertEquals(0, activity.getRequestUICount());
    }

    @Test
    public void aFieldWithoutALimitAfterALimitedOneTakesItsTextWhole() {
        // The first field's 6-character limit must not carry over: the later field, with limit 0,
        // takes all seven characters.
        activity.textFieldAdd(0, 0, 1, 0.1f, 20, "", "", 6, true);
        idle();
        activity.textFieldDelete();
        activity.textFieldAdd(0, 0, 1, 0.1f, 20, "", "", 0, true);
        idle();
        field().getText().append("one-abc");
        assertEquals("one-abc", activity.textFieldGetText());
    }

    @Test
    public void aSecondAddWithoutDeleteSetsUpTheSameField() {
        activity.textFieldAdd(0, 0, 1, 0.1f, 20, "first", "", 0, true);
        idle();
        int children = activity.mOverView.getChildCount();
        // A second add while a field exists reuses that field. The child count stays the same and
        // the new text replaces the old.
        activity.textFieldAdd(0, 0.5f, 1, 0.1f, 20, "second", "", 0, true);
        idle();
        assertEquals(children, activity.mOverView.getChildCount());
        assertEquals("second", activity.textFieldGetText());
        assertEquals(0, activity.getRequestUICount());
    }

    @Test
    public void negativeSizeFitsTheFieldAndDoneMovesFocusToTheDrawView() {
        // Size -1 asks for a text size fitted to the field, and the number form sets a numeric
        // input type.
        activity.textFieldNumberAdd(0, 0, 1, 0.05f, -1, "", "", 4);
        idle();
        assertEquals(InputType.TYPE_CLASS_NUMBER, field().getInputType());
        // 75% of the field's height, under the 44 px cap, where fourteen characters fit the width
        float fieldHeight = 0.05f * (drawView.getHeight() - activity.getmStatusBarHeight());
        assertEquals((int) (fieldHeight * 0.75f), field().getTextSize(), 0f);

        assertTrue(field().requestFocus());
        // Done on the keyboard moves focus to the draw view and ends editing.
        field().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(drawView.hasFocus());
        assertFalse(activity.textFieldIsEditing());
    }
}
