package com.sonyericsson.walkmate.gui;

import com.sonyericsson.walkmate.font.FontRenderer;
import com.sonyericsson.walkmate.language.Translator;
import com.sonyericsson.walkmate.mvc.IEventListener;
import com.sonyericsson.walkmate.mvc.IObservable;
import com.sonyericsson.walkmate.mvc.IObserver;
import com.sonyericsson.walkmate.utils.DateUtils;
import com.sonyericsson.walkmate.utils.MathUtils;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The GUI of WalkMate shows a bar for each weekday with the steps of that day.
 * Bars turn green as soon as the health goal has been reached.
 * A walking person is drawn on top of the bar of the current day.
 * The results box shows the steps of today and alternates between the health goal,
 * the daily average and the CO2 saved.
 *
 * A separate thread drives the animations and repaints the canvas.
 */
public class GUI extends GameCanvas implements IObserver, Runnable, CommandListener {
    /** Event listener.*/
    private IEventListener eventListener;
    /** Right soft key command.*/
    private Command rskCommand;
    /** Indicates if WalkMate is in the active part of the application. */
    private boolean isActive;
    /** Indicates if steps are triggered.*/
    private boolean manIsMoving;
    /** Thread that is running the GUI; an older thread leaves its loop when this is another.*/
    private volatile Thread paintThread;
    /** Volatile to run the thread..*/
    private volatile boolean run;
    /** Flag indicating whether the popup is currently displayed.*/
    private boolean showPopup;
    /** Timestamp telling when the next switch-print occurs.*/
    private long nextSwitchTimestamp;
    /** Used to handle sync.*/
    private Object mutex;
    /** Actual steps of the day.*/
    private int stepsToday;
    /** CO2 amount value.*/
    private double co2;
    /** Integer version of CO2 for display. */
    private int co2Saved;
    /** Daily average of steps.*/
    private int dailyAverage;
    /** Biggest number of steps per day.*/
    private int biggestNumberOfSteps;
    /** Array with steps from last week.*/
    private int[] stepsLastWeek = new int[7];
    /** Number of days with steps.*/
    private int daysWithStepsLastWeek;
    /** Actual day of week.*/
    private int dayOfWeek;
    /** Timestamp of today, used to detect a day change.*/
    private long millisToday;
    /** Weekdays.*/
    private final String[] WEEKDAYS = {"JAVAAPPS_WM_MONDAY_TXT", "JAVAAPPS_WM_TUESDAY_TXT",
                                       "JAVAAPPS_WM_WEDNESDAY_TXT", "JAVAAPPS_WM_THURSDAY_TXT",
                                       "JAVAAPPS_WM_FRIDAY_TXT", "JAVAAPPS_WM_SATURDAY_TXT",
                                       "JAVAAPPS_WM_SUNDAY_TXT"};
    /** Goal of steps.*/
    private final int HEALTH_GOAL = 10000;
    /** Healthgoal line color to 55A51C.*/
    private final int COLOR_LINE_HEALTH = 0x55A51C;
    /** Average color line.*/
    private final int COLOR_LINE_AVERAGE = 0xA0A0A0;
    /** Main scale line color.*/
    private final int COLOR_LINE_SCALE = 0x4D4D4D;
    /** Colour of the divider lines.*/
    private final int COLOR_LINE_SCALE_DARK = 0x202020;
    /** Textcolour of the scale on the left.*/
    private final int COLOR_TEXT_SCALE = 0x838383;
    /** Color of the steps today and scale text to FFFFFF.*/
    private final int COLOR_TEXT_STEPS = 0xFFFFFF;
    /** Color of the results-box health goal text.*/
    private final int COLOR_TEXT_HEALTH = 0x55A51C;
    /** Color of the health goal text for days after today.*/
    private final int COLOR_TEXT_HEALTH_AFTER = 0x30600D;
    /** Average color.*/
    private final int COLOR_TEXT_AVERAGE = 0x909090;
    /** Headline color (all small texts) to 000000.*/
    private final int COLOR_TEXT_HEADLINES = 0x000000;
    /** White text colour for current week.*/
    private final int COLOR_TEXT_THISWEEK = 0xFFFFFF;
    /** Pastweek colour.*/
    private final int COLOR_TEXT_PASTWEEK = 0x767777;
    /** Shadow colour for text*/
    private final int COLOR_TEXT_SHADOW = 0x000000;
   /** Bar before today to A5ACB0.*/
    private final int COLOR_BAR_BEFORE_TOP = 0xA5ACB0;
    /** Bar before today to 828A8F.*/
    private final int COLOR_BAR_BEFORE_FRONT = 0x828A8F;
    /** Bar before today to 5E6A72.*/
    private final int COLOR_BAR_BEFORE_SIDE = 0x5E6A72;
    /** Bar today to FFFFFF.*/
    private final int COLOR_BAR_TODAY_TOP = 0xFFFFFF;
    /** Bar today to A5ACB0.*/
    private final int COLOR_BAR_TODAY_FRONT = 0xA5ACB0;
    /** Bar today to 828A8F.*/
    private final int COLOR_BAR_TODAY_SIDE = 0x828A8F;
    /** Bar after today to 5E6A72.*/
    private final int COLOR_BAR_AFTER_TOP = 0x5E6A72;
    /** Bar after today to 36424A.*/
    private final int COLOR_BAR_AFTER_FRONT = 0x36424A;
    /** Bar after today to 1B232A.*/
    private final int COLOR_BAR_AFTER_SIDE = 0x1B232A;
    /** Bar over health line to 66BC29.*/
    private final int COLOR_BAR_HEALTH_TOP = 0x66BC29;
    /** Bar over health line to 55A51C.*/
    private final int COLOR_BAR_HEALTH_FRONT = 0x55A51C;
    /** Bar over health line to 5A8E22.*/
    private final int COLOR_BAR_HEALTH_SIDE = 0x5A8E22;
    /** Bar over health line after today to 658345.*/
    private final int COLOR_BAR_HEALTH_AFTER_TOP = 0x658345;
    /** Bar over health line after today to 30600D.*/
    private final int COLOR_BAR_HEALTH_AFTER_FRONT = 0x30600D;
    /** Bar over health line after today to 1D4A00.*/
    private final int COLOR_BAR_HEALTH_AFTER_SIDE = 0x1D4A00;
    /** X-Coordinate of clip rectangle.*/
    private final int CLIPX = 0;
    /** Y-Coordinate of clip rectangle top.*/
    private final int CLIPY = 0;
    /** Width of clip rectangle.*/
    private final int CLIPW = 240;
    /** Height of clip rectangle.*/
    private final int CLIPH = 320;
    /** Graphic resource for the background.*/
    private Image imageBackground;
    /** Graphical resource for results background.*/
    private Image imageResultsBackground;
    /** Reflection image resource.*/
    private Image imageBarReflection;
    /** Light walking man image resource.*/
    private Image imageWalkingPersonWhite;
    /** Green walking man image resource.*/
    private Image imageWalkingPersonHealth;
    /** Alpha shadow of bar.*/
    private Image imageBarShadow;
    /** The small green CO2 image.*/
    private Image imageEcoIcon;
    /** Array of different weekdays to display.*/
    private String[] textWeekdays = new String[7];
    /** Actual steps of today.*/
    private String textStepsToday = "";
    /** Steps target.*/
    private String textHealthGoal = "";
    /** Daily average.*/
    private String textDailyAverage = "";
    /** Kilo name.*/
    private String textKilo = "";
    /** Current step advancement of animated man.*/
    private int walkingPersonAnimationCounter;
    /** Number of animation steps of animated man.*/
    private final int WALKING_PERSON_ANIM_FRAMES = 28;
    /** Maximum size of the switch counter.*/
    private final int SWITCH_COUNTER_MAXIMUM = 240;
    /** Number of pixels the line clip moves per animation step.*/
    private final int SWITCH_LINE_STEP = 20;
    /** Number of pixels the text clip moves per animation step.*/
    private final int SWITCH_TEXT_STEP = 10;
    /** Switch stage, 0= out animation, 1 = in animation.*/
    private int switchStage = 0;
    /** Display line animation state.*/
    private int switchLine = SWITCH_COUNTER_MAXIMUM;
    /** Display text animation state.*/
    private int switchText = SWITCH_COUNTER_MAXIMUM;
    /** Display text current width.*/
    private int switchCurrentTextWidth = SWITCH_COUNTER_MAXIMUM;
    /** Result box animation interval.*/
    private final int SWITCH_INTERVAL = 8000;
    /** Update interval to detect if it is a new day.*/
    private final int UPDATE_CHECK_INTERVAL = 1000;
    /** Interval to animate (millis).*/
    private final int ANIMATION_INTERVAL_ANIMATE = 50;

    /** Flag: Stop animation when animation is not visible.*/
    private volatile boolean doAnimate = false;
    /** Animation interval in milliseconds.*/
    private volatile int animationInterval = ANIMATION_INTERVAL_ANIMATE;
    /** Canvas width.*/
    private final int SCREEN_WIDTH = 240;
    /** Canvas height.*/
    private final int SCREEN_HEIGHT = 320;
    /** Y coordinate of the background image.*/
    private int coordsBackgroundY;
    /** Y position of the zero of the left scale.*/
    private int coordsScaleZero;
    /** Height in pixels of the scale.*/
    private int coordsScaleHeight;
    /** Distance between the scale lines.*/
    private int coordsScaleDistance;
    /** The X coordinates of the left edge of the left most bar.*/
    private int coordsBarStartX;
    /** Y-coordinates where the bars start.*/
    private int coordsBarStartY;
    /** Y coordinates of the weekday beneath the bars.*/
    private int coordsBarTextY;
    /** Width of the bars to draw.*/
    private int coordsBarWidth;
    /** Distance between the bars.*/
    private int coordsBarDistance;
    /** X displacement of the bar shadow.*/
    private int coordsShadowDisplacementX;
    /** Y displacement of the bar shadow.*/
    private int coordsShadowDisplacementY;
    /** At coordsTextBackgroundY we draw the result-box.*/
    private int coordsTextBackgroundY;
    /** X-coordinates of the small text.*/
    private int coordsLeftTextSmallX;
    /** Y-coords of the small text.*/
    private int coordsLeftTextSmallY;
    /** Also the bigger one.*/
    private int coordsLeftTextBigX;
    /** As above.*/
    private int coordsLeftTextBigY;
    /** As above.*/
    private int coordsRightTextSmallX;
    /** As above.*/
    private int coordsRightTextSmallY;
    /** As above.*/
    private int coordsRightTextBigX;
    /** As above.*/
    private int coordsRightTextBigY;
    /** For eco icon.*/
    private int coordsRightEcoIconX;
    /** As above.*/
    private int coordsRightEcoIconY;
    /** Show Health Goal.*/
    private static final int SHOW_HEALTH = 1;
    /** Show DailyAverage - state.*/
    private static final int DAILY_AVERAGE = 2;
    /** Show CO2 saved - state.*/
    private static final int CO2_SAVED = 3;
    /** Loop states.*/
    private static int LoopState = SHOW_HEALTH;
    /** Conversion factor of grams CO2 per meter.*/
    private static double GramsPerMeterCo2 = 0.20365;
    /** Average step size in default unit, i.e. meters.*/
    private static double StepSize = 0.7;

  /**
    * Instantiates a new GUI.
    *
    * @param eventListener The event listener which listens to events on the GUI
    */
    public GUI(IEventListener eventListener) {
        // GameCanvas(false) keeps key events delivered to the key methods.
        super(false);
        this.eventListener = eventListener;
        // Normal (non full screen) mode
        setFullScreenMode(false);
        setCommandListener(this);
        // isActive is still false here, so the soft key starts with the back label.
        updateLanguage();
    }

    /**
     * Starts the GUI and initializes it.
     *
     * @return true if initialization succeeded, false otherwise
     */
    public final boolean start() {
        // Coordinates come first. If an image fails to load, false is returned before mutex is set
        // and the thread starts.
        initializeCoords();

        if (!initializeImages()) {
            return false;
        }

        manIsMoving = false;
        // 15 is the resting frame of the walking figure.
        walkingPersonAnimationCounter = 15;

        // No popup by default
        showPopup = false;

        // Initialize
        mutex = this;
        // mutex is assigned just above, so start() must run before initializeGUI, update,
        // resetSteps or the popup methods, which all lock it through refresh().
        paintThread = new Thread(this);
        paintThread.start();

        // Initialize alternating text
        setNextSwitchTimestamp();

        return true;
    }

    /**
     * Stops running the GUI and ceases its repainting of the canvas.
     */
    public final void stop() {
        if (paintThread != null) {
            // The thread is not interrupted; it leaves its loop after the current wait. Clearing
            // paintThread lets showNotify start a new one.
            run = false;
            paintThread = null;
        }
    }

    // =============================================================================
    /**
     * Get language-specific texts.
     */
    private void updateLanguage() {
        // Get translations
        for (int i = 0; i != textWeekdays.length; i++) {
            textWeekdays[i] = Translator.getMessage(WEEKDAYS[i]);
        }

        textStepsToday = Translator.getMessage("JAVAAPPS_WM_STEPS_TODAY_TXT");
        textHealthGoal = Translator.getMessage("JAVAAPPS_WM_HEALTH_GOAL_TXT");
        textDailyAverage = Translator.getMessage("JAVAAPPS_WM_DAILY_AVERAGE_TXT");
        textKilo = Translator.getMessage("JAVAAPPS_WM_KILO_TXT");

        setRightSoftKey(isActive);
    }

    /**
     * Initializes the layout coordinates.
     */
    private final void initializeCoords() {
        // Image coordinates
        coordsBackgroundY = 50 - 78;
        // Graph scale coordinates
        coordsScaleZero = 182;
        coordsScaleHeight = 70;
        coordsScaleDistance = 14;
        // Bar coordinates
        coordsBarStartX = 30;
        coordsBarStartY = coordsScaleZero + 8;
        coordsBarTextY = coordsBarStartY + 17;
        coordsBarWidth = 19;
        coordsBarDistance = 11;
        // Shadow coordinates
        coordsShadowDisplacementX = -10;
        coordsShadowDisplacementY = -18;
        // Results box coords
        coordsTextBackgroundY = 49;
        // Left part
        coordsLeftTextSmallX = 6;
        coordsLeftTextSmallY = coordsTextBackgroundY + 25;
        coordsLeftTextBigX = 6;
        coordsLeftTextBigY = coordsTextBackgroundY + 48;
        // Right part
        coordsRightTextSmallX = 234;
        coordsRightTextSmallY = coordsTextBackgroundY + 25;
        coordsRightTextBigX = 234;
        coordsRightTextBigY = coordsTextBackgroundY + 48;
        // Right part eco icon
        coordsRightEcoIconX = coordsRightTextSmallX - 71;
        coordsRightEcoIconY = coordsRightTextSmallY - 18;
    }

    /**
     * Load images
     */
    private final boolean initializeImages() {
        try {
            imageBackground = Image.createImage("/images/background.png");
            imageResultsBackground = Image.createImage("/images/resultsBackground.png");
            imageBarReflection = Image.createImage("/images/barReflection.png");
            imageWalkingPersonWhite = Image.createImage("/images/walkingPersonWhite.png");
            imageWalkingPersonHealth = Image.createImage("/images/walkingPersonGreen.png");
            imageBarShadow = Image.createImage("/images/barShadow.png");
            imageEcoIcon = Image.createImage("/images/green_co2.png");
        } catch (IOException ex) {
            return false;
        }
        return true;
    }

  /**
    * Initializes the GUI with the actual number of steps, and steps
    * from last week.
    *
    * @param stepsLastWeek Number of steps from last week
    * @param daysWithStepsLastWeek Number of days the user did step from last week
    * @param dayOfWeek The actual weekday (from 0 to 6)
    */
    public final void initializeGUI(int[] stepsLastWeek, int daysWithStepsLastWeek, int dayOfWeek) {
        // Get the last week's steps and get the step for today
        System.arraycopy(stepsLastWeek, 0, this.stepsLastWeek, 0, this.stepsLastWeek.length);

        // dayOfWeek indexes both the week array and WEEKDAYS, so 0 is Monday and it must be 0 to
        // 6. stepsLastWeek must hold at least 7 entries; they are copied, so later changes to the
        // caller's array do not show here.
        stepsToday = this.stepsLastWeek[dayOfWeek];
        this.daysWithStepsLastWeek = daysWithStepsLastWeek;
        this.dayOfWeek = dayOfWeek;

        // Kept so the paint thread and showNotify can notice a new day.
        millisToday = DateUtils.getMillisToday();

        // Needs daysWithStepsLastWeek and dayOfWeek, which are set just above.
        dailyAverage = getDailyAverage();

        biggestNumberOfSteps = getBiggestNumberOfSteps();
        // Calculate CO2
        co2 = convertStepsToCO2(stepsToday);

        // Refresh screen
        refresh();
    }

    /**
     * Resets today's step count.
     */
    public final void resetSteps() {
        stepsToday = 0;
        refresh();
    }

    /* (non-Javadoc)
     * @see com.sonyericsson.walkmate.mvc.IObserver#update(com.sonyericsson.walkmate.mvc.IObservable,
     *  java.lang.Object)
     */
    public final void update(IObservable observable, Object value) {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.walkmate.mvc.IObserver#update(com.sonyericsson.walkmate.mvc.IObservable, int)
     */
    public final void update(IObservable observable, int value) {
        // Keeps today's bar and the scale maximum in step with the live count.
        stepsToday = value;
        stepsLastWeek[dayOfWeek] = stepsToday;

        biggestNumberOfSteps = getBiggestNumberOfSteps();
        // Calculate CO2
        co2 = convertStepsToCO2(stepsToday);
        // Refresh screen
        refresh();
    }

    /**
   * Convert steps to CO2.
   *
   * @param value Steps
   *
   * @return CO2 in a double.
   */
    private double convertStepsToCO2(int value) {
        // Grams of CO2 from distance, steps * 0.7 m * 0.20365 g/m, truncated: 10000 steps = 7000 m
        // = 1425 g. This also sets co2Saved, which is the value paint shows.
        co2Saved = (int) (value * StepSize * GramsPerMeterCo2);
        return co2Saved;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.walkmate.mvc.IObserver#update(com.sonyericsson.walkmate.mvc.IObservable,
     *  java.lang.String)
     */
    public final void update(IObservable observable, String value) {
    }

    // =============================================================================

    // PAINT AND RUN

    /*
     * (non-Javadoc)
     *
     * @see com.sonyericsson.walkmate.mvc.IObserver#update(com.sonyericsson.walkmate.mvc.IObservable, boolean)
     */
    public final void update(IObservable observable, boolean value) {
        // Only the flag is set; paint advances the frames.
        manIsMoving = value;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        run = true;

        int updateCounter = 0;
        int animationWaitingTime = 0;
        long timer = 0;

        // Execute animations
        while (run && paintThread == Thread.currentThread()) {
            // timer holds the moment the previous wait ended, so this difference is the time the
            // last pass spent working. The wait below is shortened by it so passes start about
            // every animationInterval ms, or sooner when refresh() wakes the thread, and a pass
            // that ran over still waits one full interval. On the first pass timer is 0, so the
            // difference is huge and a full interval is used.
            timer = System.currentTimeMillis() - timer;
            if (timer >= animationInterval) {
                animationWaitingTime = animationInterval;
            } else {
                // Only reached when timer is below animationInterval, so the value fits an int.
                animationWaitingTime = animationInterval - (int) timer;
            }
            // The thread waits on mutex, so refresh() wakes it for a pass at once.
            synchronized (mutex) {
                try {
                    mutex.wait(animationWaitingTime);
                } catch (InterruptedException ex) { }
            }
            timer = System.currentTimeMillis();

            if (doAnimate) {
                // Counts the nominal interval, not elapsed time, so the day check runs about every
                // 20 passes at 50 ms.
                updateCounter += animationInterval;
                if (updateCounter >= UPDATE_CHECK_INTERVAL) {
                    updateCounter = 0;
                    // A new date since initializeGUI makes the listener supply fresh week data.
                    if (DateUtils.getMillisToday() != millisToday) {
                        eventListener.requestUpdate(this);
                    }
                }

                // While the switch timestamp is passed, each pass moves the line clip 20 px and
                // the text clip 10 px. From the 240 px start the line needs 12 passes and the text
                // 24, about 1.2 s per stage at 50 ms.
                if (isPastNextSwitchTimestamp()) {
                    switchLine -= SWITCH_LINE_STEP;
                    if (switchLine <= 0) {
                        switchLine = 0;
                    }
                    switchText -= SWITCH_TEXT_STEP;
                    // With switchCurrentTextWidth at its initial 240, the second test is the same
                    // as switchText <= 0.
                    if (switchText <= 0 || switchText <= SCREEN_WIDTH - switchCurrentTextWidth) {
                        switchText = 0;
                    }
                    // A stage ends only when both clips have reached 0. Stage 0 wipes the old
                    // value out, then LoopState advances and stage 1 reveals the new one. After
                    // stage 1 the stage wraps to 0 and the next switch is scheduled, which makes
                    // isPastNextSwitchTimestamp false again.
                    if (switchLine == 0 && switchText == 0) {
                        switchStage++;

                        if (switchStage == 2) {
                            switchStage = 0;

                            setNextSwitchTimestamp();
                        } else {
                            // Cycles health goal, daily average, CO2 saved. LoopState is static,
                            // so the current item is shared by all GUI instances and outlives any
                            // one of them.
                            switch (LoopState) {
                                case SHOW_HEALTH:
                                    LoopState = DAILY_AVERAGE;
                                    break;
                                case DAILY_AVERAGE:
                                    LoopState = CO2_SAVED;
                                    break;
                                case CO2_SAVED:
                                    LoopState = SHOW_HEALTH;
                                    break;
                                default:
                            }
                        }
                        // Resetting to 240 makes the next stage start from full width: in stage 0
                        // a 240 px clip shows everything, in stage 1 a clip starting at 240 shows
                        // nothing.
                        switchLine = SWITCH_COUNTER_MAXIMUM;
                        switchText = SWITCH_COUNTER_MAXIMUM;
                    }
                }
                // Repaints happen only while the canvas is shown; the walking frame is advanced in
                // paint, so it also halts.
                repaint();
            }
        }
    }

  /**
    * Paints the bar chart, the walking person and the results box.
    *
    * @param g The Graphics object to paint on.
    */
    public final void paint(Graphics g) {

        double scaleFactor;
        int scaleValue;
        boolean scaleHealthLine = false;
        boolean scaleAverageLine = false;
        // All drawing is confined to a fixed 240 x 320 area, whatever the canvas size.
        g.setClip(CLIPX, CLIPY, CLIPW, CLIPH);

        // Draw background, textbox is dynamic below
        g.setColor(0);
        g.fillRect(CLIPX, CLIPY, CLIPW, CLIPH);
        // Background image
        g.drawImage(imageBackground, 0, coordsBackgroundY, Graphics.TOP | Graphics.LEFT);

        // Scale grows in steps of half the health goal until the biggest day fits
        scaleValue = HEALTH_GOAL;
        // The top of the scale starts at the health goal and rises in steps of 5000 until the
        // biggest day fits, so it is always a multiple of 5000. A biggest day of 12000 gives
        // 15000; an empty week keeps 10000.
        while (scaleValue < biggestNumberOfSteps) {
            scaleValue += HEALTH_GOAL / 2;
        }
        // Pixels per step: 70 px over 15000 steps is about 0.00467.
        scaleFactor = (double) coordsScaleHeight / scaleValue;
        // Becomes the step value of one grid line, with 70 / 14 = 5 lines. 15000 gives 3000,
        // always a whole multiple of 1000, so the kilo labels below come out exact (3, 6, ... 15).
        scaleValue = scaleValue / (coordsScaleHeight / coordsScaleDistance);

        // Draw scale
        int healthLine = 0;
        int averageLine = 0;
        int currentScaleValue = 0;
        g.setColor(COLOR_LINE_SCALE);
        int[] scaleFormat = new int[6];
        // Lines 1 to 5 lie at y 167, 153, 139, 125 and 111; the zero line is not drawn and
        // scaleFormat[0] stays unused. Their y values are kept so the goal or average line can be
        // matched against them.
        for (int i = 1; i != 6; i++) {
            currentScaleValue = coordsScaleZero - i * coordsScaleDistance - 1;
            scaleFormat[i] = currentScaleValue;
            g.drawLine(0, currentScaleValue, SCREEN_WIDTH, currentScaleValue);
            FontRenderer.drawText(g, 1, currentScaleValue + 2, Graphics.LEFT,
                                  FontRenderer.FONT_SMALL, COLOR_TEXT_SCALE,
                                  new StringBuffer().append(scaleValue / 1000 * i).append(textKilo)
                                  .toString());
        }
        // Clip the line according to the switch animation
        if (switchStage == 0) {
            // The goal or average line is clipped by the switch state. In stage 0 its visible part
            // shrinks from the right towards x 0; in stage 1 it grows from the right edge back to
            // full width. The scale labels are drawn before this clip and do not move.
            g.setClip(0, 0, switchLine, CLIPH);
        } else {
            g.setClip(switchLine, 0, SCREEN_WIDTH - switchLine, CLIPH);
        }
        if (LoopState == SHOW_HEALTH) {
            healthLine = coordsScaleZero - (int) (HEALTH_GOAL * scaleFactor) - 1;
            for (int i = 1; i != 6; i++) {
                if (healthLine == scaleFormat[i]) {
                    scaleHealthLine = true;
                }
            }
            // Darken the scale line if the health line lies on it
            if (scaleHealthLine) {
                // When the line falls exactly on a grid line, that grid line is first redrawn
                // dark, so the dashes lie on a dark line instead of the grey one.
                g.setColor(COLOR_LINE_SCALE_DARK);
                g.drawLine(0, healthLine, SCREEN_WIDTH, healthLine);
            }
            // Draw health limit line
            g.setColor(COLOR_LINE_HEALTH);
            // Dashes 5 px long every 10 px, starting at x 2.
            for (int i = 2; i < SCREEN_WIDTH; i += 10) {
                g.drawLine(i, healthLine, i + 4, healthLine);
            }
        } else {
            // Used for both the daily average and the CO2 state; only SHOW_HEALTH draws the goal
            // line.
            averageLine = coordsScaleZero - (int) (dailyAverage * scaleFactor) - 1;
            // An average too small to lift the line off the zero row (y 181) is drawn one pixel
            // higher, at 180.
            if (averageLine == coordsScaleZero - 1) {
                averageLine -= 1;
            }
            for (int i = 1; i != 6; i++) {
                if (averageLine == scaleFormat[i]) {
                    scaleAverageLine = true;
                }
            }
            // Darken the scale line if the average line lies on it
            if (scaleAverageLine) {
                g.setColor(COLOR_LINE_SCALE_DARK);
                g.drawLine(0, averageLine, SCREEN_WIDTH, averageLine);
            }
            // Draw average line
            g.setColor(COLOR_LINE_AVERAGE);
            for (int i = 2; i < SCREEN_WIDTH; i += 10) {
                g.drawLine(i, averageLine, i + 4, averageLine);
            }
        }

        // Back to full width after the line wipe.
        g.setClip(0, 0, SCREEN_WIDTH, CLIPH);

        int barNumberXOffset = 0;
        int barHeight = 0;
        int barThisX = 0;
        int yOffset = 0;
        int reflectionAdjustment = 0;
        int statusBarTextColor = 0;

        // Position of the animated person
        int walkingPersonX = 0;
        int walkingPersonY = 0;

        // Draw bars
        for (int i = 0; i != stepsLastWeek.length; i++) {

            // Compute the offsetting
            barNumberXOffset = (int) MathUtils.round(Math.abs(i - 3) * 1.2);
            // Horizontal perspective offset, symmetric around the middle bar (i == 3). With
            // round-to-nearest the offsets are -4, -2, -1, 0, 1, 2, 4. Negative offsets put the
            // side face right of the bar, positive ones left of it, and the middle bar has none.
            if (i - 3 < 0) {
                barNumberXOffset *= -1;
            }

            // Bar position
            barHeight = (int) (stepsLastWeek[i] * scaleFactor) + 1;
            // Height is scaled to the 70 px scale plus 1, so any day is at least 1 px high. Bars
            // are 30 px apart, starting at x 30 (30, 60, ... 210).
            barThisX = coordsBarStartX + (coordsBarWidth + coordsBarDistance) * i;

            // Correction if reflection are bigger than the bar height
            if (barHeight < imageBarReflection.getHeight()) {
                // A bar lower than the reflection image shifts the reflection up by the missing
                // height / 1.75, so its top part falls outside the clip set below.
                reflectionAdjustment = (int) MathUtils.round((imageBarReflection.getHeight()
                                                              - barHeight) / 1.75);
            } else {
                reflectionAdjustment = 0;
            }

            // Reflection
            if (stepsLastWeek[i] != 0) {

                // Offsetting
                if (barNumberXOffset > 0) {
                    // For a positive offset an extra reflection slice, offset + 2 px wide and
                    // raised by the offset, is drawn left of the bar under its side face. The next
                    // branch mirrors this on the right for negative offsets.
                    g.setClip(barThisX - 2 - barNumberXOffset, coordsBarStartY - 4
                              - Math.abs(barNumberXOffset), barNumberXOffset + 2,
                              imageBarReflection.getHeight());
                    g.drawImage(imageBarReflection, barThisX - 2 - barNumberXOffset,
                                coordsBarStartY - 4 - Math.abs(barNumberXOffset)
                                - reflectionAdjustment, Graphics.TOP | Graphics.LEFT);
                } else if (barNumberXOffset < 0) {
                    g.setClip(barThisX - 2 + coordsBarWidth, coordsBarStartY - 4
                              - Math.abs(barNumberXOffset), Math.abs(2 - barNumberXOffset),
                              imageBarReflection.getHeight());
                    g.drawImage(imageBarReflection, barThisX - 2 + coordsBarWidth,
                                coordsBarStartY - 4 - Math.abs(barNumberXOffset)
                                - reflectionAdjustment, Graphics.TOP | Graphics.LEFT);
                }

                // Draw the original rectangle
                g.setClip(barThisX - 2, coordsBarStartY - 2, imageBarReflection.getWidth(),
                          imageBarReflection.getHeight());
                g.drawImage(imageBarReflection, barThisX - 2,
                            coordsBarStartY - 2 - reflectionAdjustment,
                            Graphics.TOP | Graphics.LEFT);
            }

            //Don't forget to reset the clip
            g.setClip(CLIPX, CLIPY, CLIPW, CLIPH);


            // Shadow
            if (stepsLastWeek[i] != 0) {
                // The shadow follows the side face by half the offset; an offset of -4 moves it 2
                // px right.
                g.drawImage(imageBarShadow,
                            barThisX + coordsShadowDisplacementX - barNumberXOffset / 2 + 1,
                            coordsBarStartY + coordsShadowDisplacementY,
                            Graphics.TOP | Graphics.LEFT);
            }

            // 3D-effect correction: [0] height correction, [1] perspective depth
            int[] barAnimation;
            barAnimation = new int[2];
            final int _3D_CORRECT_NOMINATOR = 8;

            // Taller bars are stretched by up to 8 px and lose perspective depth in turn: [0] =
            // round(8 * height / 70) and [1] = 8 - [0]. Height 36 gives 4 and 4, height 71 gives 8
            // and 0, height 1 gives 0 and 8. Since the height is at most 71, [1] stays at 0 or
            // more.
            barAnimation[0] = (int) MathUtils.round((double) (_3D_CORRECT_NOMINATOR * barHeight)
                                                    / coordsScaleHeight);
            barAnimation[1] = _3D_CORRECT_NOMINATOR - barAnimation[0];
            // The stretched height is used for everything below, including the walking person, so
            // this must come before the dayOfWeek check.
            barHeight += barAnimation[0];

            // A 3d look...
            int top3DExpand = 0;
            // ...on top
            int top3DBottom = 0;

            if (i == dayOfWeek) {
                // The walking person stands on top of today's bar
                walkingPersonX = coordsBarStartX + (coordsBarWidth + coordsBarDistance - 1)
                                 * dayOfWeek - 1 - (6 - dayOfWeek) / 2;
                // X = 30 + 29 * day - 1 - (6 - day) / 2, so Thursday (3) gives 115. Y sits 2 px
                // below the stretched bar top, raised by half the perspective depth.
                walkingPersonY = coordsBarStartY - barHeight + 2 - (int) MathUtils.round(
                                     barAnimation[1] / 2.0);
            }

            // One side-face row is drawn per pixel of offset, from the outermost j towards 0. j ==
            // 0 is never drawn and a zero offset skips the loop, so the division by the offset
            // below cannot be by zero.
            for (int j = barNumberXOffset; j != 0; ) {
                // Offset and dark side
                yOffset = (int) MathUtils.round(
                              (double) (Math.abs(j) * barAnimation[1])
                              / Math.abs(barNumberXOffset) - Math.abs(j));
                // yOffset = round(|j| * depth / |offset| - |j|). With offset 4 and depth 8, j 4
                // gives 4 and j 1 gives 1; with depth equal to the offset it is 0.
                top3DExpand = Math.abs(j);
                if (stepsLastWeek[i] != 0) {
                    if (stepsLastWeek[i] >= HEALTH_GOAL) {
                        if (i > dayOfWeek) {
                            g.setColor(COLOR_BAR_HEALTH_AFTER_SIDE);
                        } else {
                            g.setColor(COLOR_BAR_HEALTH_SIDE);
                        }
                    } else {
                        if (i < dayOfWeek) {
                            g.setColor(COLOR_BAR_BEFORE_SIDE);
                        } else if (i > dayOfWeek) {
                            g.setColor(COLOR_BAR_AFTER_SIDE);
                        } else {
                            g.setColor(COLOR_BAR_TODAY_SIDE);
                        }
                    }
                    // Once the goal is reached, future days use the after shades and today and
                    // past days the health shades. Below the goal, past, today and future each
                    // have their own shade.
                    g.fillRect(barThisX - j, coordsBarStartY - barHeight - top3DExpand - yOffset,
                               coordsBarWidth, barHeight - top3DExpand + yOffset);

                    // ...and on the top
                    top3DBottom = yOffset + 1;
                    if (stepsLastWeek[i] >= HEALTH_GOAL) {
                        if (i > dayOfWeek) {
                            g.setColor(COLOR_BAR_HEALTH_AFTER_TOP);
                        } else {
                            g.setColor(COLOR_BAR_HEALTH_TOP);
                        }
                    } else {
                        if (i < dayOfWeek) {
                            g.setColor(COLOR_BAR_BEFORE_TOP);
                        } else if (i > dayOfWeek) {
                            g.setColor(COLOR_BAR_AFTER_TOP);
                        } else {
                            g.setColor(COLOR_BAR_TODAY_TOP);
                        }
                    }
                    // Top 3d shade
                    g.fillRect(barThisX - j + (barNumberXOffset > 0 ? 1 : 0),
                               coordsBarStartY - barHeight - top3DExpand - yOffset,
                               coordsBarWidth - 1, top3DBottom);
                    // Draw shade line to the top
                    g.drawLine(barThisX - j,
                               coordsBarStartY - barHeight - Math.abs(j) - yOffset,
                               barThisX - j + coordsBarWidth - 1,
                               coordsBarStartY - barHeight - Math.abs(j) - yOffset);

                }
                if (barNumberXOffset < 0) {
                    j++;
                } else {
                    j--;
                }
            } // Offset and dark side

            // The sides come first so the front face, painted afterwards, covers the overlap. For
            // the middle bar the top colour fills the height plus the depth, and the front then
            // covers all but a strip of depth px at the top.
            if (stepsLastWeek[i] != 0) {
                // No offset: draw the top directly
                if (barNumberXOffset == 0) {
                    if (stepsLastWeek[i] >= HEALTH_GOAL) {
                        if (i > dayOfWeek) {
                            g.setColor(COLOR_BAR_HEALTH_AFTER_TOP);
                        } else {
                            g.setColor(COLOR_BAR_HEALTH_TOP);
                        }
                    } else {
                        if (i < dayOfWeek) {
                            g.setColor(COLOR_BAR_BEFORE_TOP);
                        } else if (i > dayOfWeek) {
                            g.setColor(COLOR_BAR_AFTER_TOP);
                        } else {
                            g.setColor(COLOR_BAR_TODAY_TOP);
                        }
                    }
                    // Top
                    g.fillRect(barThisX, coordsBarStartY - barHeight - barAnimation[1],
                               coordsBarWidth, barHeight + barAnimation[1]);
                }

                if (stepsLastWeek[i] >= HEALTH_GOAL) {
                    if (i > dayOfWeek) {
                        g.setColor(COLOR_BAR_HEALTH_AFTER_FRONT);
                    } else {
                        g.setColor(COLOR_BAR_HEALTH_FRONT);
                    }
                } else {
                    if (i < dayOfWeek) {
                        g.setColor(COLOR_BAR_BEFORE_FRONT);
                    } else if (i > dayOfWeek) {
                        g.setColor(COLOR_BAR_AFTER_FRONT);
                    } else {
                        g.setColor(COLOR_BAR_TODAY_FRONT);
                    }
                }
                // Front
                g.fillRect(barThisX, coordsBarStartY - barHeight, coordsBarWidth, barHeight);

                if (stepsLastWeek[i] >= HEALTH_GOAL) {
                    if (i > dayOfWeek) {
                        g.setColor(COLOR_BAR_HEALTH_AFTER_TOP);
                    } else {
                        g.setColor(COLOR_BAR_HEALTH_TOP);
                    }
                } else {
                    if (i < dayOfWeek) {
                        g.setColor(COLOR_BAR_BEFORE_TOP);
                    } else if (i > dayOfWeek) {
                        g.setColor(COLOR_BAR_AFTER_TOP);
                    } else {
                        g.setColor(COLOR_BAR_TODAY_TOP);
                    }
                }
                // Draw shade line to the top
                g.drawLine(barThisX, coordsBarStartY - barHeight - 1,
                           barThisX + coordsBarWidth - 1, coordsBarStartY - barHeight - 1);
            }

            // Weekday name, first a shadow
            FontRenderer.drawText(g, barThisX + coordsBarWidth / 2 + 2, coordsBarTextY + 1,
                                  Graphics.HCENTER, FontRenderer.FONT_SMALL, COLOR_TEXT_HEADLINES,
                                  textWeekdays[i]);

            // Labels of later days are dimmed; green marks a reached goal.
            if (i > dayOfWeek) {
                if (stepsLastWeek[i] >= HEALTH_GOAL) {
                    statusBarTextColor = COLOR_TEXT_HEALTH_AFTER;
                } else {
                    statusBarTextColor = COLOR_TEXT_PASTWEEK;
                }
            } else {
                if (stepsLastWeek[i] >= HEALTH_GOAL) {
                    statusBarTextColor = COLOR_TEXT_HEALTH;
                } else {
                    statusBarTextColor = COLOR_TEXT_THISWEEK;
                }
            }
            FontRenderer.drawText(g, barThisX + coordsBarWidth / 2 + 1, coordsBarTextY,
                                  Graphics.HCENTER, FontRenderer.FONT_SMALL, statusBarTextColor,
                                  textWeekdays[i]);
        }       // Draw bars

        // Paint man on actual day-bar, clipped to a single animation frame
        g.setClip(walkingPersonX, walkingPersonY - imageWalkingPersonWhite.getHeight(),
                  WALKING_PERSON_ANIM_FRAMES + 2, imageWalkingPersonWhite.getHeight() - 2);
        // The figure turns green once today reaches the goal. The clip is one frame wide (28 + 2 =
        // 30 px) and leaves out the bottom 2 rows; shifting the strip left by counter * 30 shows
        // frame number counter.
        g.drawImage((stepsToday >= HEALTH_GOAL ? imageWalkingPersonHealth
                                               : imageWalkingPersonWhite),
                    walkingPersonX - walkingPersonAnimationCounter * (WALKING_PERSON_ANIM_FRAMES + 2),
                    walkingPersonY, Graphics.LEFT | Graphics.BOTTOM);
        g.setClip(CLIPX, CLIPY, CLIPW, CLIPH);
        // Update counter to next frame, if needed
        if (manIsMoving || !manIsMoving && walkingPersonAnimationCounter != 15) {
            // Frame 15 is the resting frame. While moving, every paint advances one frame modulo
            // 28; after moving stops, the figure keeps walking until it is back at 15.
            walkingPersonAnimationCounter = (walkingPersonAnimationCounter + 1) % WALKING_PERSON_ANIM_FRAMES;
        }
        g.setClip(CLIPX, CLIPY, CLIPW, CLIPH);
        // Draw the dynamic background image
        g.drawImage(imageResultsBackground, 0, coordsTextBackgroundY,
                    Graphics.TOP | Graphics.LEFT);

        // Build the string to print

        // Current step count (steps today)
        String textToDraw = new StringBuffer().append(stepsToday).toString();
        // Health goal
        String textToDrawHealth = String.valueOf(HEALTH_GOAL);
        // 3. Daily average
        String textToDrawAverage = new StringBuffer().append(dailyAverage).toString();
        // Co2
        String textToDrawCO2 = new StringBuffer(String.valueOf(co2Saved)).append("g").toString();
        // Bottom-left small
        FontRenderer.drawText(g, coordsLeftTextSmallX, coordsLeftTextSmallY, Graphics.LEFT,
                              FontRenderer.FONT_SMALL,
                              COLOR_TEXT_HEADLINES, textStepsToday);

        // Bottom-left big
        // Same as below, first a shadow
        FontRenderer.drawText(g, coordsLeftTextBigX + 1, coordsLeftTextBigY + 1, Graphics.LEFT,
                              FontRenderer.FONT_LARGE, COLOR_TEXT_SHADOW, textToDraw);
        // Today's count turns green at the goal. Its shadow is drawn first, 1 px right and down,
        // so the text lies on top.
        FontRenderer.drawText(g, coordsLeftTextBigX, coordsLeftTextBigY, Graphics.LEFT,
                              FontRenderer.FONT_LARGE, (stepsToday >= HEALTH_GOAL
                                  ? COLOR_TEXT_HEALTH : COLOR_TEXT_STEPS), textToDraw);

        // Animate the right part of bottom: Define the clipping of the on the right side of the screen...
        if (switchStage == 0) {
            // ... animate to the left side (fade out)
            g.setClip(0, 0, switchText, CLIPH);
        } else {
            // ...animate to the right-hand side (fade in)
            g.setClip(switchText, 0, SCREEN_WIDTH - switchText, CLIPH);
        }

        // The right value uses the same wipe as the goal line, driven by switchText, which moves
        // half as fast.
        if (LoopState == SHOW_HEALTH) {
            // Bottom small right
            FontRenderer.drawText(g, coordsRightTextSmallX, coordsRightTextSmallY, Graphics.RIGHT,
                                  FontRenderer.FONT_SMALL, COLOR_TEXT_HEADLINES,
                                  textHealthGoal);
            // Bottom big right
            // Draw a shadow
            FontRenderer.drawText(g, coordsRightTextBigX + 1, coordsRightTextBigY + 1, Graphics.RIGHT,
                                  FontRenderer.FONT_MEDIUM, COLOR_TEXT_SHADOW, textToDrawHealth);
            FontRenderer.drawText(g, coordsRightTextBigX, coordsRightTextBigY, Graphics.RIGHT,
                                  FontRenderer.FONT_MEDIUM, COLOR_TEXT_HEALTH, textToDrawHealth);
        } else if (LoopState == DAILY_AVERAGE) {
            // Bottom small right
            FontRenderer.drawText(g, coordsRightTextSmallX, coordsRightTextSmallY, Graphics.RIGHT,
                                  FontRenderer.FONT_SMALL, COLOR_TEXT_HEADLINES,
                                  textDailyAverage);
            // Bottom big right
            // Will draw a shadow
            FontRenderer.drawText(g, coordsRightTextBigX + 1, coordsRightTextBigY + 1, Graphics.RIGHT,
                                  FontRenderer.FONT_MEDIUM, COLOR_TEXT_SHADOW, textToDrawAverage);
            FontRenderer.drawText(g, coordsRightTextBigX, coordsRightTextBigY, Graphics.RIGHT,
                                  FontRenderer.FONT_MEDIUM, COLOR_TEXT_AVERAGE, textToDrawAverage);
        } else if (LoopState == CO2_SAVED) {
            // Bottom small right
            g.drawImage(imageEcoIcon, coordsRightEcoIconX + 70, coordsRightEcoIconY + 3, Graphics.TOP | Graphics.RIGHT);
            // Bottom big right
            // Will draw a shadow
            FontRenderer.drawText(g, coordsRightTextBigX + 1, coordsRightTextBigY + 1, Graphics.RIGHT,
                                  FontRenderer.FONT_MEDIUM, COLOR_TEXT_SHADOW, textToDrawCO2);
            FontRenderer.drawText(g, coordsRightTextBigX, coordsRightTextBigY, Graphics.RIGHT,
                                  FontRenderer.FONT_MEDIUM, COLOR_TEXT_AVERAGE, textToDrawCO2);
        }
        //Don't forget to reset the clip
        g.setClip(CLIPX, CLIPY, CLIPW, CLIPH);

    }
  /**
    * Finds the biggest number of steps per day in the last week.
    *
    * @return the biggest number of steps per day in the last week
    */
    private final int getBiggestNumberOfSteps() {
        // An all-zero week yields 0, which keeps the scale at the health goal.
        int max = 0;
        for (int i = 0; i != stepsLastWeek.length; i++) {
            if (stepsLastWeek[i] > max) {
                max = stepsLastWeek[i];
            }
        }
        return max;
    }

    // Calculates the daily average from the last week, excluding today
    private final int getDailyAverage() {
        // No days with steps gives 0 instead of a division by zero.
        if (daysWithStepsLastWeek == 0) {
            return 0;
        }
        int valueSum = 0;
        for (int i = 0; i != stepsLastWeek.length; i++) {
            if (i != dayOfWeek) {
                valueSum += stepsLastWeek[i];
            }
        }
        // The sum of all days except today is divided by daysWithStepsLastWeek as given, not by 6;
        // 21000 over 3 days gives 7000. Because today is left out, update() does not recompute the
        // average.
        return (int) MathUtils.round((double) valueSum / daysWithStepsLastWeek);
    }

    // =============================================================================

    /**
     * Wakes up threads waiting on the mutex.
     */
    public final void refresh() {
        synchronized (mutex) {
            mutex.notifyAll();
        }
    }

    public final void showPopup() {
        showPopup = true;
        refresh();
    }

    public final void hidePopup() {
        showPopup = false;
        refresh();
    }

    public final boolean isPopupShowing() {
        return showPopup;
    }

    // =============================================================================

    // SWITCHING TIMERS

    // Timestamp for next switch; call this if a new time for the next switch is set
    private final void setNextSwitchTimestamp() {
        nextSwitchTimestamp = System.currentTimeMillis() + SWITCH_INTERVAL;
    }

    // Checks if switch timestamp is exceeded; a timestamp too far in the future
    // (e.g. after a clock change) also counts as exceeded
    private final boolean isPastNextSwitchTimestamp() {
        // Returns false only while the timestamp is ahead by at most 2 * SWITCH_INTERVAL (16000
        // ms). If the clock is set back, for example by 10 s right after scheduling, the gap
        // becomes 18000 ms and this returns true, so a switch starts and reschedules instead of
        // waiting the extra time.
        if (System.currentTimeMillis() < nextSwitchTimestamp && nextSwitchTimestamp
                - System.currentTimeMillis() <= (SWITCH_INTERVAL * 2)) {
            return false;
        }
        return true;
    }

    // =============================================================================

  /**
    * Sets the right soft key label.
    *
    * @param isActive If true, it is in the active part, if false, it is in the idle mode
    */
    public final void setRightSoftKey(boolean isActive) {
        // Set soft key
        this.isActive = isActive;

        // Set the exit key
        if (rskCommand != null) {
            removeCommand(rskCommand);
        }
        // A Command's label cannot be changed, so a new one replaces the old. On the first call
        // rskCommand is null and there is nothing to remove (MicroEmulator's removeCommand does
        // not ignore null). Active mode shows the exit label, otherwise back.
        rskCommand = new Command(Translator.getMessage(isActive ? "JAVAAPPS_WM_EXIT_SK"
                                                       : "JAVAAPPS_WM_BACK_SK"), Command.EXIT, 1);
        addCommand(rskCommand);
    }

  /**
    * This method is called when this display is made visible.
    */
  protected final void showNotify() {
      super.showNotify();
      // Check if language has changed, if so initialize localization and update the language
      if (Translator.localeHasChanged()) {
          // The locale is set up again before updateLanguage, so the texts re-read below come from
          // the new locale.
          Translator.initLocalizationSupport();
      }
      updateLanguage();
      // Request a refresh if the day has changed
      if (DateUtils.getMillisToday() != millisToday) {
          eventListener.requestUpdate(this);
      }
      // Start animation
      animationInterval = ANIMATION_INTERVAL_ANIMATE;
      // Restores the 50 ms interval and resumes repaints. A thread is created only if stop or
      // hideNotify cleared the last one.
      doAnimate = true;
      if (paintThread == null) {
          paintThread = new Thread(this);
          paintThread.start();
      }
      // Notify that the screen is on
      eventListener.screenIsOn();
  }

  /**
    * This method is called when this display is made invisible.
    */
  protected final void hideNotify() {
      super.hideNotify();
      // Stop the animation and the paint thread
      doAnimate = false;
      // Like stop(), and clearing doAnimate also stops repaints and day checks at once.
      run = false;
      paintThread = null;
      eventListener.screenIsOff();
  }

  /*
      * (non-Javadoc)
      * @see javax.microedition.lcdui.CommandListener#
      * commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
      */
  public void commandAction(Command command, Displayable displayable) {
      // The command is passed on as key code -7, so the listener handles it through keyPressed.
      if (command == rskCommand) {
          // Right soft key code
          eventListener.keyPressed(-7);
      }
  }
  }
