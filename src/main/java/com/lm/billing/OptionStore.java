/*
 * Persists single string options in MIDP record stores, one store per key holding one record. Also
 * provides helpers that wrap text to a pixel width and return a per-application numeric id,
 * created once and then reused from storage. The constructor turns a key string into a 256-byte
 * permutation in the manner of the RC4 key schedule.
 */
package com.lm.billing;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public class OptionStore{
    private byte[] keyState;
    
    public OptionStore(String key) {
        int i,j=0,k=0;
        byte[] intermediateKey = key.getBytes();
        
        keyState = new byte[256];
        for (i = 0; i < 256; i++) {
            keyState[i] = (byte) i;
        }
        
        for (i = 0; i < 256; i++) {
            // Key bytes are signed, so a byte can add a negative amount; masking with 255 keeps j
            // within 0..255. k cycles through the key, reusing it when the key is shorter than 256
            // bytes.
            j = (intermediateKey[k] + keyState[i] + j) & 255;
            byte intermediate = keyState[i];
            keyState[i] = keyState[j];
            keyState[j] = intermediate;
            k = (k + 1) % intermediateKey.length;
        }        
    } 

    /**
     * Creates the store if needed and overwrites record 1 when a record exists; otherwise it adds
     * the first record, which gets id 1 in a fresh store. Any record store error is logged and
     * gives false.
     */
    public boolean storeOption(String key, String data) {
        RecordStore rs = null;
        boolean rv = false;
        
        try {
            rs = RecordStore.openRecordStore(key, true);
            
            if(rs != null) {
                byte[] options = data.getBytes();
                
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(1, options, 0, options.length);
                } else {
                    rs.addRecord(options, 0, options.length);
                }
                rv = true;
            }
            
        } catch (Exception ex){
            System.out.println("ERR:bStoreOptions:" + ex.getMessage());
            rv = false;
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
        
        return rv;
    }
    
    /**
     * Returns an empty string when the store is missing, empty or unreadable, so a caller cannot
     * tell a missing option from an empty one.
     */
    public String loadOption(String key) {
        String rData = "";
        RecordStore rs = null;
        
        try {
            rs = RecordStore.openRecordStore(key, false);
            
            if (rs.getNumRecords() > 0) {
                rData =  new String(rs.getRecord(1));
            }
        } catch (Exception ex) {
            System.out.println("ERR:bGetStoredOptions:" + ex.getMessage());
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ex) {}
        }
        
        return rData;    
    }  
    
    public boolean deleteStore(String key) {
        try {
            RecordStore.deleteRecordStore(key);
        } catch (Exception ex) { 
            return false;
        }
        
        return true;        
    }
    
    /**
     * Greedy word wrap on single spaces: words are added to the current line until its width in
     * font exceeds tWidth, then the line so far is emitted and the word starts a new one. Empty
     * words from repeated spaces are skipped, and a word wider than tWidth stays unbroken on its
     * own line. Example: aa bb cc, where only two words fit, gives {aa bb, cc}.
     */
    public static String[]  wrapText( String      text,
                                      Font         font,
                                      int          tWidth
                                       )
    {
        Vector list      = new Vector();
        String line      = "";
        StringBuffer sb  = new StringBuffer();
        int  index       = 0;
        int  prevIndex   = 0;
        int  nextIndex   = text.indexOf(' ');
        
        
        while( prevIndex != -1 )
        {
            int    sIndex = prevIndex == 0 ? prevIndex : prevIndex+1;
            String s      = nextIndex == -1 ? text.substring( sIndex ) 
                                            : text.substring( sIndex, nextIndex );
            
            index     = nextIndex;
            prevIndex = index;
            if( index != -1 )
              nextIndex = text.indexOf(' ', index+1 );
                
            if( s.length() == 0 )
              continue;
      
            if(sb.length() > 0)
                sb.append(' ');
            sb.append(s);
            
            if( font.stringWidth( sb.toString() ) > tWidth )
            {
               if( line.length() > 0 )
                   list.addElement( line );
            
               sb.setLength(0);
               sb.append(s);
            }
            line = sb.toString();
        }
  
        if( line.length() > 0 )
          list.addElement( line );
        
        String[] temp = new String[ list.size() ];
        list.copyInto( temp );
        return temp;
    }    
    
    public static byte[] loadKey(String key) {
        byte[] keyResource = null;
        return keyResource;
    }
    
    
    /**
     * Looks up the id stored under a fixed prefix plus appName. When none exists, it builds 16
     * digits from a Random seeded with the current time and stores them; each digit is taken mod
     * 9, so every digit is in 0..8.
     */
    public String getOrCreateId(String appName, String orig) {
        String xid = loadOption("Ufrkgt" + appName);
        int i = 0;
        int tDigit = 0;
        int digitCount = 16;
        Random randomizer = new Random(System.currentTimeMillis());
        
        if (xid.length() == 0) {
            for (i = 0; i < digitCount; i++){
                tDigit = Math.abs(randomizer.nextInt()) % 9;
                xid = xid + String.valueOf(tDigit);
            }

            storeOption("Ufrkgt" + appName, xid);

        }
        
        return xid;
    }    
}
