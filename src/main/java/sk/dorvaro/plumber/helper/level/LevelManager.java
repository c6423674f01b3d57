/*
 * Reads level data from the app's assets. readLevelBytes pulls one fixed-size record out of a
 * per-set file, and readSolution returns one line of a per-set solution file. Each set has its own
 * record size and highest index, and set 5 mixes record sizes by index range. Both methods return
 * null for a read error; readLevelBytes also returns null for an index outside its set's range.
 */
package sk.dorvaro.plumber.helper.level;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LevelManager {

    private static final int DEFAULT_RECORD_SIZE = 14;
    private static final int RECORD_SIZE_A = 22;
    private static final int RECORD_SIZE_B = 22;
    private static final int RECORD_SIZE_C = 26;
    private static final int RECORD_SIZE_D = 30;
    
    //highest level index of each level set
    private static final int MAX_INDEX_A = 36;
    private static final int MAX_INDEX_B = 77;
    private static final int MAX_INDEX_C = 50;
    private static final int MAX_INDEX_D = 68;
    private static final int MAX_INDEX_E = 52;
    private static final int MAX_INDEX_F = 141;
    
    /**
     * Indexed by set number; the values are inclusive, so set 0 holds levels 0 to 36.
     */
    public static final int maxLevelIndexes[]=new int[]{MAX_INDEX_A, MAX_INDEX_B, MAX_INDEX_C, MAX_INDEX_D, MAX_INDEX_E, MAX_INDEX_F};

    private static final int FIRST_INDEX = 0;

    private static final int SECOND_OFFSET = 2;
    private static final int OFFSET_B = 82;
    private static final int OFFSET_C = 113;
    private static final int OFFSET_D = 3;
    private static final int OFFSET_E = 80;

    private static final int SIZE_T = 31;
    private static final int SIZE_U = 30;
    
    private Context context;

    public LevelManager(Context context) {
        this.context = context;
    }

    public final byte[] readLevelBytes(int set, int level) {
        final int size;
        final int offset;

        switch (set) {
            case 0:
                if (level < 0 || level > MAX_INDEX_A) {
                    return null;
                }
                size = DEFAULT_RECORD_SIZE;
                // Records are stored back to back, so level 3 of set 0 starts at byte 42.
                offset = size * level;
                break;
            case 1:
                if (level < 0 || level > MAX_INDEX_B) {
                    return null;
                }
                size = RECORD_SIZE_B;
                offset = size * level;
                break;
            case 2:
                if (level < 0 || level > MAX_INDEX_C) {
                    return null;
                }
                // Set 2 uses RECORD_SIZE_A and set 1 uses RECORD_SIZE_B; both are 22 bytes.
                size = RECORD_SIZE_A;
                offset = size * level;
                break;
            case 3:
                if (level < 0 || level > MAX_INDEX_D) {
                    return null;
                }
                size = RECORD_SIZE_C;
                offset = size * level;
                break;
            case 4:
                size = 30;
                if (level < 0 || level > MAX_INDEX_E) {
                    return null;
                }
                offset = size * level;
                break;
            case 5:
            	if(level < 0 || level > MAX_INDEX_F){
            		return null;
            	}
            	
            	// this set mixes record sizes; each size range starts at a fixed byte offset
            	if (level >= OFFSET_C) {
                    size = RECORD_SIZE_D;
                    // 2608 is 1802 plus 31 records of 26 bytes, so level 113 is the first 30-byte
                    // record.
                    offset = (level - OFFSET_C) * RECORD_SIZE_D + 2608;
                } else if (level >= OFFSET_B) {
                    size = RECORD_SIZE_C;
                    // 1802 is 42 plus 80 records of 22 bytes, which cover levels 2 to 81.
                    offset = (level - OFFSET_B) * RECORD_SIZE_C + 1802;
                } else if (level >= SECOND_OFFSET) {
                    size = RECORD_SIZE_A;
                    offset = (level - SECOND_OFFSET) * RECORD_SIZE_A + 42;
                } else {
                    size = DEFAULT_RECORD_SIZE;
                    offset = level * DEFAULT_RECORD_SIZE;
                }
                break;
            default:
            	size=-1;
            	offset = 0;
            	break;	
        }

        InputStream levelFile;
        String content;
        byte[] buffer;

        try {
        		// Set n reads the asset "level<n>.txt"; the stream is skipped to the offset and
        		// one record is read into the buffer.
        		String file = "level" + set + ".txt";
                levelFile = context.getAssets().open(file);
                buffer = new byte[size];
                levelFile.skip(offset);
                levelFile.read(buffer, 0, size);
                levelFile.close();
        } catch (IOException ioe) {
            return null;
        }
        
        content = new String(buffer);
        String reg = new String(new byte[] {20});
        // Every byte of value 20 is removed, so the returned array can be shorter than the record
        // size; Level.load reads rows and columns from the last two bytes that remain.
        content = content.replaceAll(reg, "");

        buffer = content.getBytes();
        return buffer;
    }

    public final String readSolution(int levelSet, int levelNumber) {
    	String fileContents = null;
    	
        try {
        	BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(levelSet+".sol")));
        	
        	// Keeps reading until line passes levelNumber, which leaves the line at zero-based
        	// index levelNumber: levelNumber 2 returns the third line. A file with too few lines
        	// yields null.
        	int line = 0;
        	do{
        		fileContents = reader.readLine();
        		line++;
        	}while(fileContents!=null && line <= levelNumber);
        	reader.close();
        	
        } catch (Exception ioe) {
        	// Any exception, not only an IOException, is logged and becomes null.
        	Log.e("plumber", "error by reading solutions: ", ioe);
            return null;
        }
        
        return fileContents;
    }
}
