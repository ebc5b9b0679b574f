package com.sonyericsson.walkmate.datastore;

import com.sonyericsson.walkmate.utils.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The application data store class or in other words Records Store Management class that wraps all 
 * kinds of the data storage into static methods that are constantly available to use.
 */
public class Datastore {
    
    // Record store names in one place that does not cause accidentally different check
    private static final String RECORDSTORE_NAME = "PEDWPMIDLET";
    
    /**
     * Reset the step value for today to zero and save it.
     * @throws RecordStoreException
     */
    public static final void resetStepsForToday() throws RecordStoreException {
        // Writes a zero under today's date.
        setStepsForToday( 0 );
    }
    
    /**
     * Set the step values that are counted for today.
     * 
     * @param steps
     * @throws RecordStoreException
     */
    public static final void setStepsForToday( int steps ) throws RecordStoreException {
        // The date comes from the system clock at call time. Near midnight it can differ from the
        // day the caller was counting.
        int[] date = DateUtils.convertMillisToDate( System.currentTimeMillis() );
        setSteps( steps, date[0], date[1], date[2] );
    }
    
    /**
     * Set the steps of the specific day that is indicated by parameters.
     * 
     * @param steps Steps amount.
     * @param year  Year.
     * @param month Month.
     * @param day   Day.
     * @throws RecordStoreException
     */
    public static final void setSteps( int steps, int year, int month, int day ) throws RecordStoreException {
        // Write step data
        RecordStore recordStore = RecordStore.openRecordStore( Datastore.RECORDSTORE_NAME, true );
        // Each record is 8 bytes: a short year, a byte month, a byte day and an int steps value.
        // Updating the matching record instead of adding a new one keeps at most one record per
        // date, and getRecordId relies on that.
        int recordID = getRecordId( recordStore, year, month, day );
        byte[] data = null;
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream( byteOutputStream );
        try {
            // Year
            outputStream.writeShort( (short) year );
            
            // Month
            outputStream.writeByte( (byte) month );
            
            // Day
            outputStream.writeByte( (byte) day );
            
            // Steps for the day
            outputStream.writeInt( steps );
            
            // Write the data to the byte array
            outputStream.flush();
            data = byteOutputStream.toByteArray();
            outputStream.close();
        }
        catch( IOException ioe ) {
            ioe.printStackTrace();
        }
        // data is null only if serializing failed. In that case nothing is written, but the store
        // is still closed.
        if( recordID != -1 && data != null ) {
            // Record is found update it
            recordStore.setRecord( recordID, data, 0, data.length );
        }
        else if( data != null ) {
            // Record was not found add it
            if( recordStore.getNumRecords() == 7 ) {
                // When record store is full check the obsoletes and remove them
                int[] record = getObsoleteRecordIds( recordStore, (short) year, (byte) month, (byte) day );
                // A full store of seven records is trimmed to a rolling week before the add.
                // Example: adding day 10 removes day 3 and earlier, plus any day after 10, and
                // keeps days 4 to 9.
                for( int i =0; i!=record.length; i++ ) {
                    // Remove old records
                    recordStore.deleteRecord( record[i] );
                }
            }
            
            recordStore.addRecord( data, 0, data.length );
        }
        recordStore.closeRecordStore();
    }
    
    /**
     * Get steps that are taken today. 
     * 
     * @return Steps.
     * @throws RecordStoreException
     */
    public static final int getStepsForToday() throws RecordStoreException {
        int[] date = DateUtils.convertMillisToDate( System.currentTimeMillis() );
        int steps = getSteps( date[0], date[1], date[2] );
        
        // A missing record counts as zero steps for today.
        if( steps == -1 ) {
            // No record found set zero steps
            steps = 0;
        }
        
        return steps;
    }
    
    /**
     * Get steps that has been taken for a specific day that is defined by the parameters.
     * 
     * @param year Year.
     * @param month Month.
     * @param day Day.
     * @return Steps, or -1 if no record is found.
     * @throws RecordStoreException
     */
    private static final int getSteps( int year, int month, int day ) throws RecordStoreException {
        // Read step data
        RecordStore recordStore = RecordStore.openRecordStore( Datastore.RECORDSTORE_NAME, true );
        int recordID = getRecordId( recordStore, year, month, day );
        // -1 means there is no record for the date, or its bytes could not be read.
        int data = -1;
        
        if( recordID != -1 ) {
            // Record is found
            byte[] stepDataInfo = recordStore.getRecord( recordID );
            DataInputStream inputStream = new DataInputStream( new ByteArrayInputStream(stepDataInfo) );
            
            try {
                // Skip date
                inputStream.readShort(); // Year
                inputStream.readByte();  // Month
                inputStream.readByte();  // Day
                
                // Steps
                data = inputStream.readInt();
                inputStream.close();
            } 
            catch( IOException ioe ) {
                ioe.printStackTrace();
            }
        }
        recordStore.closeRecordStore();
        
        return data;
    }
    
    /**
     * Get steps that has been taken from today to six days back. Will return an array containing seven intergers
     * tha contain step amount, indexed by day of the week. If no steps are found than zeros will fill the array.
     * 
     * @return Step counts.
     * @throws RecordStoreException
     */
    public static final int[] getStepsForLastWeek() throws RecordStoreException {
        int[] weekSteps = new int[7];
        int[] date = DateUtils.convertMillisToDate( System.currentTimeMillis() );
        // Whole days of 86,400,000 ms (24 h) are subtracted from this value to reach each earlier
        // date.
        long startTime = DateUtils.convertDateToMillis( (short) date[0], (byte) date[1], (byte) date[2] );
        int today = DateUtils.convertMillisToDayOfWeek( startTime );
        long aDay = 86400000L;
        
        for( int delta =0; delta != 7; delta++ ) {
            // Go through the days one by one from today backwards
            date = DateUtils.convertMillisToDate( startTime - delta*aDay );
            // The slot is today's weekday minus delta, wrapped to 0..6. Adding 7 keeps the left
            // operand of % from going negative, since Java's % keeps the sign of the dividend.
            // Example: today 2 and delta 3 give (7-3+2)%7 = 6.
            int steps = getSteps( date[0], date[1], date[2] );
            if( steps == -1 ) {
                // No record found set zero steps
                steps = 0;
            }
            
            // Assign steps to correct day
            weekSteps[( 7-delta+today )%7] = steps; 
        }
        
        return weekSteps;
    }
    
    /**
     * Get the amount of the six days before today that have a stored step value.
     * 
     * @return Days where steps are counted
     * @throws RecordStoreException
     */
    public static final int getDaysWithStepsLastWeek() throws RecordStoreException {
        int daysWithSteps = 0;
        int[] date = DateUtils.convertMillisToDate( System.currentTimeMillis() );
        // Today is left out
        long startTime = DateUtils.convertDateToMillis( (short) date[0], (byte) date[1], (byte) date[2] );
        int today = DateUtils.convertMillisToDayOfWeek( startTime );
        long aDay = 86400000L;
        
        // Starting at 1 leaves today out, so the result is 0 to 6. A stored zero still counts,
        // because only a missing record reads as -1.
        for( int delta =1; delta != 7; delta++ ) {
            // Go through the days one by one from yesterday backwards
            date = DateUtils.convertMillisToDate( startTime - delta*aDay );
            int steps = getSteps( date[0], date[1], date[2] );
            
            if( steps != -1 ) {
                // Record is found
                ++daysWithSteps;
            }
        }
        
        return daysWithSteps;
    }
    
    /**
     * Get the record identity by giving the parameters to point the specific record. The identity can be used to
     * update the record.
     * 
     * @param recordStore Record store where search will do filtering.
     * @param year Year.
     * @param month Month.
     * @param day Day.
     * @return Identity if found, otherwise -1.
     */
    private static final int getRecordId( RecordStore recordStore, final int year, 
                                          final int month, final int day ) {
        /**
         * Inner class used as filter (anonymous)to inspect the record store file for the records or record
         * if found.
         */
        RecordFilter recordFilter = new RecordFilter() {          
            public boolean matches( byte[] stepDataInfo ) {
                DataInputStream inputStream = new DataInputStream( new ByteArrayInputStream(stepDataInfo) );
                try {
                    // Use with parameters
                    short recordYear = inputStream.readShort();
                    byte recordMonth = inputStream.readByte();
                    byte recordDay = inputStream.readByte();
                    inputStream.close();
                    
                    // Every stored date field must equal the requested one for a match.
                    if( year != recordYear || month != recordMonth || day != recordDay ) {
                        return false;
                    }
                    
                    // Match if date matches
                    return true;
                }
                catch( IOException ioe ) {
                    ioe.printStackTrace();
                    return false;
                }
            } 
        };
        
        // Try to get the record based on filter information
        int record = -1;
        try {
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords( recordFilter, null, false );
            if( recordEnumeration.hasNextElement() ) {
                // Only the first matching record id is used.
                record = recordEnumeration.nextRecordId();
            }
            recordEnumeration.destroy();
        }
        catch( RecordStoreException rse ) {
            rse.printStackTrace();
        }
        return record;
    }
    
    /**
     * Get the identities of the records that are later than the given date or a week or more before it.
     * The identities are returned into int array.
     * 
     * @param recordStore Record store where search will do filtering.
     * @param year Year.    
     * @param month Month.
     * @param day Day.
     * @return Identities if found. Or empty array.
     */
    private static final int[] getObsoleteRecordIds( RecordStore recordStore, final short year, 
                                                    final byte month, final byte day ) {
        // Records are compared by their dates converted to millis. sevenDays is 7 × 86,400,000 ms.
        final long currentMillis = DateUtils.convertDateToMillis( year, month, day );
        final long sevenDays = 604800000L;
        final long oneWeekBackMillis = currentMillis - sevenDays;
        
        /**
         * Inner class used as filter (anonymous)to inspect the record store file for the records or record
         * if found.
         */
        RecordFilter recordFilter = new RecordFilter() {          
            public boolean matches( byte[] stepDataInfo ) {
                DataInputStream inputStream = new DataInputStream( new ByteArrayInputStream(stepDataInfo) );
                try {
                    // Read data
                    short recordYear = inputStream.readShort();
                    byte recordMonth = inputStream.readByte();
                    byte recordDay = inputStream.readByte();
                    inputStream.close();
                    
                    long millis = DateUtils.convertDateToMillis( recordYear, recordMonth, recordDay );
                    // A record is obsolete if it is dated after the new date, or seven or more
                    // days before it. The new date and the six days before it are kept.
                    if( millis > currentMillis || millis <= oneWeekBackMillis ) {
                        // Record is obsolete
                        return true;
                    }
                    return false;
                }
                catch( IOException ioe ) {
                    ioe.printStackTrace();
                }
                return false;
            } 
        };
        
        // Get the records based on filter information
        int[] recordIds = null;
        try {
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords( recordFilter, null, false );
            // The array is sized from the enumeration's count before the ids are collected.
            recordIds = new int[recordEnumeration.numRecords()];
            byte index = 0;
            while( recordEnumeration.hasNextElement() ) {
                recordIds[index++] = recordEnumeration.nextRecordId();
            }
            recordEnumeration.destroy();
        }
        catch( RecordStoreException rse ) {
            rse.printStackTrace();
        }
        return recordIds;
    }
}
