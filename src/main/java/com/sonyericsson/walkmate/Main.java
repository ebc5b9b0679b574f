package com.sonyericsson.walkmate;

import com.sonyericsson.walkmate.datastore.Datastore;
import com.sonyericsson.walkmate.gui.GUI;
import com.sonyericsson.walkmate.mvc.AObservable;
import com.sonyericsson.walkmate.mvc.IEventListener;
import com.sonyericsson.walkmate.mvc.IObservable;
import com.sonyericsson.walkmate.mvc.IObserver;
import com.sonyericsson.walkmate.pedometer.ST_Pedometer;
import com.sonyericsson.walkmate.utils.DateUtils;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

/**
 * The MIDlet links the pedometer to the GUI. It receives step increments from the pedometer, keeps
 * today's running total, saves it to the record store, and passes the new total on to its own
 * observers.
 */
public class Main extends MIDlet implements IObservable, IObserver, IEventListener {

    // Flag that tells if the application is running
    private boolean appIsRunning = false;
    
    // Observable object
    private AObservable observable;
    
    // The MIDlets GUI
    private GUI gui;
    
    // If the information if the application screen is active needs to be set
    private boolean isActiveSet;
    
    // Information if the application screen is currently active
    private boolean isActive;
    
    // The pedometer service module
    private ST_Pedometer pedometer;
    
    // The amount of steps for today
    private int stepsToday;
    
    // Steps of the last seven days, indexed by day of the week
    private int[] stepsLastWeek;
    
    // The amount of days before today that have a stored step value
    private int daysWithStepsLastWeek;
    
    // The milliseconds of the current day
    // This value is used to indicate when the day changes and the application needs to be reset
    private long millisToday;
    
    // The last milliseconds when steps are saved to record store
    // This value is used to reduce the save intervals
    private long millisLastSave;
    
    // The last steps when step counter was saved to record store
    private int stepsLastSave;
    
    // The interval used when saving the step counter to record store
    private final long SAVE_INTERVAL=60000L;
    
    /**
     * MIDP calls startApp again when the MIDlet resumes after pauseApp. The appIsRunning guard
     * stops the pedometer, GUI and observer chain from being created a second time.
     */
    public final void startApp() {
        // Make sure that start app is not called twice
        if( this.appIsRunning ) {
            return;
        }
        this.appIsRunning = true;
        this.isActiveSet = false;
        
        // Setup the observable
        this.observable = new AObservable(){};

        // Initialize step values
        this.initializeSteps();
        
        // Start the pedometer module
        this.pedometer = new ST_Pedometer();
        // initializeSteps has already run by this point, so initializeGUI below gets the loaded
        // week values.
        if( !this.pedometer.start() ){
            // Pedometer is not available continue no further
            this.notifyDestroyed();
            return;
        }
        
        // Create, start GUI and pass in the Listener
        this.gui = new GUI( this );
        if( !this.gui.start() ){
            this.destroyApp( true );
            this.notifyDestroyed();
            return;
        }
        this.gui.initializeGUI( this.stepsLastWeek, this.daysWithStepsLastWeek, DateUtils.getDayOfWeekToday() );
        
        // Display GUI
        Display.getDisplay( this ).setCurrent( this.gui );
        
        // Register the observable, observer
        this.pedometer.addObserver( this );
        // Events flow from the pedometer to update() here, and from there to the GUI.
        this.addObserver( this.gui );

        // Save current time so that next day enter can be checked
        this.millisToday = DateUtils.getMillisToday();
        // The save timer starts now, so the first save by interval cannot happen before
        // SAVE_INTERVAL has passed.
        this.millisLastSave = DateUtils.getMillisNow();
    }

    /**
     * appIsRunning stays true, so on resume startApp only returns and the running state is kept.
     */
    public final void pauseApp() {
        this.notifyPaused();
    }

    /**
     * Only the first call does any work. pedometer is set to null, so later calls such as the one
     * from the exit key skip everything.
     */
    public final void destroyApp( boolean unconditional ) {
        if( this.pedometer != null ) {
            // Cleanup all resources when pedometer is non null 
            this.pedometer.stop();
            this.pedometer = null;
            this.gui.stop();
            this.gui = null;
            
            // When detected day is not today will save steps and initiate step counter
            if( DateUtils.getMillisToday() != this.millisToday ) {
                // The count still belongs to the date in millisToday. It is stored under that
                // date, and today's value is reloaded before the write below, so the old day's
                // steps are not saved as today's.
                this.saveSteps( this.millisToday );
                this.initializeSteps();
            }
            
            // Save the amount of today steps
            try {
                Datastore.setStepsForToday( this.stepsToday );
            } 
            catch( RecordStoreException rse ) {
                rse.printStackTrace();
            }
        }
    }

    /**
     * isActive is read only on the first screen-on. From then on it decides whether the right soft
     * key exits or hides the application.
     */
    public void screenIsOn() {
        if( !this.isActiveSet ) {
            this.isActiveSet = true;
            this.isActive = this.isActive();
            gui.setRightSoftKey( this.isActive );
        }
        
        // Stop power saving mode
        this.pedometer.allowPowerSaving( false );
    }
    
    public void screenIsOff() {
        // The host hides the screen after destroyApp too, when the pedometer is gone and the
        // count is saved.
        if( this.pedometer == null ) {
            return;
        }
        // Move to power saving mode
        this.pedometer.allowPowerSaving( true );
        
        // Skip the write when the count has not changed since the last save.
        if( this.stepsLastSave != this.stepsToday ) {
            this.saveSteps( this.millisToday );
            this.stepsLastSave = this.stepsToday;
        }
        // The save interval restarts whether or not anything was written.
        this.millisLastSave = DateUtils.getMillisNow();
    }
    
    /**
     * Saves steps and sets the RMS storage.
     * 
     * @param millis Days amount millis time.
     */
    private final void saveSteps( long millis ) {
        // Write failures are dropped without notice.
        try {
            int[] date = DateUtils.convertMillisToDate( millis );
            // Save today steps
            Datastore.setSteps( this.stepsToday, date[0], date[1], date[2] );
        }
        catch( RecordStoreException rse ) {}        
    }
    
    /**
     * Initialize the application step values.
     */
    private final void initializeSteps() {
        // -1 never equals a loaded count, so the next save check always writes, even at zero
        // steps.
        this.stepsLastSave = -1;
        try {
            // Initialize step values
            this.stepsToday = Datastore.getStepsForToday();
            this.stepsLastWeek = Datastore.getStepsForLastWeek();
            this.daysWithStepsLastWeek= Datastore.getDaysWithStepsLastWeek();
        }
        catch( RecordStoreException rse ) {
            rse.printStackTrace();
        }
    }
    
    /**
     * Check if active.
     * @return True if active.
     */
    private final boolean isActive() {
        // A flash duration of zero is used only for the return value. MIDP makes it false when
        // this display is not in the foreground.
        return Display.getDisplay( this ).flashBacklight( 0 );
    }
    
    // Called on every step update and update request, checks the day change and the save interval
    private final void checkTimeAndDate() {
        // Detected day is not today
        if( DateUtils.getMillisToday() != this.millisToday ) {
            // The save must use the old date before millisToday moves on. If the order were
            // reversed, the previous day's count would be filed under today.
            this.saveSteps( this.millisToday );

            // Save current time so that next day can be checked
            this.millisToday = DateUtils.getMillisToday();
            this.millisLastSave = DateUtils.getMillisNow();
            
            // Update application UI values
            this.initializeSteps();
            // initializeSteps has reloaded today's stored count, so counting goes on from whatever
            // is already stored for the new day.
            this.gui.initializeGUI( this.stepsLastWeek, this.daysWithStepsLastWeek, DateUtils.getDayOfWeekToday() );
        }
        else if( Math.abs(DateUtils.getMillisNow() - this.millisLastSave) > this.SAVE_INTERVAL ) {
            // Math.abs means a clock set backwards still triggers a save. With SAVE_INTERVAL at
            // 60000 ms, changed counts are written at most about once a minute while steps arrive.
            if( this.stepsLastSave != this.stepsToday ) {
                this.saveSteps( this.millisToday );
                this.stepsLastSave = this.stepsToday;
            }
            this.millisLastSave = DateUtils.getMillisNow();
        }
    }    
    
    public final void update( IObservable observable, Object arg ) {
    }

    /**
     * arg is the number of new steps. The day check runs before the addition, so steps arriving
     * after midnight are added only after the old day's total has been saved.
     */
    public final void update( IObservable observable, int arg ) {
        // Check time is still actual (i.e. current day is the same)
        this.checkTimeAndDate();
        
        this.stepsToday += arg;
        setChanged();
        notifyObservers( this.stepsToday );
    }

    public final void update( IObservable observable, String arg ) {
    }

    /**
     * Boolean events are passed straight on to the observers.
     */
    public final void update( IObservable observable, boolean arg ) {
        setChanged();
        notifyObservers( arg );
    }

    public void keyPressed( int keyCode ) {
        // Right soft key
        if( keyCode == -7 ) {
            if( this.isActive ) {
                // Cleanup and stop services and exit application
                this.destroyApp( true );
                this.notifyDestroyed();
            }
            else {
                // Bring GUI to display and take instantly null
                Display.getDisplay( this ).setCurrent( this.gui );
                // In MIDP, setCurrent(null) asks for the MIDlet to be moved to the background.
                Display.getDisplay( this ).setCurrent( null );
                Display.getDisplay( this ).setCurrent( null );
            }
        }
    }

    public final void requestUpdate( IObserver observer ) {
        // Check time if still is actual (i.e. current day is the same)
        this.checkTimeAndDate();
    }
    
    public final void addObserver( IObserver observer ) {
        this.observable.addObserver( observer );
    }

    public final void removeObserver( IObserver observer ) {
        this.observable.removeObserver( observer );
    }

    public final void notifyObservers( Object value ) {
        this.observable.notifyObservers( value );
    }

    public final void notifyObservers( int value ) {
        this.observable.notifyObservers( value );
    }

    public final void notifyObservers( String value ) {
        this.observable.notifyObservers( value );
    }
    
    public final void notifyObservers( boolean value ) {
        this.observable.notifyObservers( value );
    }    
    
    public final void setChanged() {
        this.observable.setChanged();
    }    
}
