/*
 * Exercises the Happy_Vis sketch the way a user would: it sets the mouse coordinates, calls the
 * sketch's handlers directly and steps draw() one frame per call, then reads back country
 * positions, radii, alphas and the slider year. start() runs before each test, so every test works
 * on a new sketch that begins at year index 0. The press, legend and draw helpers feed input to
 * the sketch. country(), assert_at_year() and assert_alphas() check the result against each
 * country's own data for a year index.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import processing.core.PGraphicsJava2D;

// Drives the sketch as a user does: mouse position, the sketch's own handlers, one draw() a frame.
// A PApplet needs a display, so these run under Xvfb.
public class Happy_VisTest {

    Happy_Vis sketch;

    @Before
    public void start() {
        sketch = new Happy_Vis();
        // The renderer that PApplet.init() would make; setup() then sizes it.
        PGraphicsJava2D renderer = new PGraphicsJava2D();
        // The renderer is given its parent and marked primary before it is sized, and it is
        // assigned to sketch.g before setup(), because setup() sizes the sketch's graphics.
        renderer.setParent(sketch);
        renderer.setPrimary(true);
        renderer.setSize(Happy_Vis.CONSTANT.WINDOW_WIDTH, Happy_Vis.CONSTANT.WINDOW_HEIGHT);
        sketch.g = renderer;
        sketch.setup();
        // Opens a frame on the renderer after setup(), so later direct draw() calls have a drawing
        // context without PApplet's own loop.
        renderer.beginDraw();
    }

    /**
     * Coordinates are truncated to int because mouseX and mouseY are ints, and they are set before
     * mousePressed() because the handler reads them.
     */
    void press(float x, float y) {
        sketch.mouseX = (int) x;
        sketch.mouseY = (int) y;
        sketch.mousePressed();
    }

    void press_play() {
        press(Happy_Vis.CONSTANT.CONTROLS_X_POS + 2, Happy_Vis.CONSTANT.CONTROLS_Y_POS + 702);
    }

    void press_legend(int entry) {
        Happy_Vis.Legend_Entry e = sketch.legend.Entries[entry];
        // Country and legend y positions are stored shifted by WINDOW_HEIGHT relative to the
        // mouse. A country at y_pos -480 is therefore under mouseY -480 + WINDOW_HEIGHT.
        press(e.x_pos, e.y_pos + Happy_Vis.CONSTANT.WINDOW_HEIGHT);
    }

    void draw(int frames) {
        for (int i = 0; i < frames; i++) {
            sketch.draw();
        }
    }

    /**
     * Searches by exact name and throws AssertionError with that name, so a misspelt country fails
     * the test at this point instead of returning null.
     */
    Happy_Vis.Country country(String name) {
        for (Happy_Vis.Country c : sketch.countries) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        throw new AssertionError(name);
    }

    // Asserts that every country stands at its data for years[index]
    void assert_at_year(int index) {
        for (Happy_Vis.Country c : sketch.countries) {
            Happy_Vis.Position p = sketch.new Position(c.get_life_expectancy(index), c.get_happy_factor(index));
            assertEquals(c.name, p.x, c.x_pos, 0.01f);
            assertEquals(c.name, p.y, c.y_pos, 0.01f);
            // Radius is compared with get_gdp(index) as it is returned, so get_gdp must already
            // give the value the sketch draws as the radius.
            assertEquals(c.name, c.get_gdp(index), c.radius, 0.01f);
        }
    }

    /**
     * Matches the selected entry by name rather than by index, so the check still holds after play
     * has reordered countries. Only the first ten entries and the first ten countries are checked.
     */
    void assert_alphas(String selected, int others) {
        for (int i = 0; i < 10; i++) {
            for (Happy_Vis.Circle c : new Happy_Vis.Circle[]{sketch.legend.Entries[i], sketch.countries[i]}) {
                assertEquals(c.name, c.name.equals(selected) ? 225 : others, c.get_alpha());
            }
        }
    }

    @Test
    public void start_shows_ten_countries_at_1980_and_legend_in_name_order() {
        assertEquals(10, sketch.countries.length);
        assert_at_year(0);
        // United States in 1980: life expectancy 73.6, happiness 3.30, GDP per capita 12575
        Happy_Vis.Country usa = country("United States");
        // (73.6 - 50) * 22 + 80 = 599.2; y is -(0.8) * 500 - 80 = -480; radius is 12575 * 0.0008 =
        // 10.06.
        assertEquals((73.6f - 50) * 22 + 80, usa.x_pos, 0.01f);
        assertEquals(-(3.30f - 2.5f) * 500 - 80, usa.y_pos, 0.01f);
        assertEquals(12575 * 0.0008f, usa.radius, 0.01f);
        assertEquals(225, usa.get_alpha());
        String[] names = new String[10];
        for (int i = 0; i < 10; i++) {
            names[i] = sketch.legend.Entries[i].name;
        }
        String[] sorted = names.clone();
        Arrays.sort(sorted);
        // The legend must equal a sorted copy of itself, which means ascending String.compareTo
        // order.
        assertArrayEquals(sorted, names);
        assertEquals(1980, sketch.dateSlider.get_currentValue());
    }

    @Test
    public void play_runs_to_2000_and_a_second_press_pauses() {
        press_play();
        draw(20);
        press_play();
        assertFalse(sketch.PLAY);
        float x = sketch.countries[0].x_pos, y = sketch.countries[0].y_pos;
        draw(20);
        // Tolerance 0: once paused, even a fractional step would fail.
        assertEquals(x, sketch.countries[0].x_pos, 0);
        assertEquals(y, sketch.countries[0].y_pos, 0);

        press_play();
        // The count starts at 20 for the frames already played, and the 400 cap makes a stuck
        // animation fail at assertTrue instead of looping forever.
        int frames = 20;
        while (!sketch.GOAL_POS && frames < 400) {
            draw(1);
            frames++;
        }
        assertTrue(sketch.GOAL_POS);
        assert_at_year(3);
        assertEquals(2000, sketch.dateSlider.get_currentValue());
    }

    @Test
    public void play_goes_past_a_year_that_every_country_reaches_on_the_same_frame() {
        // Same data for all, so every leg ends for all countries in one pass
        Happy_Vis.Country first = sketch.countries[0];
        // Every country gets the first country's four data points, and set_year(0) puts each one
        // back at index 0 before play starts.
        for (Happy_Vis.Country c : sketch.countries) {
            for (int j = 0; j < 4; j++) {
                c.add_data(sketch.years[j], sketch.new Attributes(first.get_happy_factor(j), first.get_life_expectancy(j), first.get_gdp(j)));
            }
            c.set_year(0);
        }
        press_play();
        draw(400);
        assert_at_year(3);
    }

    @Test
    public void reset_brings_countries_and_slider_back_to_1980() {
        press_play();
        draw(100);
        // The reset control sits 46 px right of the controls origin, in the same row as play.
        press(Happy_Vis.CONSTANT.CONTROLS_X_POS + 46, Happy_Vis.CONSTANT.CONTROLS_Y_POS + 702);
        assert_at_year(0);
        assertEquals(1980, sketch.dateSlider.get_currentValue());
    }

    @Test
    public void legend_click_highlights_its_country_and_a_second_click_restores_all() {
        String name = sketch.legend.Entries[3].name;
        press_legend(3);
        // Alpha falls 20 per update, so 225 reaches 25 after ten updates; twelve frames leave a
        // margin.
        draw(12);
        assert_alphas(name, 25);
        press_legend(3);
        draw(12);
        assert_alphas(name, 225);
    }

    @Test
    public void legend_click_finds_its_country_after_play_reorders_countries() {
        press_play();
        // A single frame of play is enough to re-sort the countries.
        draw(1);
        press_play();
        // Play sorts countries by size, so countries[i] no longer belongs to Entries[i]
        assertNotEquals(sketch.legend.Entries[0].name, sketch.countries[0].name);
        String name = sketch.legend.Entries[0].name;
        press_legend(0);
        draw(12);
        assert_alphas(name, 25);
    }

    @Test
    public void hover_labels_the_country_under_the_mouse() {
        Happy_Vis.Country sweden = country("Sweden");
        sketch.mouseX = (int) sweden.x_pos;
        sketch.mouseY = (int) (sweden.y_pos + Happy_Vis.CONSTANT.WINDOW_HEIGHT);
        draw(1);
        assertTrue(sketch.HOVER);
        // (5, 5) lies away from every country, so hover must clear.
        sketch.mouseX = 5;
        sketch.mouseY = 5;
        draw(1);
        assertFalse(sketch.HOVER);
    }

    @Test
    public void dragging_the_slider_knob_moves_countries_to_that_year() {
        // At 1980 the knob sits at the bar start, so a press 20 px to its right misses the knob
        // and starts no drag.
        press(Happy_Vis.CONSTANT.CONTROLS_SLIDER_X + 20, Happy_Vis.CONSTANT.CONTROLS_SLIDER_Y + 700);
        assertFalse(sketch.MOUSE_DRAGGING_SLIDER);

        // Play is started first so the test can check that grabbing the knob pauses it.
        press_play();
        press(Happy_Vis.CONSTANT.CONTROLS_SLIDER_X, Happy_Vis.CONSTANT.CONTROLS_SLIDER_Y + 700);
        assertTrue(sketch.MOUSE_DRAGGING_SLIDER);
        assertFalse(sketch.PLAY);
        // 172 px maps to 1990. In the slider test 343 px gives 1999 rather than 2000, which fits a
        // year that is rounded down.
        sketch.mouseX = (int) Happy_Vis.CONSTANT.CONTROLS_SLIDER_X + 172;
        sketch.mouseDragged();
        assertEquals(1990, sketch.dateSlider.get_currentValue());
        assert_at_year(1);
        sketch.mouseReleased();
        assertTrue(sketch.PLAY);
        assertFalse(sketch.MOUSE_DRAGGING_SLIDER);

        // Let go at 1993: the knob goes back to 1990 with the countries, so both reach 2000 together
        press(sketch.dateSlider.xSldr, Happy_Vis.CONSTANT.CONTROLS_SLIDER_Y + 700);
        sketch.mouseX = (int) Happy_Vis.CONSTANT.CONTROLS_SLIDER_X + 224;
        sketch.mouseDragged();
        sketch.mouseReleased();
        assertEquals(1990, sketch.dateSlider.get_currentValue());
        // This lets play finish the remaining legs from 1990.
        draw(400);
        assert_at_year(3);
        assertEquals(2000, sketch.dateSlider.get_currentValue());

        // Dragged to the end, play has no next year to move toward and stays at 2000
        press(sketch.dateSlider.xSldr, Happy_Vis.CONSTANT.CONTROLS_SLIDER_Y + 700);
        // 1000 lies past the bar end, and drag_update clamps it to 2000.
        sketch.mouseX = 1000;
        sketch.mouseDragged();
        sketch.mouseReleased();
        draw(3);
        assert_at_year(3);
        assertEquals(2000, sketch.dateSlider.get_currentValue());
    }

    @Test
    public void alpha_fades_in_steps_and_stays_inside_its_clamp() {
        Happy_Vis.Circle circle = sketch.countries[0];
        circle.set_alpha(25);
        for (int i = 0; i < 10; i++) {
            assertFalse(circle.at_goal_alpha());
            // After ten updates alpha reads 25, yet at_goal_alpha only turns true on the eleventh
            // call.
            circle.update_alpha();
        }
        assertEquals(25, circle.get_alpha());
        circle.update_alpha();
        assertTrue(circle.at_goal_alpha());

        // Out of 0..255 keeps the previous goal; inside it, the fade stops at the clamp
        circle.set_alpha(300);
        assertTrue(circle.at_goal_alpha());
        // The goal is 0, but the fade stops at 25, so the goal is never reported as reached.
        circle.set_alpha(0);
        for (int i = 0; i < 5; i++) {
            circle.update_alpha();
        }
        assertEquals(25, circle.get_alpha());
        assertFalse(circle.at_goal_alpha());
        circle.set_alpha(255);
        // From 25 in steps of 20, alpha reaches 225 after ten updates and stays there for the
        // remaining five.
        for (int i = 0; i < 15; i++) {
            circle.update_alpha();
        }
        assertEquals(225, circle.get_alpha());
    }

    @Test
    public void move_to_goal_steps_then_snaps_to_the_goal() {
        Happy_Vis.Country c = country("Japan");
        // 1980 to 1990 is ten years apart: 150 steps of 1/150 of the gap
        c.x_pos = 100;
        c.y_pos = -300;
        assertFalse(c.move_to_goal(100, -300, 10, 250, -450, 25));
        assertEquals(101, c.x_pos, 0.01f);
        assertEquals(-301, c.y_pos, 0.01f);
        // Half a pixel from the goal counts as arrival: x, y and radius snap to the goal and the
        // call returns true.
        c.y_pos = -449.5f;
        assertTrue(c.move_to_goal(100, -300, 10, 250, -450, 25));
        assertEquals(250, c.x_pos, 0);
        assertEquals(-450, c.y_pos, 0);
        assertEquals(25, c.radius, 0);
        // Same happiness in both years: the leg ends in one step
        assertTrue(c.move_to_goal(250, -450, 25, 300, -450, 30));
        assertEquals(300, c.x_pos, 0);
    }

    @Test
    public void set_year_refuses_an_index_outside_the_years() {
        Happy_Vis.Country c = country("India");
        // Index -1 and index 4 are both rejected and leave the index at 0, so the valid indices
        // are 0 to 3.
        assertFalse(c.set_year(-1));
        assertFalse(c.set_year(4));
        assertEquals(0, c.get_curr_year_index());
        assert_at_year(0);
        assertTrue(c.set_year(3));
        assertEquals(3, c.get_curr_year_index());
    }

    @Test
    public void slider_year_follows_the_knob_offset() {
        Happy_Vis.Slider slider = sketch.dateSlider;
        slider.xSldr = slider.xBar + 172;
        assertEquals(1990, slider.get_currentValue());
        slider.xSldr = slider.xBar + 343;
        assertEquals(1999, slider.get_currentValue());
        // drag_update reads mouseX and returns the clamped year: 2000 past the bar end, 1980
        // before its start.
        sketch.mouseX = 2000;
        assertEquals(2000, slider.drag_update());
        sketch.mouseX = 0;
        assertEquals(1980, slider.drag_update());
    }
}
