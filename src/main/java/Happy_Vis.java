/*
 * Animates a bubble chart in a Processing window. Each country is a circle placed by life
 * expectancy (x) and happiness (y), with a radius scaled from GDP, and play moves every circle
 * step by step from one data year toward the next. setup builds the controls and runs
 * DataManagement.initialize, which fills the shared countries, years and legend fields that every
 * later frame reads, so it must finish before draw. draw repaints only while one of the boolean
 * state flags says something changed, then steps the color fades and the position animation. The
 * mouse handlers never draw; they set year indices, alpha goals and flags, and the next draw turns
 * those into pixels.
 */
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class Happy_Vis extends PApplet {

    /**
     * Filled by DataManagement.initialize and re-sorted by radius on each play step, so an index
     * here does not name a fixed country and need not line up with the legend entry at the same
     * index.
     */
    Country[] countries;
    ScatterPlot plot;
    Legend legend;
    DataManagement data;
    Button playButton;
    Button resetButton;
    Button citationButton;

    /**
     * Year labels from the CSV header row in column order; used as keys into each country's
     * attribute map and parsed as integers for movement spacing and slider lookup.
     */
    String[] years;
    /**
     * The knob position encodes the displayed year over a fixed range of 1980 to 2000, set
     * independently of years.
     */
    Slider dateSlider;


    //State Variables
    boolean HIGHLIGHT_COUNTRY_MODE_ACTIVE = false;
    /**
     * Set by the reset button and cleared by draw after one redraw and one movement step.
     */
    boolean RESET_BUTTON_CLICKED = false;
    /**
     * Set by the play button so the next frame repaints the toggled icon, then cleared by draw.
     */
    boolean PLAY_BUTTON_CLICKED = false;
    /**
     * Starts true so the first frame paints; mouse handlers set it to request one repaint, and
     * draw clears it at the end of the frame.
     */
    boolean COUNTRY_STATE_CHANGE = true;
    /**
     * True once the animation has nothing left to step; while PLAY is on and this is false, draw
     * advances the slider and every country on each frame.
     */
    boolean GOAL_POS = false;
    /**
     * True once every country and legend entry reports its fade finished; while false, draw
     * repaints and keeps stepping alpha values.
     */
    boolean GOAL_ALPHA = false;
    boolean PLAY = false;

    /**
     * Set by display_country_hover_text when a label was drawn, which forces the next frame to
     * repaint; that repaint also wipes the label once the mouse has left.
     */
    boolean HOVER = false;
    /**
     * Set when a press lands on the slider knob; mouseDragged acts only while it is true, and
     * mouseReleased clears it.
     */
    boolean MOUSE_DRAGGING_SLIDER = false;
    /**
     * Remembers that play was on when the knob was grabbed, so that release can turn play back on.
     */
    boolean PLAY_AFTER_DRAG = false;


    // Colors and Fonts
    PFont titleFont;
    PFont plotFont;
    PFont hoverFont;
    PFont legendFont;
    int backgroundColor;
    int textColor;

    /**
     * Loads fonts and images from the sketch's data files and builds the controls; data.initialize
     * also creates the legend that draw_all needs.
     */
    public void setup() {
        size(CONSTANT.WINDOW_WIDTH, CONSTANT.WINDOW_HEIGHT);
        colorMode(RGB);
        noStroke();

        backgroundColor = color(0xFF1C1C1C);
        textColor = color(255);
        titleFont = loadFont("Optima-Regular-40.vlw");
        plotFont = loadFont("LucidaGrande-16.vlw");
        hoverFont = loadFont("LucidaGrande-10.vlw");
        legendFont = loadFont("LucidaGrande-12.vlw");

        playButton = new Button(CONSTANT.CONTROLS_X_POS, CONSTANT.CONTROLS_Y_POS, true);
        // Reset sits 44 pixels to the right of play on the same row; control y values count from
        // the window bottom, because every draw translates to (0, height).
        resetButton = new Button(CONSTANT.CONTROLS_X_POS + 44, CONSTANT.CONTROLS_Y_POS, false);
        citationButton = new Button(CONSTANT.CITATION_X_POS, CONSTANT.CITATION_Y_POS, false);
        dateSlider = new Slider(1980, 2000, 1980, CONSTANT.CONTROLS_SLIDER_X, CONSTANT.CONTROLS_SLIDER_Y);
        plot = new ScatterPlot();
        data = new DataManagement();
        data.initialize();
    }

    /**
     * Paints first and advances state afterward, so each frame shows the state the previous frame
     * produced; when no flag is set, the old frame stays on screen.
     */
    public void draw() {
        if(!GOAL_ALPHA || PLAY_BUTTON_CLICKED ||
                RESET_BUTTON_CLICKED || COUNTRY_STATE_CHANGE || HOVER || (!GOAL_POS && PLAY)) {
           draw_all();
        }

        // Alpha stepping continues until update_country_colors finds every fade done; a legend
        // click clears GOAL_ALPHA to start it again.
        if(!GOAL_ALPHA) {
            update_country_colors();
        }

        if (PLAY_BUTTON_CLICKED) {
            PLAY_BUTTON_CLICKED = false;
        }

        // Pressing the button already moved the countries back to year 0 and the slider knob back
        // to the start. This runs one movement step from there. PLAY is left unchanged.
        if(RESET_BUTTON_CLICKED) {
            update_country_positions();
            RESET_BUTTON_CLICKED = false;
        }

        // One play step: move the knob a fixed distance, move each country one increment, then
        // re-sort so larger circles are drawn first.
        if(!GOAL_POS && PLAY) {
            dateSlider.increment_forward();
            update_country_positions();
            Arrays.sort(countries);
            COUNTRY_STATE_CHANGE = true;
        }

        // The flag ends up false after every frame, including right after the play step sets it,
        // so only changes the mouse handlers make between frames reach the next frame's redraw
        // check.
        if(COUNTRY_STATE_CHANGE || HOVER) {
            COUNTRY_STATE_CHANGE = false;
        }

        // Runs on every frame, repainted or not, so a label can appear without a full redraw.
        display_country_hover_text();
    }

    /**
     * Repaints the whole frame from scratch: background, title lines, buttons, legend, the plot
     * with its circles, and the slider last.
     */
    public void draw_all() {
        // Draw Background
        background(backgroundColor);

        // Draw title
        textFont(titleFont);
        fill(textColor);
        textAlign(CENTER);
        text("World Happiness", 454, 77.77778f);
        textFont(hoverFont);
        text("Adopted from World Database of Happiness", 454, 100.77778f);
        text("http://worlddatabaseofhappiness.eur.nl/", 454, 112.77778f);

        text("*Area of circle depits the nation's GDP per capita for the corresponding year", 454, 692);

        // Draw everything
        textFont(plotFont);
        playButton.draw_buttonBorder();
        playButton.draw_playButton();
        resetButton.draw_buttonBorder();
        resetButton.draw_resetButton();
        legend.draw_legend();
        draw_countries();
        dateSlider.draw_slider();
    }

    /**
     * Draws the axes and grid first, then circles in array order; after Arrays.sort that order
     * runs from largest radius down, so small circles stay visible on top.
     */
    public void draw_countries() {
        plot.draw_plot();
        for(int i = 0; i < CONSTANT.NUM_COUNTRIES; i++) {
            countries[i].draw_point();
        }
    }

    public void update_country_positions() {
        boolean allAtGoal = true;
        for(int i = 0; i < CONSTANT.NUM_COUNTRIES; i++) {
            countries[i].update_point();
            // years.length - 2 is the last index that still has a next year; a country at that
            // index and at its goal sits on the final year's position. With four years, this means
            // index 2 with at_goal true.
            allAtGoal = allAtGoal && countries[i].at_goal_state() && countries[i].get_curr_year_index() >= years.length - 2;
        }
        // True only when every country has reached the last data year. draw() then stops
        // stepping the animation.
        GOAL_POS = allAtGoal;
    }

    /**
     * Steps the fade of every legend entry and every country by one increment; each item fades on
     * its own, so pairing the two arrays by index does not matter here.
     */
    public void update_country_colors() {
        boolean allAtGoal = true;
        for(int i = 0; i < CONSTANT.NUM_COUNTRIES; i++) {
            legend.Entries[i].update_alpha();
            countries[i].update_alpha();
            // An item reports done only on the call after its alpha has matched its goal, so
            // GOAL_ALPHA turns true one frame after the last fade step.
            allAtGoal = allAtGoal && countries[i].at_goal_alpha() && legend.Entries[i].at_goal_alpha();
        }
        GOAL_ALPHA = allAtGoal;
    }

    // Displays the label of the country under the mouse
    public void display_country_hover_text() {
        // Reset first so that HOVER reflects only this frame's mouse position.
        HOVER = false;
        for (int i = 0; i < CONSTANT.NUM_COUNTRIES; i++) {
            Country country = countries[i];
            // Circle positions are relative to the bottom edge, so adding WINDOW_HEIGHT turns them
            // into screen coordinates; a y_pos of -330 is screen y 370.
            if (country.isOver(country.x_pos - mouseX, country.y_pos + CONSTANT.WINDOW_HEIGHT - mouseY)) {
                textFont(hoverFont);
                fill(textColor);
                // The label is lifted 1.5 radii above the cursor so it clears the circle; every
                // circle under the mouse gets its own label.
                text(country.name, mouseX - country.radius, mouseY - CONSTANT.HOVER_LABEL_HEIGHT * country.radius);
                HOVER = true;
            }
        }
    }

    // Check if Buttons, legend entries or the slider knob have been clicked
    public void mousePressed() {
        // Each control runs its own hit test on mouseX and mouseY, so a single press can reach
        // more than one control.
        playButton.mouse_pressed();
        resetButton.mouse_pressed();
        legend.mouse_pressed();
        dateSlider.mouse_pressed();
    }

    // While the knob is held, every country jumps to the last data year the slider has reached
    public void mouseDragged() {
        if(MOUSE_DRAGGING_SLIDER) {
            int year = dateSlider.drag_update();
            int index = 0;
            // Takes the last header year not after the slider year, which relies on the years
            // being in rising order; a slider year below all of them leaves index 0. For years
            // 1980, 1985, 1990, 1995, a knob at 1988 gives index 1.
            for(int j = 0; j < years.length; j++) {
                if(year >= PApplet.parseInt(years[j])) {
                    index = j;
                }
            }
            for(int i = 0; i < CONSTANT.NUM_COUNTRIES; i++) {
                // set_year jumps each circle straight to that year's data and clears at_goal, so
                // resumed play moves toward the following year.
                countries[i].set_year(index);
            }
            // Play goes on from there, except at the last data year: with no next year to move
            // toward, the animation counts as finished.
            GOAL_POS = (index == years.length - 1);
            COUNTRY_STATE_CHANGE = true;
        }
    }

    // Ends a drag, and resumes play if the knob was grabbed while playing
    public void mouseReleased() {
        if(MOUSE_DRAGGING_SLIDER) {
            // The knob goes back to the data year the countries jumped to, so play moves both
            // together and the knob stops at the bar's end.
            dateSlider.set_currentValue(PApplet.parseInt(years[countries[0].get_curr_year_index()]));
            COUNTRY_STATE_CHANGE = true;
        }
        // Cleared on every release, including releases of presses that never grabbed the knob.
        MOUSE_DRAGGING_SLIDER = false;
        if(PLAY_AFTER_DRAG) {
            PLAY = true;
            PLAY_AFTER_DRAG = false;
        }
    }

    public static void main(String[] args) {
        // Starts the sketch by class name, which must match this class.
        PApplet.main(new String[]{"Happy_Vis"});
    }

    // Central data-structure for holding circle info (stores x,y,radius,etc. )
    public class Circle implements Comparable<Object> {
        /**
         * Legend compares names by reference, so a country and its legend entry must hold the same
         * String object.
         */
        protected String name;
        /**
         * Packed ARGB; the top byte is the current alpha, which update_alpha steps toward
         * goal_alpha.
         */
        protected int fill_color;
        protected int line_color;
        /**
         * Target opacity from 0 to 255; it starts at the alpha already in fill_color, so a new
         * circle has no fade pending.
         */
        protected int goal_alpha;
        protected float x_pos;
        protected float y_pos;
        protected float radius;
        /**
         * Starts false, so update_alpha must be called once before at_goal_alpha can report a
         * finished fade.
         */
        protected boolean at_goal_a;

        public Circle(String name, Position pos, float radius, int fill_color, int line_color) {
            this.name = name;
            this.line_color = line_color;
            this.fill_color = fill_color;
            this.goal_alpha = (fill_color >> 24) & 0xff;
            this.x_pos = pos.x;
            this.y_pos = pos.y;
            this.radius = radius;
            at_goal_a = false;
        }

        /**
         * Stored y values are relative to the window bottom, so translating to (0, height) places
         * negative y_pos above the bottom edge; push and pop keep that shift out of later drawing.
         */
        public void draw_point() {
            pushMatrix();
            stroke(this.line_color);
            translate(0, height);
            fill(this.fill_color);
            ellipse(x_pos, y_pos, this.radius * 2, this.radius * 2);
            popMatrix();
        }

        /**
         * A value outside 0 to 255 leaves the goal unchanged; a goal that differs from the current
         * alpha marks the fade unfinished, so draw resumes stepping.
         */
        public void set_alpha(int alpha) {
            if(alpha >= 0 && alpha <= 255) {
                this.goal_alpha = alpha;
            }
            if(this.goal_alpha != ((this.fill_color >> 24) & 0xff)) {
                at_goal_a = false;
            }
        }

        public int get_alpha() {
            return((this.fill_color >> 24) & 0xff);
        }

        /**
         * Moves alpha one COLOR_INCREMENT per call toward goal_alpha, clamped between
         * UNSELECTED_ALPHA and SELECTED_ALPHA. Going from 225 toward 25, it passes 205, 185 and so
         * on and reaches 25 after ten calls; the eleventh call finds no difference and sets
         * at_goal_a.
         */
        public void update_alpha() {
            int curr_alpha = ((this.fill_color >> 24) & 0xff);
            int ALPHA_INC = 0;
            if (this.goal_alpha != curr_alpha) {
                if (this.goal_alpha > curr_alpha) {
                    ALPHA_INC = CONSTANT.COLOR_INCREMENT;
                }
                if (this.goal_alpha < curr_alpha) {
                    ALPHA_INC = -1 * CONSTANT.COLOR_INCREMENT;
                }
                int red = ((this.fill_color >> 16) & 0xff), green = ((this.fill_color >> 8) & 0xff),
                        blue = (this.fill_color & 0xff), alpha = (curr_alpha + ALPHA_INC);
                if(alpha > CONSTANT.SELECTED_ALPHA) {
                    alpha = CONSTANT.SELECTED_ALPHA;
                }
                else if(alpha < CONSTANT.UNSELECTED_ALPHA) {
                    alpha = CONSTANT.UNSELECTED_ALPHA;
                }
                this.fill_color = color(red, green, blue, alpha);
            }
            else {
                this.at_goal_a = true;
            }
        }

        /**
         * The arguments are the x and y offsets between the circle center and the point; the point
         * counts as over when its distance is at most the radius.
         */
        public boolean isOver(float xDist, float yDist) {
            boolean over = false;
            if(sqrt(sq(xDist) + sq(yDist)) <= this.radius) {
                over = true;
            }
            return over;
        }

        public boolean at_goal_alpha() {
            return this.at_goal_a;
        }

        /**
         * Orders circles by name using String.compareTo; Arrays.sort uses this for legend entries,
         * which are therefore listed alphabetically.
         */
        @Override
        public int compareTo(Object obj) {
            // Check if object is circle, otherwise throw exception
            if (obj != null && obj instanceof Circle) {
                Circle object = (Circle) obj;

                String name1 = new String(this.name);
                String name2 = new String(object.name);

                if (name1 == null && name2 == null) {
                    return 0;
                } else if (name1 != null && name2 == null) {
                    return -1;  // Non-null before null
                } else if (name1 == null && name2 != null) {
                    return 1;
                } else {                                              // neither is null
                    return name1.compareTo(name2);
                }
            } else {
                print(obj);
                throw new IllegalArgumentException("...");
            }
        }
    }

    // Legend Consists of multiple legend entries (country name + circle of fill color)
    public class Legend_Entry extends Circle {

        public Legend_Entry(String name, Position pos, float radius, int fill_color, int line_color) {
            super(name, pos, radius, fill_color, line_color);
        }

        /**
         * Draws the circle, then the name LEG_TXT_SPACE pixels to its right, centered vertically
         * on the circle.
         */
        public void draw_entry() {
            super.draw_point();
            pushMatrix();
            translate(0, height);
            fill(textColor);
            textAlign(LEFT, CENTER);
            textFont(legendFont);
            text("  " + this.name , x_pos + CONSTANT.LEG_TXT_SPACE, y_pos);
            popMatrix();
        }

        /**
         * Positive offsets move the entry down the screen, because these bottom-based y values
         * grow toward the bottom edge.
         */
        public void set_y_offset(int offset) {
            this.y_pos += offset;
        }
    }

    public class Legend {
        /**
         * Sorted by name before construction, so Entries[i] and countries[i] need not be the same
         * country.
         */
        Legend_Entry[] Entries;
        public Legend(Legend_Entry[] Entries) {
            this.Entries = Entries;
            // Every entry starts at the same point, and entry i is shifted by i times 21 pixels;
            // the fourth entry sits 63 pixels below the first.
            for(int i = 0; i < Entries.length; i++) {
                Entries[i].set_y_offset(i*(CONSTANT.LEGEND_ENTRY_OFFSET));
            }
        }

        public void draw_legend() {
            for(int i = 0; i < Entries.length; i++) {
                Entries[i].draw_entry();
            }
        }

        /**
         * A click on an entry's circle or on its country's circle toggles that country; every
         * entry is tested, so overlapping targets can toggle several at once.
         */
        public void mouse_pressed() {
            for(int i = 0; i < Entries.length; i++) {
                float legDx = Entries[i].x_pos - mouseX;
                float legDy = Entries[i].y_pos + CONSTANT.WINDOW_HEIGHT - mouseY;
                // Matching by name is needed because the countries array is re-sorted by radius;
                // the reference comparison matches because both objects received the same String
                // from one CSV row.
                int country_index = 0;
                for(int j = 0; j < Entries.length; j++) {
                    if(countries[j].name == Entries[i].name) {
                        country_index = j;
                    }
                }
                float countryDx = countries[country_index].x_pos - mouseX;
                float countryDy = countries[country_index].y_pos + CONSTANT.WINDOW_HEIGHT - mouseY;
                if(Entries[i].isOver(legDx, legDy) || countries[country_index].isOver(countryDx, countryDy)) {
                    // Compares the current alpha, so an entry that is still fading in counts as
                    // not selected and gets selected again rather than dimmed.
                    if(Entries[i].get_alpha() != CONSTANT.SELECTED_ALPHA) {
                        Entries[i].set_alpha(CONSTANT.SELECTED_ALPHA);
                        // The loop includes the clicked entry, whose goal was just raised; if
                        // every goal is now the selected alpha, highlight mode ends.
                        boolean allOthersSelected = true;
                        for(int k = 0; k < Entries.length; k++) {
                            if(countries[k].name == Entries[i].name) {
                                countries[k].set_alpha(CONSTANT.SELECTED_ALPHA);
                            }
                            allOthersSelected = allOthersSelected & (Entries[k].goal_alpha == CONSTANT.SELECTED_ALPHA);
                        }
                        if(allOthersSelected) {
                            HIGHLIGHT_COUNTRY_MODE_ACTIVE = false;
                        }
                        // Restarts fade stepping and repainting in draw.
                        GOAL_ALPHA = false;
                    }
                    else {
                        // A fully opaque entry goes through change_alpha_values, which either
                        // starts highlight mode, dims only this entry, or leaves the mode.
                        change_alpha_values(CONSTANT.UNSELECTED_ALPHA, Entries[i]);
                        GOAL_ALPHA = false;
                    }
                }
            }
        }

        /**
         * With no highlight active, every other entry and country fades out so that only the
         * clicked one stands out. With highlight active and this entry the only one still
         * selected, the mode ends and all items fade back in. Otherwise, only this entry and its
         * country fade out.
         */
        protected void change_alpha_values(int alpha, Legend_Entry Entry) {
            if(HIGHLIGHT_COUNTRY_MODE_ACTIVE) {
                boolean allOthersUnselected = true;
                for(int i = 0; i < Entries.length; i++) {
                    // Checks the other entries' goals rather than their current alpha, so entries
                    // still fading out already count as unselected.
                    if(Entries[i].name != Entry.name) {
                        allOthersUnselected = allOthersUnselected & (Entries[i].goal_alpha == CONSTANT.UNSELECTED_ALPHA);
                    }
                }
                if(allOthersUnselected) {
                    HIGHLIGHT_COUNTRY_MODE_ACTIVE = false;
                    for(int i = 0; i < Entries.length; i++) {
                        Entries[i].set_alpha(CONSTANT.SELECTED_ALPHA);
                        countries[i].set_alpha(CONSTANT.SELECTED_ALPHA);
                    }
                }
                else {
                    Entry.set_alpha(CONSTANT.UNSELECTED_ALPHA);
                    for (int i = 0; i < Entries.length; i++) {
                        if (countries[i].name == Entry.name) {
                            countries[i].set_alpha(CONSTANT.UNSELECTED_ALPHA);
                            // Stops at the first country holding the same name object.
                            break;
                        }
                    }
                }
            }
            else {
                HIGHLIGHT_COUNTRY_MODE_ACTIVE = true;
                for (int i = 0; i < Entries.length; i++) {
                    if (Entries[i].name != Entry.name) {
                        Entries[i].set_alpha(CONSTANT.UNSELECTED_ALPHA);
                    }
                    if (countries[i].name != Entry.name) {
                        countries[i].set_alpha(CONSTANT.UNSELECTED_ALPHA);
                    }
                }
            }
        }
    }

    // Countries represent circles in the visualization(each consisting of only one legend entry)
    public class Country extends Circle {
        /**
         * Keyed by the header year strings; holds each year's happiness, life expectancy and
         * already scaled radius.
         */
        protected Map<String, Attributes> yearly_h_attributes;
        /**
         * True when the circle has reached the position of the year after curr_year_index;
         * update_point uses it to choose between moving and advancing the index.
         */
        protected boolean at_goal = false;
        /**
         * Index into years of the year the circle is moving away from.
         */
        protected int curr_year_index;

        public Country(String country_name, Position initial_pos, float rad, int fill_color, int line_color) {
            super(country_name, initial_pos, rad, fill_color, line_color);
            yearly_h_attributes = new HashMap<String, Attributes>();
            at_goal = false;
            curr_year_index = 0;
        }

        // Larger circles sort first, so smaller ones are drawn on top
        @Override
        public int compareTo(Object obj) {
            if (obj != null && obj instanceof Country) {
                Circle object = (Circle) obj;

                Float rad1 = new Float(this.radius);
                Float rad2 = new Float(object.radius);

                if (rad1 == null && rad2 == null) {
                    return 0;
                } else if (rad1 != null && rad2 == null) {
                    return -1;
                } else if (rad1 == null && rad2 != null) {
                    return 1;
                } else {
                    // Arguments are reversed so the larger radius sorts first: a radius of 16
                    // compared with 8 gives a negative result.
                    return rad2.compareTo(rad1);
                }
            } else {
                throw new IllegalArgumentException("...");
            }
        }

        public void add_data(String year, Attributes attr) {
            // Stores a copy, so later changes to the caller's Attributes do not reach this
            // country; adding a year twice replaces the earlier data.
            yearly_h_attributes.put(year, new Attributes(attr));
        }
        public void draw_point() {
            super.draw_point();
        }

        /**
         * Each call either moves one increment toward the next year's data or, once at the goal,
         * advances curr_year_index. With four years, index 0 moves on to 1 and then 2, and at_goal
         * is reset each time. On the step to index 3, at_goal stays true because no year follows,
         * and later calls change nothing.
         */
        public void update_point() {
            Position pos_init, pos_goal;
            if(!at_goal) {
                float initial_life_expectancy = get_life_expectancy(curr_year_index);
                float initial_happy_factor = get_happy_factor(curr_year_index);
                float initial_gdp = get_gdp(curr_year_index);
                float goal_life_expectancy = get_life_expectancy(curr_year_index + 1);
                float goal_happy_factor = get_happy_factor(curr_year_index + 1);
                float goal_gdp = get_gdp(curr_year_index + 1);
                // Both ends come from the data rather than the current position, so every step of
                // one year's move is the same size.
                pos_init = new Position(initial_life_expectancy, initial_happy_factor);
                pos_goal = new Position(goal_life_expectancy, goal_happy_factor);
                at_goal = move_to_goal(pos_init.x, pos_init.y, initial_gdp, pos_goal.x, pos_goal.y, goal_gdp);
            }
            else if(curr_year_index < years.length - 1){
                if(curr_year_index + 1 < years.length - 1) {
                    at_goal = false;
                }
                curr_year_index++;
            }
        }

        // Set the year of a country to the specified index
        public boolean set_year(int index) {
            // An index outside years leaves the circle unchanged and returns false.
            if(index >= 0 && index < years.length) {
                this.curr_year_index = index;
                float happy_factor = get_happy_factor(index);
                float life_expectancy = get_life_expectancy(index);
                Position pos = new Position(life_expectancy, happy_factor);
                x_pos = pos.x;
                y_pos = pos.y;
                radius = get_gdp(index);
                // Clearing at_goal makes the next update_point move toward the year after index
                // instead of advancing the index.
                at_goal = false;
                return true;
            }
            else {
                return false;
            }
        }

        public float get_happy_factor(int index) {
            // A year with no stored data makes get return null, and the field read then throws.
            return yearly_h_attributes.get(years[index]).happy_factor;
        }

        public float get_life_expectancy(int index) {
            return yearly_h_attributes.get(years[index]).life_expectancy;
        }

        public float get_gdp(int index) {
            return yearly_h_attributes.get(years[index]).gdp;
        }

        public int get_curr_year_index() {
            return curr_year_index;
        }

        public boolean at_goal_state() {
            return at_goal;
        }

        /**
         * Each call adds a fixed share of the gap, taking YEARLY_TRAVEL_TIME (15) steps per year
         * between the two header years, so years five apart take 75 steps. Only y decides when to
         * stop: once the next step would reach or pass y_goal, or when both years have equal
         * happiness, all three values snap to the goal and the method returns true.
         */
        protected boolean move_to_goal(float x_init, float y_init, float rad_init, float x_goal, float y_goal, float rad_goal) {
            int yearDiff = PApplet.parseInt(years[this.curr_year_index+1]) - PApplet.parseInt(years[this.curr_year_index]);
            float x_inc = ((x_goal - x_init) / (CONSTANT.YEARLY_TRAVEL_TIME * yearDiff));
            float y_inc = ((y_goal - y_init) / (CONSTANT.YEARLY_TRAVEL_TIME * yearDiff));
            float rad_inc = ((rad_goal - rad_init) / (CONSTANT.YEARLY_TRAVEL_TIME * yearDiff));
            if( (y_goal > y_init && ((y_pos + y_inc) <  y_goal)) || (y_goal < y_init && ((y_pos + y_inc) > y_goal))) {
                x_pos += x_inc;
                y_pos += y_inc;
                radius += rad_inc;
                return false;
            }
            else {
                y_pos = y_goal;
                x_pos = x_goal;
                radius = rad_goal;
                return true;
            }
        }
    }

    public class ScatterPlot {
        /**
         * Range and scale are copied from the same constants that Position uses, so the grid lines
         * up with the circles.
         */
        protected float x_min_val;
        protected float x_max_val;
        protected float x_unit;

        protected float y_min_val;
        protected float y_max_val;
        protected float y_unit;

        protected float xPos;
        protected float yPos;
        protected float plotWidth;
        protected float plotHeight;


        public ScatterPlot() {
            this.x_min_val = CONSTANT.MIN_X;
            this.x_max_val = CONSTANT.MAX_X;
            this.x_unit = CONSTANT.X_SPACING;
            this.y_min_val = CONSTANT.MIN_Y;
            this.y_max_val = CONSTANT.MAX_Y;
            this.y_unit = CONSTANT.Y_SPACING;
            this.xPos = CONSTANT.PLOT_X_ORIGIN;
            this.yPos = CONSTANT.PLOT_Y_ORIGIN;
            this.plotWidth = CONSTANT.PLOT_WIDTH;
            this.plotHeight = CONSTANT.PLOT_HEIGHT;
        }

        /**
         * PLOT_HEIGHT is negative, so after translating to the bottom edge the y axis grows upward
         * from yPos; grid lines fall at each quarter of the width and height.
         */
        public void draw_plot() {
            pushMatrix();
            translate(0, height);
            strokeWeight(2);
            smooth();
            stroke(textColor);
            line(xPos, yPos, xPos + plotWidth, yPos );
            line( xPos, yPos, xPos, yPos + plotHeight);

            float grid25X = xPos + plotWidth * 0.25f;
            float grid50X = xPos + plotWidth * 0.5f;
            float grid75X = xPos + plotWidth * 0.75f;
            float grid100X = xPos + plotWidth;

            float grid25Y = yPos + plotHeight * 0.25f;
            float grid50Y = yPos + plotHeight * 0.5f;
            float grid75Y = yPos + plotHeight * 0.75f;
            float grid100Y = yPos + plotHeight;

            textFont(plotFont);
            textAlign(CENTER);
            fill(0);

            pushMatrix();
            // Rotates a quarter turn counterclockwise about a point 30 pixels from the left edge
            // at the plot's vertical middle, so the label reads upward.
            translate(30, grid50Y);
            rotate(-PI / 2);
            fill(textColor);
            text("Happiness Factor (1-4)", 0, 0);
            popMatrix();

            // Bottom, middle and top labels match MIN_Y 2.5 to MAX_Y 3.5 spread over the 500-pixel
            // height.
            text("2.5", 60, yPos);
            text("3", 60, grid50Y);
            text("3.5", 60, grid100Y);

            text("Life Expectancy (yrs)", grid50X, -30);
            // The x labels are the minimum, midpoint and maximum life expectancy: 50, 67 and 84.
            text(PApplet.parseInt(x_min_val), xPos, -60);
            text(PApplet.parseInt((x_max_val + x_min_val) / 2), grid50X, -60);
            text(PApplet.parseInt(x_max_val), grid100X, -60);

            strokeWeight(1);
            smooth();
            stroke(125);

            // Draw Horizontal Boundaries
            line(xPos, grid25Y, grid100X, grid25Y);
            line(xPos, grid50Y, grid100X, grid50Y);
            line(xPos, grid75Y, grid100X, grid75Y);
            line(xPos, grid100Y, grid100X, grid100Y);

            // Draw vertical boundaries
            line(grid25X, yPos, grid25X, grid100Y);
            line(grid50X, yPos, grid50X, grid100Y);
            line(grid75X, yPos, grid75X, grid100Y);
            line(grid100X, yPos, grid100X, grid100Y);
            popMatrix();
        }
    }

    public class Button {
        /**
         * Top-left corner of the icon, relative to the window bottom like the other controls.
         */
        float x_pos;
        float y_pos;
        boolean isPlayButton;
        PImage btnImage1;
        /**
         * Pause icon, loaded only for the play button.
         */
        PImage btnImage2;

        public Button(float x, float y, boolean play) {
            this.x_pos = x;
            this.y_pos = y;
            this.isPlayButton = play;
            if(this.isPlayButton) {
                btnImage1 = loadImage("play.png");
                btnImage2 = loadImage("pause.png");
            }
            else {
                btnImage1 = loadImage("reset.png");
            }
        }

        /**
         * The outline is 30 pixels square and starts CONTROLS_BUTTON_BORDER_BUFFER pixels up and
         * to the left of the icon corner.
         */
        public void draw_buttonBorder() {
            pushMatrix();
            translate(0, height);
            stroke(106);
            noFill();
            rect(x_pos - CONSTANT.CONTROLS_BUTTON_BORDER_BUFFER, y_pos - CONSTANT.CONTROLS_BUTTON_BORDER_BUFFER,
                    30, 30);
            popMatrix();
        }

        public void draw_playButton() {
            if(PLAY) {
                pushMatrix();
                translate(0, height);
                image(btnImage2, this.x_pos, this.y_pos);
                popMatrix();
            }
            else {
                stroke(106);
                pushMatrix();
                translate(0, height);
                image(btnImage1, this.x_pos, this.y_pos);
                popMatrix();
            }
        }

        public void draw_resetButton() {
            pushMatrix();
            translate(0, height);
            image(btnImage1, this.x_pos, this.y_pos);
            popMatrix();
        }

        /**
         * The hit box spans CONTROLS_BUTTON_WIDTH by CONTROLS_BUTTON_HEIGHT from the icon corner,
         * moved to screen y by adding WINDOW_HEIGHT; a button at y -240 covers screen rows 460 to
         * 480.
         */
        public void mouse_pressed() {
            if(mouseX >= this.x_pos && mouseX <= (this.x_pos + CONSTANT.CONTROLS_BUTTON_WIDTH) &&
                    mouseY >= (this.y_pos + CONSTANT.WINDOW_HEIGHT) && mouseY <= (this.y_pos + CONSTANT.CONTROLS_BUTTON_HEIGHT + CONSTANT.WINDOW_HEIGHT)) {
                if(!this.isPlayButton) {
                    // Sends every country to year index 0 and marks the animation unfinished, so
                    // play can run again from the start.
                    for(int i = 0; i < CONSTANT.NUM_COUNTRIES; i++) {
                        // Set button to indicate positions will be updated
                        countries[i].set_year(0);
                        GOAL_POS = false;
                        RESET_BUTTON_CLICKED = true;
                    }
                    // Before the redraw that RESET_BUTTON_CLICKED forces, so the knob is drawn at
                    // the start even while paused.
                    dateSlider.reset();
                }
                else {
                    // Toggle between play and pause
                    PLAY_BUTTON_CLICKED = true;
                    if(PLAY) {
                        PLAY = false;
                    }
                    else {
                        PLAY = true;
                    }
                }
            }
        }
    }

    /**
     * One year's values for one country; gdp already holds the scaled radius rather than the raw
     * figure.
     */
    public class Attributes {
        public float happy_factor;
        public float life_expectancy;
        public float gdp;

        public Attributes(float happy_factor, float life_expectancy, float gdp) {
            this.happy_factor = happy_factor;
            this.life_expectancy = life_expectancy;
            this.gdp = gdp;
        }

        public Attributes(Attributes attr) {
            this.happy_factor = attr.happy_factor;
            this.life_expectancy = attr.life_expectancy;
            this.gdp = attr.gdp;
        }
    }

    // Conversion of individual values to plot display units
    // We plot based on x and y positions representing both Life Expectancy and Happiness of a corresponding year
    public class Position {
        /**
         * Plot coordinates relative to the window bottom: x grows rightward from PLOT_X_ORIGIN,
         * and y is negative and falls as happiness rises.
         */
        float x;
        float y;

        /**
         * Gives 22 pixels per year of life expectancy from 50, so 50 to 84 fills the 748-pixel
         * width, and 500 pixels per happiness unit from 2.5. Life expectancy 70 with happiness 3.0
         * gives x 520 and y -330, which is 370 pixels from the top.
         */
        public Position(float life_expect, float happy_factor) {
            x = (life_expect - CONSTANT.MIN_X) * CONSTANT.X_SPACING + CONSTANT.PLOT_X_ORIGIN;
            y = -1 * (happy_factor - CONSTANT.MIN_Y) * CONSTANT.Y_SPACING + CONSTANT.PLOT_Y_ORIGIN;
        }
    }

    public class DataManagement {

        /**
         * Row 0 holds the year headers and row 1 is skipped. Each later row is one country, with
         * its name in field 0, a hex color in field 2 and, from field 3 on, three fields per year:
         * happiness, life expectancy, GDP.
         */
        public void initialize() {
            String[] fileLines = loadStrings("WorldHappiness.csv");
            Legend_Entry[] entries = new Legend_Entry[CONSTANT.NUM_COUNTRIES];
            countries = new Country[CONSTANT.NUM_COUNTRIES];

            String[] first_line = split(fileLines[0], ',');
            years = new String[4];
            for (int j = 0; j < first_line.length; j++) {
                years[j] = first_line[j];
            }
            for (int line = 0; line < CONSTANT.NUM_COUNTRIES; line++) {
                // Dividing line by commas
                String line_data[] = split(fileLines[line + 2], ',');
                // The alpha and the row's color are joined as hex text and parsed as one number.
                int fill_color = unhex(hex(CONSTANT.SELECTED_ALPHA) + line_data[2]);
                // An outline alpha of 0 leaves circles with no visible border.
                int line_color = color(255, 255, 255, 0);
                // The starting position and radius use fields 3, 4 and 5, which are the same data
                // as year index 0.
                Position country_pos = new Position(PApplet.parseFloat(line_data[4]), PApplet.parseFloat(line_data[3]));
                // The legend point goes through the same plot mapping, which puts the first entry
                // at x 867.6 and y -480, 220 pixels from the top.
                Position legend_pos = new Position(CONSTANT.LEGEND_X_POS, CONSTANT.LEGEND_Y_POS);
                countries[line] = new Country(line_data[0], country_pos, CONSTANT.RADIUS_SCALE_FACTOR * PApplet.parseFloat(line_data[5]),
                        fill_color, line_color);
                // Entries get a fixed radius of 10 and share the row's name String with the
                // country, which Legend's reference comparisons rely on.
                entries[line] = new Legend_Entry(line_data[0], legend_pos, 10, fill_color, line_color);

                // Year y reads fields 3+3y, 4+3y and 5+3y; year index 1 reads fields 6, 7 and 8.
                for (int year = 0; year < years.length; year++) {
                    Attributes yearly_data = new Attributes(PApplet.parseFloat(line_data[3 + year * 3]),
                            PApplet.parseFloat(line_data[4 + year * 3]), CONSTANT.RADIUS_SCALE_FACTOR * PApplet.parseFloat(line_data[5 + year * 3]));
                    countries[line].add_data(years[year], yearly_data);
                }
            }
            // Sorted by name before the Legend constructor assigns the vertical offsets, so
            // entries appear alphabetically from top to bottom.
            Arrays.sort(entries);
            legend = new Legend(entries);
        }
    }

    public class CONSTANT {
        private static final int FPS = 15;
        private static final int TIME_TO_TRAVEL_1_YEAR = 1;
        /**
         * Steps per year of data in move_to_goal: 15.
         */
        public static final int YEARLY_TRAVEL_TIME = (FPS * TIME_TO_TRAVEL_1_YEAR);
        public static final int NUM_COUNTRIES = 10;
        public static final int NUM_ATTRIBUTES = 11;
        public static final float HOVER_LABEL_HEIGHT = 1.5f;
        public static final int LEGEND_TEXT_OFFSET = 10;
        public static final float LEGEND_X_POS = 85.8f;
        public static final float LEGEND_Y_POS = 3.3f;
        public static final int LEG_TXT_SPACE = 12;
        public static final int LEGEND_ENTRY_OFFSET = 21;
        /**
         * 225 minus 25 is exactly ten steps of 20, so fades land on their bounds.
         */
        public static final int COLOR_INCREMENT = 20;
        public static final int SELECTED_ALPHA = 225;
        public static final int UNSELECTED_ALPHA = 25;
        public static final int PLOT_X_ORIGIN = 80;
        /**
         * Counted from the window bottom, so -80 puts the x axis 80 pixels above the bottom edge.
         */
        public static final int PLOT_Y_ORIGIN = -80;
        public static final int MIN_X = 50;
        public static final int MAX_X = 84;
        public static final float MIN_Y = 2.5f;
        public static final float MAX_Y = 3.5f;
        public static final int X_SPACING = 22;
        public static final int Y_SPACING = 500;
        /**
         * Turns a GDP figure into a radius in pixels: a GDP of 20000 gives a radius of 16.
         */
        public static final float RADIUS_SCALE_FACTOR = 0.8f / 1000.0f;
        public static final int AXIS_NUMS_OFFSET = 20;
        public static final int AXIS_LABEL_OFFSET = 50;
        public static final int PLOT_WIDTH = 748;
        public static final float PLOT_HEIGHT = -1 * 500;
        public static final float CONTROLS_BUTTON_WIDTH = 20;
        public static final float CONTROLS_BUTTON_HEIGHT = 20;
        public static final float CONTROLS_X_POS = 878;
        public static final float CONTROLS_Y_POS = -240;
        public static final float CONTROLS_PAUSE_SLOT_WIDTH = 4;
        public static final float CONTROLS_BUTTON_BORDER_BUFFER = 4;
        public static final float CONTROLS_SLIDER_LENGTH = 344;
        public static final float CONTROLS_SLIDER_X = 282.0f;
        public static final float CONTROLS_SLIDER_Y = -110.0f;
        public static final float CITATION_X_POS = 454;
        public static final float CITATION_Y_POS = 690;
        public static final int WINDOW_WIDTH = 1050;
        public static final int WINDOW_HEIGHT = 700;
    }

    public class Slider {
        protected float xBar;
        protected float yBar;
        /**
         * Knob x; its distance from xBar encodes the year.
         */
        protected float xSldr;
        protected float ySldr;
        protected int minValue, maxValue;
        protected int currValue;

        public Slider(int minValue, int maxValue, int currValue, float x_pos, float y_pos) {
            this.xSldr = x_pos;
            this.xBar = x_pos;
            this.ySldr = y_pos;
            this.yBar = y_pos;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.currValue = currValue;
        }

        /**
         * Draws the bar outline, fills the part left of the knob with opaque dark and then
         * translucent blue to show progress, and prints the current year centered above the bar.
         */
        public void draw_slider() {
            pushMatrix();
            translate(0, height);

            float SLIDER_WIDTH = CONSTANT.CONTROLS_SLIDER_LENGTH, SLIDER_HEIGHT = 15;
            // Set stroke style
            stroke(255, 255, 255, 75);
            strokeWeight(0.5f);

            // Draw Slider
            fill(color(28, 28, 28, 0));
            rect(xBar, yBar, SLIDER_WIDTH, SLIDER_HEIGHT);
            fill(color(28, 28, 28));
            rect(xBar, yBar, xSldr - xBar, SLIDER_HEIGHT);
            fill(color(0,102,255,50));
            rect(xBar, yBar, xSldr - xBar, SLIDER_HEIGHT);

            // Add text to the slider
            textFont(createFont("Lucida Grande", 40));
            fill(color(255,255,255,100));
            text(this.get_currentValue(), xBar + SLIDER_WIDTH/2.0f, yBar - 20);

            popMatrix();
        }

        private final void draw_tick(float x_coord, float y_coord) {
            strokeWeight(.5f);
            stroke(255);
            line(x_coord, y_coord - 8, x_coord, y_coord + 10);
        }

        /**
         * Maps the knob distance linearly onto minValue to maxValue and truncates: on the
         * 344-pixel bar from 1980 to 2000, 172 pixels reads 1990 and 170 pixels reads 1989.
         */
        public int get_currentValue() {
            float curr_x_dist = (this.xSldr - this.xBar);
            return parseInt( this.minValue + (this.maxValue - this.minValue)*(curr_x_dist/CONSTANT.CONTROLS_SLIDER_LENGTH));
        }

        // Moves the knob to the given year, the inverse of get_currentValue
        public void set_currentValue(int value) {
            this.currValue = value;
            // A value of 1990 puts the knob 172 pixels past the bar start.
            this.xSldr = this.xBar + CONSTANT.CONTROLS_SLIDER_LENGTH * (value - this.minValue) / (this.maxValue - this.minValue);
        }

        public void increment_forward() {
            // Moves 344/300 pixels per frame, so 300 play steps cross the bar, independent of how
            // far the countries have moved.
            this.xSldr += CONSTANT.CONTROLS_SLIDER_LENGTH/300;
        }

        public void reset() {
            this.xSldr = this.xBar;
        }

        /**
         * Grabs the knob when the press lands within 5 pixels of the knob point on the bar's top
         * edge in screen coordinates; play pauses for the drag and is remembered for release.
         */
        public boolean mouse_pressed() {
            boolean clicked_on_slider = false;
            if(sqrt(sq(mouseX - this.xSldr) + sq(mouseY - (ySldr + CONSTANT.WINDOW_HEIGHT))) < 5){
                clicked_on_slider = true;
                if(PLAY) {
                    PLAY = false;
                    PLAY_AFTER_DRAG = true;
                }
                MOUSE_DRAGGING_SLIDER = true;
            }
            return clicked_on_slider;
        }

        /**
         * Follows mouseX while the mouse is over the bar and pins the knob to the nearer end once
         * it goes past either end, then returns the year read from the new position.
         */
        public int drag_update() {
            if(mouseX >= this.xBar && mouseX <= (this.xBar + CONSTANT.CONTROLS_SLIDER_LENGTH)) {
                this.xSldr = mouseX;
            }
            else if(mouseX > this.xBar) {
                this.xSldr = this.xBar + CONSTANT.CONTROLS_SLIDER_LENGTH;
            }
            else {
                this.xSldr = this.xBar;
            }
            return get_currentValue();
        }
    }
}
