/*
 * Exercises focus, scrolling and removal in SliderGroup and ComponentGroup, using Theme-painted
 * widgets and null Graphics. group builds a view 100 high at y 100 holding three sliders 60 high
 * at y 100, 160 and 220. The middle slider is built with its third flag false, which the tests
 * treat as static, and the first slider starts focused.
 */
package sk.minotra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import sk.minotra.ui.style.Theme;

/**
 * Slider's keys move the focus in its SliderGroup and scroll it into view;
 * a drag scrolls the group; a removed child loses the focus.
 */
public class SliderGroupTest {

  static SliderGroup group(boolean numberKeys, Slider[] sliders) {
    SliderGroup group = new SliderGroup(new Theme(), null, numberKeys);
    group.setBounds(new Bounds(0, 100, 100, 100));
    for (int i = 0; i < sliders.length; i++) {
      sliders[i] = new Slider(new Theme(), null, i != 1, true);
      sliders[i].setBounds(new Bounds(0, 100 + i * 60, 100, 60));
      group.addChild(sliders[i]);
    }
    group.focus(sliders[0]);
    return group;
  }

  @Test
  public void downSkipsTheStaticSliderAndScrollsTheFocusedIntoView() {
    Slider[] sliders = new Slider[3];
    SliderGroup group = group(false, sliders);
    // DOWN skips slider 1 and focuses slider 2. Its bottom at 280 lies 80 below the view's bottom
    // at 200, so every child scrolls up by 80, moving slider 0 from 100 to 20.
    assertTrue(group.handleKey((short) 0, 0, Canvas.DOWN));
    assertEquals(sliders[2], group.getFocused());
    assertEquals(200, sliders[2].getBounds().getBottom());
    assertEquals(20, sliders[0].getBounds().y);

    // Action 1 is not handled. UP with action 0 returns to slider 0 and scrolls it back to the
    // view's top at 100.
    assertFalse(group.handleKey((short) 1, 0, Canvas.UP));
    assertTrue(group.handleKey((short) 0, 0, Canvas.UP));
    assertEquals(sliders[0], group.getFocused());
    assertEquals(100, sliders[0].getBounds().y);
  }

  @Test
  public void numberKeysMoveTheFocusOnlyWhenEnabled() {
    Slider[] sliders = new Slider[3];
    // KEY_NUM8 is ignored unless number keys are enabled. When they are, 8 and 2 move the focus
    // like DOWN and UP.
    assertFalse(group(false, sliders).handleKey((short) 0, Canvas.KEY_NUM8, 0));
    SliderGroup group = group(true, sliders);
    assertTrue(group.handleKey((short) 0, Canvas.KEY_NUM8, 0));
    assertEquals(sliders[2], group.getFocused());
    assertTrue(group.handleKey((short) 0, Canvas.KEY_NUM2, 0));
    assertEquals(sliders[0], group.getFocused());
  }

  @Test
  public void dragUpScrollsTheGroupWhileItsTopIsAboveTheView() {
    Slider[] sliders = new Slider[3];
    SliderGroup group = group(false, sliders);
    // The upward drag of 20 moves slider 0 from 100 to 80. The later downward drag of 30 leaves it
    // at 80.
    group.onDragStart(50, 250);
    group.onDragEnd(50, 230);
    assertEquals(80, sliders[0].getBounds().y);
    group.onDragStart(50, 100);
    group.onDragEnd(50, 130);
    assertEquals(80, sliders[0].getBounds().y);
  }

  @Test
  public void removedFocusedChildGetsNoMoreKeys() {
    int[] clicks = new int[1];
    ComponentGroup group = new ComponentGroup(new Theme(), null);
    Button button = new Button(new Theme(), true);
    button.setClickListener(e -> clicks[0]++);
    group.addChild(button);
    group.focus(button);
    // After the focused button is removed, FIRE reaches no widget: the key goes unhandled and the
    // click listener never runs.
    group.remove(button);
    assertFalse(group.handleKey((short) 0, 0, Canvas.FIRE));
    assertEquals(0, clicks[0]);
  }
}
